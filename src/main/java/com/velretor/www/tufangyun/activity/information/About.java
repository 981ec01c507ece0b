/*
 * Shows the fixed about screen from its layout with the window title removed, and calls
 * UltimateBar's setHintBar each time the window gains focus.
 */
package com.velretor.www.tufangyun.activity.information;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.velretor.www.tufangyun.R;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * 关于
 */
public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain, so the bar setting is applied again after a dialog or
        // another screen hands focus back.
        if(hasFocus){
            UltimateBar ultimateBar=new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }
}
