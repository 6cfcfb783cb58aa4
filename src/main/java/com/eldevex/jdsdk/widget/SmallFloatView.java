/*
 * Shows a draggable floating icon in its own window and turns touches into either a drag or a tap.
 * A move past the touch slop starts a drag, and each move writes the new position into the window
 * layout params. On release the icon snaps to the left or right screen edge, its position is
 * stored in FloatConfig, and a 3-second auto-hide is scheduled. The auto-hide plays a slide-out
 * animation and then swaps this window for the hidden one, while a tap swaps it for the menu
 * window. setParams must be called before any drag, because updateLayout writes into those params.
 */
package com.eldevex.jdsdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldevex.jdsdk.utils.ResourceUtils;

public class SmallFloatView extends LinearLayout {

    private final int edgeLeft = 0;
    private final int edgeRight = 1;
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Static, so every construction overwrites them with the inflated icon's layout-param size.
     */
    public static int iconWidth;
    public static int iconHeight;
    private ImageView iconView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private float rawX;
    private float rawY;
    /**
     * Raw touch point at ACTION_DOWN, which is the origin for measuring drag distance.
     */
    private float downRawX = 0;
    private float downRawY = 0;
    /**
     * Set only after a move exceeds the touch slop, and read on ACTION_UP to choose between
     * snapping and a click.
     */
    public boolean dragging = false;
    private boolean hidden = false;
    private boolean visible = true;
    private Context context;
    /**
     * Created with no Looper argument, so it is bound to the constructing thread's Looper, and
     * autoHideTask runs there.
     */
    private Handler handler = new Handler();
    // slides the icon out towards the edge it is docked at
    private Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            // Uses the stored position from the last drop, not live coordinates: with screenWidth
            // 1080, floatX 540 slides left and 541 slides right.
            if (FloatConfig.floatX <= FloatConfig.screenWidth / 2)
                slideOut(edgeLeft);
            else
                slideOut(edgeRight);
        }
    };

    public SmallFloatView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "jd_gamesdk_layout_small_float"), this);
        iconView = findViewById(ResourceUtils.getViewId(context, "game_samll_float_iv"));
        iconWidth = iconView.getLayoutParams().width;
        iconHeight = iconView.getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch cancels a pending auto-hide, so the icon cannot slide away while it is being
        // handled.
        handler.removeCallbacks(autoHideTask);
        Rect rect = new Rect();
        // The top of the visible display frame is used as the status bar height, so rawY is
        // measured from below the status bar like the window's y.
        getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Finger position inside the view, subtracted later so the icon keeps the same
                // grab point instead of jumping its corner to the finger.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int currentMoveX = (int) rawX;
                int currentMoveY = (int) rawY;
                // Straight-line distance from the down point, e.g. down (100,200) and move
                // (103,204) give 5, truncated to int before comparing with the slop.
                int distance = (int) Math.sqrt(Math.abs((downRawX - currentMoveX) * (downRawX - currentMoveX) + (downRawY - currentMoveY) * (downRawY - currentMoveY)));
                // Smaller moves leave dragging false, so the release still counts as a tap.
                if (distance >= ViewConfiguration.getTouchSlop()) {
                    dragging = true;
                    updateLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // snap to the nearest screen edge
                    int moveXHorizontalCenter = screenWidth / 2;
                    // Snaps by the finger's x, e.g. on 1080 px rawX 600 becomes 1080, and the
                    // stored x is then 1080 minus the grab offset.
                    if (rawX <= moveXHorizontalCenter) {
                        rawX = 0;
                    } else {
                        rawX = screenWidth;
                    }
                    // Saved so autoHideTask can later decide which edge to slide out towards.
                    FloatConfig.floatX = rawX - touchOffsetX;
                    FloatConfig.floatY = rawY - touchOffsetY;
                    updateLayout();
                    handler.postDelayed(autoHideTask, 3000L);
                } else {
                    onIconClicked();
                }
                // Offsets are cleared after every release, whether it was a drag or a tap.
                touchOffsetY = 0;
                touchOffsetX = 0;
                break;
            default:break;

        }
        // Consumes every event, which keeps MOVE and UP events coming to this view.
        return true;
    }

    public void startAutoHideTimer() {
        // Posts without removing earlier posts, so each call schedules one more run.
        handler.postDelayed(autoHideTask, 3000L);
    }

    private void slideOut(final int edge) {
        // autoHideTask only ever passes edgeLeft or edgeRight.
        Animation animation = null;
        if (edge == edgeLeft) {
            animation = AnimationUtils.loadAnimation(context,
                    ResourceUtils.getAnimId(context, "jd_gamesdk_slide_out_left"));
        } else if (edge == edgeRight) {
            animation = AnimationUtils.loadAnimation(context,
                    ResourceUtils.getAnimId(context, "jd_gamesdk_slide_out_right"));
        }
        iconView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // State is set before the window swap: the hidden window is shown first, then this
                // one is removed.
                FloatConfig.state = 3;
                FloatConfig.showHiddenWindow(context);
                FloatConfig.removeSmallWindow(context);
            }
        });
    }

    /**
     * Must hold the params this view was added with, because updateLayout mutates them and hands
     * them back to WindowManager.
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    public WindowManager.LayoutParams getParams() {
        return layoutParams;
    }

    private void updateLayout() {
        // Window position equals the raw finger point minus the grab offset.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        if (rawX > screenWidth / 2) {
            iconView.setImageResource(ResourceUtils.getDrawableId(context, "jd_buttonicon"));
        } else {
            iconView.setImageResource(ResourceUtils.getDrawableId(context, "jd_buttonicon"));
        }
        // Requires the view to be attached through windowManager already.
        windowManager.updateViewLayout(this, layoutParams);
        if (hidden) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    private void onIconClicked() {
        // State 2, then the menu window is shown before this small window is removed.
        FloatConfig.state = 2;
        FloatConfig.showMenuWindow(getContext());
        FloatConfig.removeSmallWindow(getContext());
    }

    public void setVisible(boolean isShow) {
        visible = isShow;
        if (!visible) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
}
