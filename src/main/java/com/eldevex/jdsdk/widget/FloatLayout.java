/*
 * Builds the expanded floating panel on the left or right edge by inflating a side-specific layout
 * into itself, then slides it in during construction. After that, scheduleHide posts a runnable
 * that slides the panel out three seconds later. Tapping the icon slides it out at once, and
 * tapping the mine area opens UserActivity in a new task. When a slide-out animation ends,
 * FloatConfig.state is set to 1, saved, and the float is refreshed through FloatConfig.
 */
package com.eldevex.jdsdk.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.activity.UserActivity;
import com.eldevex.jdsdk.utils.ResourceUtils;

/**
 * 悬浮窗大窗口
 *
 */

public class FloatLayout extends LinearLayout {

    private final int SIDE_LEFT = 0;
    private final int SIDE_RIGHT = 1;
    private Context context;
    private View contentView;
    private int side;
    private View floatView;
    private RelativeLayout mineLayout;
    private ImageView floatIcon;

    public FloatLayout(Context context, int side) {
        super(context);
        this.side = side;
        this.context = context;
        // Any side other than SIDE_LEFT inflates the right-hand layout.
        if (side == SIDE_LEFT) {
            LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(context, "jd_gamesdk_layout_big_float_left"), this);
        } else {
            LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(context, "jd_gamesdk_layout_big_float_right"), this);
        }

        floatView = findViewById(ResourceUtils.getViewId(context, "game_big_float_view"));
        contentView = findViewById(ResourceUtils.getViewId(context, "game_float_content"));

        slideIn(this.side);
        bindClicks();
    }

    /**
     * Created in slideIn with the no-argument constructor, so it posts to the Looper of the thread
     * that built this view. It stays null if floatView was not found, and scheduleHide depends on
     * it.
     */
    private Handler handler;
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Exceptions from slideOut are logged here and kept from propagating out of the
            // Handler callback.
            try {
                slideOut(side);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logInfo(FloatLayout.class,"exception...");
            }
        }
    };

    /**
     * hides the float three seconds later
     */
    public void scheduleHide(){
        // Each call posts another run of hideRunnable after 3000 ms.
        handler.postDelayed(hideRunnable,3000);
    }

    private void slideIn(int side) {
        Animation anim = null;
        if (side == SIDE_LEFT) {
            anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "jd_gamesdk_slide_in_left"));
        } else if (side == SIDE_RIGHT) {
            anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "jd_gamesdk_slide_in_right"));
        }

        if (floatView != null) {
            floatView.startAnimation(anim);
            handler = new Handler();
        }
    }

    private void slideOut(final int side) {
        Animation anim = null;
        if (side == SIDE_LEFT) {
            anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "jd_gamesdk_slide_out_left"));
        } else if (side == SIDE_RIGHT) {
            anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "jd_gamesdk_slide_out_right"));
        }
        floatView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only a finished slide-out changes the shared config, and both the timed hide and
                // the icon tap reach this point through slideOut.
                FloatConfig.state = 1;
                FloatConfig.saveConfig(context);
                FloatConfig.refreshFloat(context);
            }
        });
    }

    /**
     * 绑定控件点击
     */
    private void bindClicks() {
        // Both clickable views are found by tag rather than by id, so the layouts must set these
        // tag strings.
        floatIcon = findViewWithTag("game_big_float_iv");
        //收起
        floatIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOut(side);
            }
        });
        //点击我的
        mineLayout = findViewWithTag("game_float_mine");
        mineLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets the start work from a Context that may not be an
                // Activity.
                Intent intent = new Intent(context.getApplicationContext(), UserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }
}
