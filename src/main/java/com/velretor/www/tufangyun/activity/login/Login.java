/*
 * Login screen. onCreate binds the phone and password fields and three clickable views, then fills
 * the fields from the "UserInfo" SharedPreferences. Login validates both fields, calls API.login
 * behind a loading dialog and parses the JSON reply. On code 200000 it saves the phone number plus
 * the user, vehicle and token fields from data.userinfo, clears any saved password and opens Home;
 * any other code shows the reply's data text. The other two views open password reset and
 * registration, and onDestroy disposes the pending request.
 */
package com.velretor.www.tufangyun.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.Home;
import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.Loading;

import io.reactivex.disposables.Disposable;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * 登录
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    private EditText mEtLoginPhone;
    private EditText mEtLoginPw;
    private Button btn_login;
    private TextView tv_wj_pw;
    private TextView tv_new_user;

    /**
     * These fields hold values parsed from the latest reply and are overwritten each time one
     * arrives.
     */
    private JsonData jsonData;
    private int code;
    private String username;
    private String driver_name;
    private String auth_token;

    Loading loading = null;
    private Disposable disposable;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ftbe_login);
        initLogin();
        readAccount();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            UltimateBar ultimateBar = new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }

    //初始化
    public void initLogin(){
        mEtLoginPhone = findViewById(R.id.et_login_phone);
        mEtLoginPw = findViewById(R.id.et_login_pw);
        btn_login = findViewById(R.id.btn_login);
        tv_wj_pw = findViewById(R.id.tv_wj_pw);
        tv_new_user = findViewById(R.id.tv_new_user);
        btn_login .setOnClickListener(this);
        tv_wj_pw.setOnClickListener(this);
        tv_new_user.setOnClickListener(this);

    }

    //读取最后一次登录账户
    public void readAccount(){
        // This is the same "UserInfo" file that a successful login writes. A missing key reads as
        // an empty string, so the field starts blank.
        SharedPreferences preferences = getSharedPreferences("UserInfo",MODE_PRIVATE);
        String Mobile = preferences.getString("mobilesp","");
        String Password = preferences.getString("passwordsp","");

        mEtLoginPhone .setText(Mobile);
        // A successful login removes "passwordsp", so after one the password field is filled with
        // an empty string.
        mEtLoginPw .setText(Password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                setBtn_login();
                break;
            case R.id.tv_wj_pw:
                Intent intentWp = new Intent(Login.this,ForgetThePassword.class);
                startActivity(intentWp);
                break;
            case R.id.tv_new_user:
                Intent intentRg = new Intent(Login.this,RegisterAnAccount.class);
                startActivity(intentRg);
                break;

        }
    }

    /**
     * Lint's CheckResult warns when the Disposable returned by subscribe is ignored; here it is
     * kept in the disposable field anyway.
     */
    @SuppressLint("CheckResult")
    private void setBtn_login() {
        if (TextUtils.isEmpty(mEtLoginPhone.getText().toString().trim())){
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mEtLoginPw.getText().toString().trim())){
            Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        // The trimmed phone and password are sent, but the phone saved later on success is the
        // untrimmed field text.
        disposable = API.login(mEtLoginPhone.getText().toString().trim(), mEtLoginPw.getText().toString().trim())
                .doOnSubscribe(disposable1 -> loading=Loading.show(this,"登陆中"))
                .subscribe(str -> {
                    loading.dismiss();
                    jsonData = JsonData.create(str);
                    code = jsonData.optInt("code");

                    // userinfo is read from data as a string and parsed again, and authinfo is
                    // nested inside it the same way, so the token path is data → userinfo →
                    // authinfo → auth_token. This parsing runs before the code check, so a failure
                    // reply goes through it too.
                    JsonData jsonDatas = JsonData.create(jsonData.optJson("data").optString("userinfo"));
                    username = jsonDatas.optString("username");
                    driver_name = jsonDatas.optString("driver_name");
                    String userAuth = jsonDatas.optString("authinfo");
                    JsonData auth = JsonData.create(userAuth);
                    auth_token = auth.optString("auth_token");

                    String car_number = jsonDatas.optString("car_number");
                    String carrying_capacity = jsonDatas.optString("carrying_capacity");
                    String driving_licence = jsonDatas.optString("driving_licence");
                    String driving_permit = jsonDatas.optString("driving_permit");
                    String car_number_type = jsonDatas.optString("car_number_type");
                    String car_region = jsonDatas.optString("car_region");
                    int role = jsonDatas.optInt("role");
                    String identity_role = jsonDatas.optString("identity_role");
                    String identity = jsonDatas.optString("identity");

                    // Only 200000 counts as success; any other code, for example 400000, shows the
                    // reply's data field as the message.
                    if (code == 200000){
                        String mobilePM = mEtLoginPhone.getText().toString();
                        SharedPreferences preferences = getSharedPreferences("UserInfo",MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        //存入用户名，密码不保存（清除以前存下的密码）
                        editor.putString("mobilesp",mobilePM);
                        editor.remove("passwordsp");
                        editor.putString("car_number",car_number);
                        editor.putString("auth_token",auth_token);
                        editor.putString("username",username);
                        editor.putString("driver_name",driver_name);
                        editor.putString("carrying_capacity",carrying_capacity);
                        editor.putString("driving_licence",driving_licence);
                        editor.putString("driving_permit",driving_permit);
                        editor.putString("car_number_type",car_number_type);
                        editor.putString("car_region",car_region);
                        editor.putInt("role",role);
                        editor.putInt("code",code);
                        editor.putString("identity_role",identity_role);
                        editor.putString("identity",identity);
                        // commit writes synchronously and returns whether it succeeded; apply then
                        // schedules an asynchronous write of the same in-memory state.
                        editor.commit();
                        editor.apply();
                        Intent intentLo = new Intent(Login.this,Home.class);
                        // Login is not finished, so Back from Home returns to this screen.
                        startActivity(intentLo);
                    }else{
                        Toast.makeText(this, jsonData.optString("data"), Toast.LENGTH_SHORT).show();
                    }
                },err -> {
                    // On a request error the toast is shown and the dialog dismissed, and the
                    // input fields are left as they were for a retry.
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                    loading.dismiss();
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a login still in flight, so its callbacks cannot show a toast or open
        // Home after this activity is destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
    }


}
