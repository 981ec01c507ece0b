/*
 * Registration screen that gets an SMS code for a phone number, then sends the phone, code and
 * password to create an account. Requesting a code starts a 60-second TimeCount that keeps the
 * code label unclickable until it finishes, then calls API.registerSms and toasts the outcome.
 * Submitting checks that the trimmed fields are not blank and that the user has ticked the
 * agreement box, then calls API.register. A 200000 reply shows the server's message and opens
 * Login, while a 400000 reply only shows the message. The timer is state shared by the click
 * handler, its tick callbacks and onDestroy, which cancels it.
 */
package com.velretor.www.tufangyun.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.Loading;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.zackratos.ultimatebar.UltimateBar;

import rxhttp.wrapper.param.RxHttp;

/**
 * function: 注册账号
 */

public class RegisterAnAccount extends AppCompatActivity implements View.OnClickListener {

    private EditText mEtPhone;
    private TextView mTextCode;
    private EditText mEtCode;
    private EditText mEtPassword;
    private Button mBtnSubmit;
    private CheckBox mCbOk;
    private TextView mTvRaaCb;

    //复选框状态：0 未操作，1 已勾选，2 已取消勾选
    private int mCbOkisTrue = 0;
    Loading loading = null;
    // 倒计时定时器
    private TimeCount time;
    /**
     * Written by the register reply handler; the SMS handler uses its own local code and leaves
     * this field alone.
     */
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ld_raa);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ultimateBarStatus();
        }
    }
    private void ultimateBarStatus() {//隐藏状态栏
        UltimateBar ultimateBar = new UltimateBar(this);
        ultimateBar.setHintBar();
    }

    /**
     * Called once from onCreate, so the timer and listeners exist before any click, and onDestroy
     * relies on time being set here.
     */
    private void init() {
        mEtPhone = findViewById(R.id.et_raa_phone);
        mTextCode = findViewById(R.id.tv_raa_pw_phone_code);
        mEtCode = findViewById(R.id.et_code);
        mEtPassword = findViewById(R.id.et_password);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mCbOk = findViewById(R.id.cb_raa);
        mTvRaaCb = findViewById(R.id.tv_raa_cbtext);

        //设置按钮
        mTextCode.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mTvRaaCb.setOnClickListener(this);

        //倒计时方法
        time = new TimeCount(60000, 1000);//1min

        //配置复选框
        mCbOk.setOnCheckedChangeListener((buttonView,  isChecked) -> {
            // The listener fires only on changes, so the state stays 0 until the user toggles the
            // box; a box ticked by the layout alone still fails the check in setmBtnSubmit.
            if (isChecked) {
                    mCbOkisTrue = 1;
            } else {
                    mCbOkisTrue = 2;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the three ids below fall through with no effect.
        switch (v.getId()) {
            case R.id.tv_raa_pw_phone_code://获取验证码
                setmTextCode();
                break;
            case R.id.btn_submit://提交注册
                setmBtnSubmit();
                break;
            case R.id.tv_raa_cbtext://点击一下查看服务条款内容
                setmTvRaaCb();
                break;
        }
    }


    private void setmTvRaaCb() {
        startActivity(new Intent(this, TermsService.class));
    }

    @SuppressLint("CheckResult")
    private void setmTextCode() {
        String phone = mEtPhone.getText().toString().trim();
        // The input is trimmed first, so a number made only of spaces counts as empty and neither
        // the timer nor the request starts.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }else {
            // The countdown starts before the request, so the label stays locked for a minute even
            // when sending fails.
            time.start();
            API.registerSms(phone)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                        }
                    })
                    //执行网络请求
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // The toast depends only on the top-level code field of the reply.
                            JsonData json = JsonData.create(s);
                            int code = json.optInt("code");
                            json.optJson("data").optString("code");
                            // Only 200000 counts as sent. Any other code is a refusal.
                            if (code == 200000){
                                Toast.makeText(RegisterAnAccount.this, "已发送", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(RegisterAnAccount.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                            }
                            System.out.println("--------->s:" + s);
                            System.out.println("--------->thread:" + Thread.currentThread().getName());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Request errors, and exceptions thrown by the success handler above,
                            // land here and show the same message as a refused send.
                            Toast.makeText(RegisterAnAccount.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                            System.out.println("---------请求失败：" + throwable.getLocalizedMessage());
                            throwable.printStackTrace();
                            System.out.println("--------->thread:" + Thread.currentThread().getName());
                        }
                    });
        }
    }

    @SuppressLint("CheckResult")
    private void setmBtnSubmit() {
        //关闭RxHttp调试日志，避免打印密码等请求参数
        RxHttp.setDebug(false);
        //填写基本信息
        String phone = mEtPhone.getText().toString().trim();
        // The password is trimmed too, so "  abc " is sent as "abc".
        String password = mEtPassword.getText().toString().trim();
        String sms_code = mEtCode.getText().toString().trim();

        // Checks run in this order and stop at the first blank field, so only one toast shows per
        // tap.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(sms_code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        System.out.println("mCbOkisTrue------------------->"+" = "+ mCbOkisTrue);
        // Only 1, a tick made by the user, passes; 0 (never touched) and 2 (unticked) both refuse.
        if (mCbOkisTrue != 1) {
            Toast.makeText(this, "请勾选我已同意用户协议", Toast.LENGTH_SHORT).show();
            return;
        }else{
            API.register(phone, password, sms_code)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                        }
                    })
                    .subscribe(new Consumer<String>() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void accept(String s) throws Exception {
                            System.out.println("注册结果------------------------>" +" = "+ s);
                            JsonData json = JsonData.create(s);
                            code = json.optInt("code");
                            // For both handled codes the data text is shown as the message;
                            // replies with any other code show nothing.
                            if (code == 400000)
                                Toast.makeText(RegisterAnAccount.this, json.optString("data"), Toast.LENGTH_SHORT).show();
                            if (code == 200000){
                                Toast.makeText(RegisterAnAccount.this, json.optString("data"), Toast.LENGTH_SHORT).show();
                                // Login opens on top of this screen, which is not finished, so
                                // Back returns to this form.
                                startActivity(new Intent(RegisterAnAccount.this, Login.class));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Same error path as the SMS request: transport errors and exceptions
                            // thrown in the handler above both show this toast.
                            Toast.makeText(RegisterAnAccount.this, "注册失败", Toast.LENGTH_SHORT).show();
                            System.out.println("---------请求失败：" + throwable.getLocalizedMessage());
                            throwable.printStackTrace();
                        }
                    });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so onTick and onFinish do not update views after the screen is
        // destroyed; time is never null here because onCreate always runs init.
        time.cancel();
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        /**
         * Ticks arrive about once per interval until millisInFuture has passed, then onFinish runs
         * once.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Set on every tick, so the label stays locked for the whole run.
            mTextCode.setClickable(false);
            // Integer division truncates, so 59400 ms left shows "(59) 秒后可重新发送".
            mTextCode.setText("("+millisUntilFinished / 1000+") 秒后可重新发送");
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // The label becomes clickable again only here, which allows another code request.
            mTextCode.setText("重新获取验证码");
            mTextCode.setClickable(true);
        }
    }

}
