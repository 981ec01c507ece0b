/*
 * Presents a screen with a money input and two buttons: Next opens AddSiteFive and Return home
 * opens Home. The Back key is swallowed, so the user leaves this screen only through these
 * buttons.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.velretor.www.tufangyun.Home;
import com.velretor.www.tufangyun.R;

import org.zackratos.ultimatebar.UltimateBar;

public class AddSiteFour extends AppCompatActivity implements View.OnClickListener {

    private EditText mEtAddFourMoney;
    private TextView mTvAddFourNext,mTvAddFourReturnHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题栏
        setContentView(R.layout.activity_add_site_four);
        init();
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

    /**
     * Both buttons use this activity as their listener, and onClick tells them apart by view id.
     */
    private void init() {
        mEtAddFourMoney = findViewById(R.id.addfour_et_money);
        mTvAddFourNext = findViewById(R.id.addfour_tv_next);
        mTvAddFourReturnHome = findViewById(R.id.addfour_tv_return_home);

        mTvAddFourNext.setOnClickListener(this);
        mTvAddFourReturnHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addfour_tv_next:
                setmTvAddFourNext();
                break;
            case R.id.addfour_tv_return_home:
                setmTvAddFourReturnHome();
                break;
        }
    }

    /**
     * Opens AddSiteFive, whose only exit leads to Home and which also blocks Back.
     */
    private void setmTvAddFourNext() {

        startActivity(new Intent(AddSiteFour.this,AddSiteFive.class));

    }

    /**
     * Starts Home without finishing this screen, so this screen remains in the stack beneath it.
     */
    private void setmTvAddFourReturnHome() {
        startActivity(new Intent(AddSiteFour.this,Home.class));

    }

    /**
     * 禁用返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        /*拦截返回键*/
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // Returning true marks the event as handled for both key down and key up, so the
            // default Back behaviour of closing the screen never runs.
            return true;
        } else {
            // Other keys pass through unchanged.
            return super.dispatchKeyEvent(event);
        }

    }
}
