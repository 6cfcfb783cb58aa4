/*
 * Builds the small floating icon on the left or right side. Tapping it hides and removes the float
 * through FloatConfig and then sets FloatConfig.state to 2.
 */
package com.eldevex.jdsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldevex.jdsdk.utils.ResourceUtils;

/**
 * 隐藏悬浮窗窗口
 *
 */

public class HideFloatLayout extends LinearLayout {

    private final int SIDE_LEFT = 0;
    private final int SIDE_RIGHT = 1;
    private Context context;
    private int side;
    private ImageView hideIcon;

    public HideFloatLayout(Context context, int side) {
        super(context);
        this.side = side;
        this.context = context;
        // Any side other than SIDE_LEFT inflates the right-hand layout, so only the value 0 gives
        // the left one.
        if (side == SIDE_LEFT) {
            LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(context, "jd_gamesdk_layout_hide_float_left"), this);
        } else {
            LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(context, "jd_gamesdk_layout_hide_float_right"), this);
        }

        hideIcon = findViewById(ResourceUtils.getViewId(context, "game_hide_float_iv"));

        bindClick();
    }

    private void bindClick() {
        //隐藏
        hideIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatConfig.hideFloat(context);
                FloatConfig.removeFloat(context);
                // The state changes only after both FloatConfig calls have returned without
                // throwing.
                FloatConfig.state = 2;
            }
        });
    }
}
