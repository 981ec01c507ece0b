/*
 * Builds a bar in code that holds one tappable back label, centred vertically, which closes the
 * activity showing the bar.
 */
package com.velretor.www.tufangyun.utils.titlebar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar with a back arrow that finishes its activity.
 */
public class MyTitleBarBack extends LinearLayout {

    public MyTitleBarBack(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(context);
        back.setText("〈 返回");
        back.setTextSize(16);
        // These are raw pixels that are not scaled by screen density, unlike the text size, which
        // is in sp.
        back.setPadding(24, 24, 24, 24);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the view's context is not an Activity, the tap does nothing.
                if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            }
        });
        addView(back);
    }
}
