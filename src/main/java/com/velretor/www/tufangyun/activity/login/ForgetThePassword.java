/*
 * Resets a password with an SMS code. The code link checks the phone field, starts a 60-second
 * TimeCount that locks the link and shows the seconds left, then requests an SMS through
 * API.registerSms behind a loading dialog. The submit button checks that phone, new password and
 * code are non-empty, calls API.resetPw, and opens Login on a success reply. Both requests keep
 * their Disposable so onDestroy can cancel them along with the timer. The shared loading field
 * links the two flows: submit only dismisses a dialog left by an earlier code request.
 */
package com.velretor.www.tufangyun.activity.login;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.Loading;

import io.reactivex.disposables.Disposable;

import org.zackratos.ultimatebar.UltimateBar;

import rxhttp.wrapper.param.RxHttp;

public class ForgetThePassword extends AppCompatActivity implements View.OnClickListener {
    private EditText mEtPwPhone;
    private TextView mTvPwPhoneCode;
    private EditText mEtPwCode;
    private EditText mEtPwPw1;
    private Button mBtnPwSubmit;
    private EditText mEtPwPw2;

    /**
     * Created once in init; start() on each code request restarts the same countdown.
     */
    private TimeCount time;
    /**
     * Assigned only in the SMS request's doOnSubscribe, so it stays null until a code has been
     * requested.
     */
    Loading loading = null;
    private Disposable smsDisposable;
    private Disposable resetDisposable;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ftbe_ft_password);
        init();
    }

    //初始化
    private void init() {
        mEtPwPhone = findViewById(R.id.et_pw_phone);
        mTvPwPhoneCode = findViewById(R.id.tv_pw_phone_code);
        mEtPwCode = findViewById(R.id.et_pw_code);
        mEtPwPw1 = findViewById(R.id.et_pw_pw1);
        mBtnPwSubmit = findViewById(R.id.btn_pw_submit);
        mTvPwPhoneCode.setOnClickListener(this);
        mBtnPwSubmit.setOnClickListener(this);

        // 60000 ms in total with a tick every 1000 ms gives a countdown of about one minute,
        // updated once a second.
        time = new TimeCount(60000, 1000);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            UltimateBar ultimateBar = new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pw_phone_code:
                setmTvPwPhoneCode();
                break;
            case R.id.btn_pw_submit:
                setmBtnPwSubmit();
                break;
        }
    }

    private void setmTvPwPhoneCode() {
        // Only emptiness is checked; the trimmed number is sent without any format check.
        if (TextUtils.isEmpty(mEtPwPhone.getText().toString().trim())){
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts before the request is made, so the link stays locked for the full
        // minute even if the request fails.
        time.start();
        // Request logging is on only when the manifest marks the app debuggable, which is tested
        // through the FLAG_DEBUGGABLE bit of ApplicationInfo.flags.
        RxHttp.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        smsDisposable = API.registerSms(mEtPwPhone.getText().toString().trim())
                .doOnSubscribe(disposable -> loading=Loading.show(this,"获取中"))
                .subscribe(str -> {
                    loading.dismiss();
                    JsonData jsonData = JsonData.create(str);
                    int code = jsonData.optInt("code");
                    String message = jsonData.optString("message");
                    if (code == 400000){
                        Toast.makeText(this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                    }
                    if (code == 200000 && message.equals("success") ){
                        Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                    }
                }, err -> {
                    loading.dismiss();
                    Toast.makeText(this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                    System.out.println("---------请求失败："+err.getLocalizedMessage());
                    err.printStackTrace();
                    System.out.println("--------->thread:"+Thread.currentThread().getName());
                });
    }

    private void setmBtnPwSubmit() {
            String mEtRgPhone = mEtPwPhone.getText().toString().trim();
            String mEtRgCode = mEtPwCode.getText().toString().trim();
            String mEtRgPw1 = mEtPwPw1.getText().toString().trim();

            // Checks run in the order phone, password, code, and only the first empty field is
            // reported.
            if(TextUtils.isEmpty(mEtRgPhone)){
                Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.isEmpty(mEtRgPw1)){
                Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.isEmpty(mEtRgCode)){
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            RxHttp.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            resetDisposable = API.resetPw(mEtRgPhone, mEtRgPw1, mEtRgCode)
                    .doOnSubscribe(disposable -> {
                    })
                    .subscribe(str -> {
                        // no dialog is shown here unless a code was requested before
                        if (loading != null) {
                            loading.dismiss();
                        }
                        // Same reply rules as the SMS request. 200000 with "success" counts as
                        // success and opens Login on top of this screen, which is not finished.
                        // 400000 reports failure, and other codes stay silent.
                        JsonData jsonDatas = JsonData.create(str);
                        int code = jsonDatas.optInt("code");
                        String message = jsonDatas.optString("message");
                        if (code == 400000){
                            Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();
                        }
                        if (code == 200000 && message.equals("success") ){
                            Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(this, Login.class));
                        }
                    }, err -> {
                        err.printStackTrace();
                        Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();
                    });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops it from updating views after the activity is gone. Disposing
        // the requests stops their callbacks from showing toasts or starting Login afterwards.
        time.cancel();
        if (smsDisposable != null) {
            smsDisposable.dispose();
        }
        if (resetDisposable != null) {
            resetDisposable.dispose();
        }
    }

    //按钮显示发送验证码倒计时
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            mTvPwPhoneCode.setText("重新获取验证码");
            mTvPwPhoneCode.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mTvPwPhoneCode.setClickable(false);
            // Integer division drops the remainder, so 59999 ms left is shown as 59.
            mTvPwPhoneCode.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
        }
    }
}
