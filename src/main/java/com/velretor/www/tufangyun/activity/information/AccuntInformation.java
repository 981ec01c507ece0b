/*
 * Lets the user edit their real name, bank name, bank card number and Alipay account, then submit
 * them to the server. On creation the views are looked up, and the stored real name and bank name
 * are copied into their fields from the UserInfo preferences. Submitting checks two of the fields,
 * then sends all four with the stored auth token through API.account. A loading dialog opens when
 * the request is subscribed and closes in either callback, and the subscription is kept so
 * onDestroy can dispose it.
 */
package com.velretor.www.tufangyun.activity.information;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.Loading;

import io.reactivex.disposables.Disposable;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * 个人资料
 */

public class AccuntInformation extends AppCompatActivity implements View.OnClickListener{
    private EditText mEtRealName;
    private EditText mEtBankName;
    private EditText mEtBankNumber;
    private EditText mEtAlipay;
    private  Button mBtnSubmit;
    Loading loading = null;
    // 读取到的用户信息
    private String realName;
    private String bankName;
    private String bankNumber;
    private String alipay;
    private String auth_token;
    private int code;
    private Disposable disposable;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ftbe_information_accunt);
        init();

    }

    private void init( ) {
        mEtRealName = findViewById(R.id.et_real_name);
        mEtBankName = findViewById(R.id.et_bank_name);
        mEtBankNumber = findViewById(R.id.et_bank_number);
        mEtAlipay = findViewById(R.id.et_accunt_alipay);
        mBtnSubmit = findViewById(R.id.btn_acc_submit);
        // The method reference makes onClick handle this button, and onClick routes by view id to
        // setmBtnSubmit.
        mBtnSubmit.setOnClickListener(this::onClick);
        // readAccount is called last because it writes into the edit texts found above, which
        // would still be null if it ran earlier.
        readAccount();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            UltimateBar ultimateBar=new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }
    // 读取保存在手机中的用户信息
    public void readAccount() {
        SharedPreferences account = getSharedPreferences("UserInfo", MODE_PRIVATE);
        realName = account.getString("real_name", "");
        bankName = account.getString("bank_name", "");
        auth_token= account.getString("auth_token","");
        // A missing code defaults to 1, which never equals 200000, so a user with no stored status
        // gets blank fields.
        code = account.getInt("code",1); // 用户状态
        // Only the real name and bank name are prefilled; the bank number and Alipay fields keep
        // whatever the layout gives them.
        if(code==200000) { // 需要加载的用户数据
            mEtRealName .setText(realName);
            mEtBankName .setText(bankName);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_acc_submit: // 保存修改结果
                setmBtnSubmit();
                break;
        }
    }

    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setmBtnSubmit() {
        // Only these two fields are required; the bank name and Alipay account may be submitted
        // empty.
        String real_name = mEtRealName .getText().toString().trim();
        String bank_number = mEtBankNumber .getText().toString().trim();
        if (TextUtils.isEmpty(real_name)) {
            Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(bank_number)) {
            Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The texts are read again and trimmed here, so an entry like "  abc  " is sent as "abc",
        // the same value that passed the checks above.
        disposable = API.account(auth_token,
                mEtRealName .getText().toString().trim(),
                mEtBankName.getText().toString().trim(),
                mEtBankNumber .getText().toString().trim(),
                mEtAlipay .getText().toString().trim()

        )
                .doOnSubscribe(disposable -> {
                    // doOnSubscribe runs before any result can arrive, so loading is already set
                    // when either callback dismisses it.
                    loading = Loading.show(AccuntInformation.this, "保存中");
                })
                .subscribe(response -> {
                    loading.dismiss();
                    JsonData json = JsonData.create(response);
                    // Success is judged by the code field in the response body, not by the request
                    // completing; any other code shows the failure toast.
                    if(json.optInt("code") == 200000){
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    System.out.println("--------->thread:" +Thread.currentThread().getName());

                },throwable -> {
                    // On a request error the dialog is closed and the failure toast is shown.
                    loading.dismiss();
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    System.out.println("---------请求失败：" + throwable.getLocalizedMessage());
                    throwable.printStackTrace();
                    System.out.println("--------->thread:" + Thread.currentThread().getName());
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing drops the pending callbacks, so they cannot show toasts or touch the dialog
        // after this screen is gone.
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
