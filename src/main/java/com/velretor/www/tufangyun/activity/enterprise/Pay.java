/*
 * Shows the payment layout in a window without a title, and applies UltimateBar's hint-bar styling
 * again each time the window gains focus. init only looks up the background layout view.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.LinearLayout;

import com.velretor.www.tufangyun.R;

import org.zackratos.ultimatebar.UltimateBar;

public class Pay extends AppCompatActivity {

    private LinearLayout mLlBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pay);
        init();
    }

    private void init() {
        mLlBg = findViewById(R.id.ll_bg);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new UltimateBar(this).setHintBar();
        }
    }
}
