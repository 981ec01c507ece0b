/*
 * Shows a static layout with no title bar, and its only behavior is to apply the UltimateBar
 * hint-bar mode again whenever the window regains focus.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.velretor.www.tufangyun.R;

import org.zackratos.ultimatebar.UltimateBar;

public class SiteTopUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_site_top_up);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new UltimateBar(this).setHintBar();
        }
    }
}
