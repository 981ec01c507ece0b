/*
 * Shows the driver's name, car number, bank and Alipay details, mixing values stored in the
 * UserInfo preferences with fresh ones fetched from the server. onCreate reads the stored token
 * and details first, then init sends API.accountInformation with that token. The success callback
 * finds the text views and fills them. It also writes the fetched bank fields and real name back
 * to UserInfo, where AccuntInformation reads them. The subscription is held so onDestroy can
 * dispose it.
 */
package com.velretor.www.tufangyun.activity.information;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.Loading;

import io.reactivex.disposables.Disposable;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * 我的综合信息
 */

public class MyComprehensiveInformation extends AppCompatActivity {

    private TextView mTvBaAlipay;
    private TextView mTvBaBank;
    private TextView mTvBaNumber;
    private TextView mTvBaCarNumber;
    private TextView mTvBaName;
    private String token;
    private String car_number;
    private String driver_name;
    private String bank_name;
    private String bank_number;
    private String alipay;
    private String real_name;
    private Loading loading;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ftbe_my_comprehensive_information);
        // readAccount must run before init because the request uses the token it loads.
        readAccount();
        init();
    }
    // 读取保存在手机中的用户信息
    public void readAccount() {
        SharedPreferences account = getSharedPreferences("UserInfo", MODE_PRIVATE);
        token = account.getString("auth_token","");
        car_number   = account.getString("car_number", "");
        // These defaults are the fields' current values, which are null on the first call, so a
        // missing key yields null rather than an empty string.
        real_name   = account.getString("real_name", real_name);
        driver_name   = account.getString("driver_name", driver_name);
        bank_name   = account.getString("bank_name", bank_name);
        bank_number   = account.getString("bank_number", bank_number);
        alipay   = account.getString("alipay", alipay);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            UltimateBar ultimateBar=new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }
    @SuppressLint("CheckResult")
    private void init(){
        disposable = API.accountInformation(
                token
        ).doOnSubscribe(disposable -> {
            // The dialog is created on subscribe so that both callbacks have one to dismiss.
            loading = Loading.show(MyComprehensiveInformation.this, "获取中");
        }).subscribe(response -> {
            loading.dismiss();
            JsonData json = JsonData.create(response);
            // Only these four values come from the response; the driver name and car number shown
            // below still come from the preferences.
            JsonData data = json.optJson("data");
            real_name  = data.optString("real_name");
            bank_name   = data.optString("bank_name");
            bank_number = data.optString("bank_number");
            alipay      = data.optString("alipay");
            // The views are looked up here, inside the success path, rather than in onCreate.
            mTvBaName = findViewById(R.id.tv_ba_name);
            mTvBaCarNumber = findViewById(R.id.tv_ba_carnumber);
            mTvBaBank = findViewById(R.id.tv_ba_bank);
            mTvBaNumber = findViewById(R.id.tv_ba_number);
            mTvBaAlipay = findViewById(R.id.tv_ba_alipay);
            // The name label shows driver_name, not the real_name just fetched.
            mTvBaName.setText(driver_name);
            mTvBaCarNumber.setText(car_number);
            mTvBaBank.setText(bank_name);
            mTvBaNumber.setText(bank_number);
            mTvBaAlipay.setText(alipay);

            // Saving the fetched values means later reads of UserInfo, such as the prefill in
            // AccuntInformation, use the server's data.
            SharedPreferences account = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor=account.edit();
            editor.putString("real_name",real_name);
            editor.putString("bank_name",bank_name);
            editor.putString("bank_number",bank_number);
            editor.putString("alipay",alipay);
            editor.commit();
            editor.apply();
        },throwable -> {
            // On failure the dialog is closed, a toast says so and the screen keeps empty views.
            loading.dismiss();
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
