/*
 * Acts as the user's profile menu: it shows the stored driver name and routes taps to the
 * comprehensive-information screen, the about screen, the avatar screen or a logout confirmation.
 * init finds the avatar, the name label and three rows, registers this activity as their click
 * listener, then reads UserInfo into the name label. onClick dispatches by view id. Only the
 * confirm button of the exit dialog closes this screen and opens Login.
 */
package com.velretor.www.tufangyun.activity.information;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.activity.login.Login;
import com.velretor.www.tufangyun.utils.circleimageview.CircleImageView;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * 我的信息
 */
public class MyInfromation extends AppCompatActivity implements View.OnClickListener {
    private CircleImageView civ_infromation_touxiang;
    private TextView mTvUsername;
    private RelativeLayout btn_infrom_bc;
    private RelativeLayout btn_exit;
    private RelativeLayout btn_about;
    String username;
    String driver_name;
    private String auth_token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ld_infromation_me);
        init();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            UltimateBar ultimateBar=new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }
    private void init() {
        civ_infromation_touxiang = findViewById(R.id.civ_infromation_touxiang);
        mTvUsername = findViewById(R.id.tv_username_sz);
        btn_infrom_bc= findViewById(R.id.btn_infrom);
        btn_exit= findViewById(R.id.btn_exit);
        btn_about = findViewById(R.id.btn_about);

        civ_infromation_touxiang.setOnClickListener(this);
        btn_infrom_bc.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        btn_about.setOnClickListener(this);
        // readAccount sets the name label, so it has to follow the findViewById calls above.
        readAccount();
    }
    // 读取保存在手机中的用户信息
    public void readAccount() {
        SharedPreferences account = getSharedPreferences("UserInfo", MODE_PRIVATE);
        auth_token= account.getString("auth_token","");
        // Only driver_name is shown; a missing key leaves the label empty.
        username  = account.getString("username", "");
        driver_name  = account.getString("driver_name", "");
        mTvUsername.setText(driver_name);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view registered in init, and a tap on any other id matches no case
        // and does nothing.
        switch(v.getId()){
            case R.id.btn_infrom:
                startActivity(new Intent(MyInfromation.this,MyComprehensiveInformation.class));
                break;
            case R.id.btn_exit:  //退出当前账号，并跳转至登录页面
                showExitlDialog();
                break;
            case R.id.btn_about:
                setBtn_about();
                break;
            case R.id.civ_infromation_touxiang:
                onTitleBarBtnClick(v);
                break;
        }
    }

    private void setBtn_about() {
        startActivity(new Intent(MyInfromation.this,About.class));
    }

    //退出提示
    private void showExitlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.exit);
        builder.setTitle("退出账号");
        builder.setMessage("确定退出当前账号吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish removes this screen from the back stack before Login is started; this
                // button changes nothing in UserInfo.
                finish();
                Intent i=new Intent(MyInfromation.this, Login.class);
                startActivity(i);

            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    // The dialog closes itself on any button tap, so cancelling only dismisses it.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();

    }
        /**
         * 顶部标题栏按钮点击事件
         * @param view 被点击的按钮
         */
        public void onTitleBarBtnClick(View view) {
            // The layout's title bar calls it, and onClick does for the avatar.
            startActivity(new Intent(MyInfromation.this, UserHeadPortrait.class));
        }
}
