/*
 * Account options screen with two rows. init registers this activity as the click listener for
 * both rows, and onClick routes by view id. The password row opens the forgot-password screen. The
 * feedback row builds a dialog from a custom layout and keeps its input in the edittext field so
 * the confirm handler can read it. Confirming with empty text keeps the dialog open and shows a
 * warning; otherwise it shows a submitted toast and closes the dialog.
 */
package com.velretor.www.tufangyun.activity.information;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.activity.login.ForgetThePassword;

import org.zackratos.ultimatebar.UltimateBar;

public class UserHeadPortrait extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout btn_user_pw;
    private RelativeLayout btn_user_yj;
    private EditText edittext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ftbe_information_userheadportrait);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            UltimateBar ultimateBar = new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }

    private void init() {
        btn_user_pw = findViewById(R.id.btn_user_pw);
        btn_user_yj = findViewById(R.id.btn_user_yj);
        btn_user_pw.setOnClickListener(this);
        btn_user_yj.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_user_pw:
                mChangePw();
                break;
            case R.id.btn_user_yj:
                mFeedback();
                break;
        }
    }


    //修改密码
    public void mChangePw(){
        //启动忘记密码界面
        Intent intent = new Intent(this, ForgetThePassword.class);
        startActivity(intent);
    }

    //意见反馈
    public void mFeedback(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The view is inflated with a null parent, so the XML root's layout params are not applied
        // until it is attached as the dialog content.
        final View view = LayoutInflater.from(this).
                inflate(R.layout.dialog_ftbe_feedback,null);
        final TextView tvCancel = view.findViewById(R.id.tv_fb_cancel);
        final TextView tvSure = view.findViewById(R.id.tv_fb_sure);
        edittext = view.findViewById(R.id.et_feedback);

        final Dialog dialog = builder.create();
        // show() comes before getWindow().setContentView because the dialog window builds its
        // default content on the first show; replacing it afterwards swaps the alert layout for
        // the custom view.
        dialog.show();
        dialog.getWindow().setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside this custom dialog content bring
        // up the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        //取消操作
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserHeadPortrait.this, "您已取消！", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        //确定操作
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only zero length is rejected, because the text is not trimmed here; input such
                // as "  " counts as filled.
                if (edittext.getText().toString().length() == 0){
                    Toast.makeText(UserHeadPortrait.this, "输入不能为空", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(UserHeadPortrait.this, "您的信息已提交！", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

            }
        });

    }
}
