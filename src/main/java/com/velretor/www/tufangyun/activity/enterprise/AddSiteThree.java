/*
 * Collects the disposal-site details for a project created in AddSiteTwo, submits them, and moves
 * on to AddSiteFour on success. onCreate builds the layout, then init reads the saved auth token
 * and the earthwork_id extra and wires the release button. Each tap runs initData, which checks
 * three required fields and then sends every value through API.disposal_field_create. The token
 * and earthwork_id read in init are reused for every submission. The back key is swallowed, so it
 * cannot leave this screen.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.Loading;

import org.zackratos.ultimatebar.UltimateBar;

public class AddSiteThree extends AppCompatActivity implements View.OnClickListener {
    private Loading loading;
    /**
     * Submission values, refilled from the form on every tap of the release button; field_price is
     * not on the form.
     */
    private String field_name;
    private String field_price;
    private String freight;
    private String transport_distance;
    private String addr;
    private String manager;
    private String tel;
    private TextView mTvAddThreeRelease;

    private TextView mTvAddThreeFieldName;
    private TextView mTvAddThreeTransportDistance;
    private TextView mTvAddThreeFreight;
    private TextView mTvAddThreeAddr;
    private TextView mTvAddThreeManager;
    private TextView mTvAddThreeTel;

    /**
     * Comes from the launching intent's "earthwork_id" extra, which AddSiteTwo fills from its
     * create reply; null if the extra is absent, and sent as it stands.
     */
    private String earthwork_id;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_site_three);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new UltimateBar(AddSiteThree.this).setHintBar();
        }
    }
    /**
     * Runs once from onCreate after setContentView, since findViewById needs the inflated layout.
     * The token is an empty string when nothing is saved under auth_token, and it is sent
     * unchanged either way.
     */
    private void init() {
        //根据键取值
        token = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("auth_token", "");
        Intent intent = getIntent();
        earthwork_id = intent.getStringExtra("earthwork_id");

        mTvAddThreeFieldName = findViewById(R.id.addthree_et_field_name);
        mTvAddThreeTransportDistance= findViewById(R.id.addthree_et_transport_distance);

        mTvAddThreeFreight= findViewById(R.id.addthree_et_freight);
        mTvAddThreeAddr = findViewById(R.id.addthree_et_addr);

        mTvAddThreeManager= findViewById(R.id.addthree_et_manager);
        mTvAddThreeTel= findViewById(R.id.addthree_et_tel);


        mTvAddThreeRelease = findViewById(R.id.addthree_tv_release);
        mTvAddThreeRelease.setOnClickListener(this);
    }
    /**
     * Checks run in order and the first empty field shows its toast and returns before any
     * request. For example, name "A" with an empty distance stops at the distance check. Only the
     * three required fields are tested, with isEmpty on the raw text, so text made only of spaces
     * passes. Address, manager and phone are trimmed and may be empty.
     */
    @SuppressLint("CheckResult")
    private void initData() {
        //2:消纳场名称
        field_name = mTvAddThreeFieldName.getText().toString();
        if (field_name.isEmpty()){
            Toast.makeText(this, "请填写消纳场名称", Toast.LENGTH_LONG).show();
            return;
        }
       // The price is not taken from the form; "0" is always sent.
       field_price = "0";
        //3:运输距离
        transport_distance= mTvAddThreeTransportDistance.getText().toString();
        if (transport_distance.isEmpty()){
            Toast.makeText(this, "请填写运输距离", Toast.LENGTH_LONG).show();
            return;
        }
        //4:运费
        freight = mTvAddThreeFreight.getText().toString();
        if (freight.isEmpty()){
            Toast.makeText(this, "请填写运费", Toast.LENGTH_LONG).show();
            return;
        }
        //5:位置
        addr = mTvAddThreeAddr.getText().toString().trim();
        //6：管理人员
        manager =  mTvAddThreeManager.getText().toString().trim();
        //7:电话
        tel = mTvAddThreeTel.getText().toString().trim();


        // Arguments are positional and must stay in this order to match the parameters of
        // API.disposal_field_create.
        API.disposal_field_create(
                token,
                earthwork_id,
                field_name,
                field_price,
                transport_distance,
                freight,
                addr,
                manager,
                tel)
                .doOnSubscribe(disposable -> {
                    // Runs on subscription, before any reply, so loading is set before either
                    // callback uses it; the error callback dismisses this same field.
                    loading = Loading.show(AddSiteThree.this, "正在发布中");
                    loading.show();
                })
                .subscribe(s -> {
                    loading = Loading.show(AddSiteThree.this, "发布成功");
                    loading.show();
                    loading.dismiss();
                    System.out.println("AddSiteThree-----------------------> s = " + s);
                    // Moving on needs both message equal to "success" and data equal to the
                    // success text. Any other reply leaves the user here with no toast.
                    JsonData jsonData = JsonData.create(s);
                    String status = jsonData.optString("message");
                    String msg = jsonData.optString("data");
                    System.out.println("AddSiteThree-----------------------> s = " + status);
                    System.out.println("AddSiteThree-----------------------> s = " + msg);
                    if (status.equals("success") && msg.equals("发布成功")){
                        startActivity(new Intent(AddSiteThree.this, AddSiteFour.class));
                    }
                }, throwable -> {
                    // Any request failure lands here. The indicator is dismissed and a toast is
                    // shown, and the form keeps its text, so the user can tap release again.
                    System.out.println("AddSiteThree-----------------------> " + "发布失败 "+ "");
                    loading.dismiss();
                    Toast.makeText(this, "发布失败", Toast.LENGTH_LONG).show();
                });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //保存发布

            case R.id.addthree_tv_release:
                initData();
                break;
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event, press and release, is reported as handled, so it never reaches the
        // activity's own back handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
