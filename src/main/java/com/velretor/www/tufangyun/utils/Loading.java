/*
 * Builds a progress dialog in code, without a layout file: one padded row holding a spinner and
 * the message. The static show builds and displays it in one call and returns it so the caller can
 * dismiss it later.
 */
package com.velretor.www.tufangyun.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog: a spinner and a message.
 */
public class Loading extends Dialog {

    public Loading(Context context, CharSequence message) {
        super(context);
        // Must come before setContentView, because Android rejects window features that are
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels: at density 2.0 this is 32, and the int cast truncates any
        // fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }

    public static Loading show(Context context, CharSequence message) {
        Loading loading = new Loading(context, message);
        loading.show();
        return loading;
    }
}
