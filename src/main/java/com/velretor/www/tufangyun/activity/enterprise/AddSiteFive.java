/*
 * Shows a closing screen whose only control opens Home, and swallows the Back key so the user
 * cannot step back from here.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velretor.www.tufangyun.Home;
import com.velretor.www.tufangyun.R;

import org.zackratos.ultimatebar.UltimateBar;

public class AddSiteFive extends AppCompatActivity implements View.OnClickListener {

    private TextView mTvFiveReturnHome;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题栏
        setContentView(R.layout.activity_add_site_five);
        init();
    }

    /**
     * Wires the single return-home view; onClick routes it by its id.
     */
    private void init() {
        mTvFiveReturnHome=findViewById(R.id.addfive_tv_return_home);
        mTvFiveReturnHome.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            //隐藏系统栏
            new UltimateBar(this)
                    .setHintBar();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addfive_tv_return_home:
                setmTvFiveReturnHome();
                break;
        }
    }

    private void setmTvFiveReturnHome() {
        // Starts Home on top without finishing this screen, so this screen and the earlier screens
        // remain in the back stack beneath it.
        startActivity(new Intent(AddSiteFive.this,Home.class));

    }
    /**
     * 禁用返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        /*拦截返回键*/
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // Consumed on both press and release, so Back never reaches the default handling and
            // cannot close this screen.
            return true;
        } else {
            // Every other key is dispatched normally.
            return super.dispatchKeyEvent(event);
        }

    }

}
