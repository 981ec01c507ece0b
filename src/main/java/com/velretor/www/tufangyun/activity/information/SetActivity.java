/*
 * Settings screen whose three rows each open another screen. onCreate drops the title bar,
 * inflates the layout and calls init. init looks up the rows and registers this activity as the
 * click listener for all of them. onClick switches on the clicked view's id and calls a helper
 * that starts the service terms, privacy terms or About activity.
 */
package com.velretor.www.tufangyun.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.activity.login.TermsPrivace;
import com.velretor.www.tufangyun.activity.login.TermsService;

import org.zackratos.ultimatebar.UltimateBar;

public class SetActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout mBtnAgreement;
    private RelativeLayout mBtnPrivacy;
    private RelativeLayout mBtnAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // supportRequestWindowFeature has to run before setContentView, because a window feature
        // requested after content is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set);
        init();
    }

    private void init(){
        mBtnAgreement = findViewById(R.id.set_btn_agreement);
        mBtnPrivacy = findViewById(R.id.set_btn_privacy);
        mBtnAbout = findViewById(R.id.set_btn_about);
        //单击监听器
        mBtnAgreement.setOnClickListener(this);
        mBtnPrivacy.setOnClickListener(this);
        mBtnAbout.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar hiding is applied again each time this window regains focus, not only once at
        // creation.
        if(hasFocus){
            UltimateBar ultimateBar = new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three rows registered in init send clicks here; any other id does nothing.
        switch (v.getId()){
            case R.id.set_btn_about:
                setmBtnAbout();
                break;
            case R.id.set_btn_agreement:
                setmBtnAgreement();
                break;
            case R.id.set_btn_privacy:
                setmBtnPrivacy();
                break;
        }
    }

    //服务协议
    private void setmBtnAgreement() {
        Intent intent = new Intent(SetActivity.this,TermsService.class);
        startActivity(intent);
    }

    //隐私协议
    private void setmBtnPrivacy() {
        Intent intent = new Intent(SetActivity.this,TermsPrivace.class);
        startActivity(intent);
    }

    //关于
    private void setmBtnAbout() {
        // About is named by its fully qualified name, even though it sits in this activity's own
        // package.
        Intent intent = new Intent(SetActivity.this,com.velretor.www.tufangyun.activity.information.About.class);
        startActivity(intent);
    }
}
