/*
 * Lets a user apply to become an administrator and shows where the application stands. init reads
 * the token, the role (default 1) and identity_role from the "UserInfo" preferences and sets the
 * role view. A tap calls initData, which posts the token to API.applay_to_become and toasts the
 * server's message. When the response code is 200000, it shows the pending state and saves the
 * returned identity_role, so the next init also shows pending.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;

import io.reactivex.Observable;

import org.zackratos.ultimatebar.UltimateBar;

public class EnterpriseQualification extends AppCompatActivity implements View.OnClickListener {
    private TextView mTvEnterpriseIdentityRole;

    private String token;
    private String username;
    private String identity_role;
    private int role;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_enterprise_qualification);
        init();
    }

    private void init() {
        SharedPreferences sharedPre = getSharedPreferences("UserInfo", MODE_PRIVATE);
        token = sharedPre.getString("auth_token", "");
        // The default of 1 means a user with no stored role is treated as role 1.
        role = sharedPre.getInt("role", 1);
        identity_role = sharedPre.getString("identity_role", "");

        mTvEnterpriseIdentityRole = findViewById(R.id.eq_tv_role);
        mTvEnterpriseIdentityRole.setOnClickListener(this);
        // For role 1, the view reads as driver and stays clickable unless an application is
        // already stored.
        if (role == 1) {
            mTvEnterpriseIdentityRole.setText("司机");
            // A non-empty identity_role, saved by initData after a successful application, means
            // an application is already pending, so the view is disabled.
            if (!identity_role.isEmpty()) {
                mTvEnterpriseIdentityRole.setText("审核中");
                mTvEnterpriseIdentityRole.setClickable(false);
            }
        }
        // Role 2 is shown as already an administrator and can't apply. Other role values get no
        // text from this method.
        if (role == 2) {
            mTvEnterpriseIdentityRole.setText("您已是管理员");
            mTvEnterpriseIdentityRole.setClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.eq_tv_role) {
            initData();
        }
    }

    @SuppressLint("CheckResult")
    private void initData() {
        Observable<String> observable = API.applay_to_become(token);
        observable.doOnSubscribe(disposable -> {
        }).subscribe(s -> {
                    System.out.println("申请成为管理员申请结果------------------> = " + s);
                    //将JSON字符串转换成对象
                    JsonData jsonData = JsonData.create(s);
                    //data是json对象，需要进行二次解析
                    JsonData data = jsonData.optJson("data");
                    //进行提示
                    Toast.makeText(EnterpriseQualification.this, data.optString("msg"), Toast.LENGTH_LONG).show();
                    // The code is read from the top level of the response, while the message and
                    // identity_role come from the nested data object.
                    int code = jsonData.optInt("code");
                    // The field is overwritten before the code check, but the value is written to
                    // preferences only when the code matches.
                    identity_role = data.optString("identity_role");
                    if (code == 200000) {
                        mTvEnterpriseIdentityRole.setText("审核中");
                        Toast.makeText(EnterpriseQualification.this, "申请成功", Toast.LENGTH_LONG).show();
                        SharedPreferences sharedPre = getSharedPreferences("UserInfo", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharedPre.edit();
                        edit.putString("identity_role", identity_role);
                        edit.commit();
                        edit.apply();
                    }
                },
                e -> Toast.makeText(EnterpriseQualification.this, "申请失败", Toast.LENGTH_LONG).show());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new UltimateBar(this).setHintBar();
        }
    }
}
