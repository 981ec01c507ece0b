/*
 * Submits a project's details and hands the new project's id to AddSiteThree. init copies fourteen
 * values passed in as intent extras, along with the saved auth token. Tapping the release button
 * sends them through API.publish_earthwork without any checks here. When the reply's message is
 * "success", the earthwork_id from its data object is passed on, and AddSiteThree attaches a
 * disposal site to that project with it. The back key is swallowed, as in AddSiteThree.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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

import rxhttp.wrapper.param.RxHttp;

public class AddSiteTwo extends AppCompatActivity implements View.OnClickListener {
    private Loading loading;
    private String earthwork_name;
    private String cargo_type;
    private String address;
    private String contact_name;
    private String tel;
    private String descrpition;
    private String work_time;
    private String start_at;
    private String end_at;
    private String transport_mode;
    private String settlement_method;
    private String soil_number;
    private String car_number;
    private String price;

    /**
     * Image slots of the request. btnSubmit sets all four to null before each call, so no images
     * are sent from this screen.
     */
    private String head_img;
    private String gallery_img_1;
    private String gallery_img_2 ;
    private String gallery_img_3;

    private TextView mTvAddSiteTwoRelease;
    /**
     * Read from "UserInfo" preferences under auth_token; an empty string when nothing is saved.
     */
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_site_two);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new UltimateBar(AddSiteTwo.this).setHintBar();
        }
    }
    /**
     * Each missing extra leaves its field null, and that null goes to publish_earthwork unchanged.
     * The keys read here must match the keys the launching activity puts, character for character.
     */
    private void init() {
        //根据键取值
        token = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("auth_token", "");
        Intent intent = getIntent();
        earthwork_name = intent.getStringExtra("earthwork_name");//名称
        cargo_type = intent.getStringExtra("cargo_type");//土质名
        address = intent.getStringExtra("address"); //地址
        contact_name = intent.getStringExtra("contact_name");//联系人
        tel = intent.getStringExtra("tel");//电话
        descrpition = intent.getStringExtra("descrpition");//备注
        work_time = intent.getStringExtra("work_time");//作业时间
        start_at = intent.getStringExtra("start_at");//开始时间
        end_at = intent.getStringExtra("end_at");//结束时间
        transport_mode = intent.getStringExtra("transport_mode");//运输类型
        settlement_method = intent.getStringExtra("settlement_method");//结算方式
        soil_number = intent.getStringExtra("soil_number");//方量
        car_number = intent.getStringExtra("car_number");//车数
        price = intent.getStringExtra("price");//每车运费
        mTvAddSiteTwoRelease = findViewById(R.id.addsite_two_tv_release);
        mTvAddSiteTwoRelease.setOnClickListener(this);
    }

    /**
     * Each tap of the release button issues a separate request with the values read in init.
     */
    @SuppressLint({"NonConstantResourceId", "CheckResult"})
    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.addsite_two_tv_release:
                btnSubmit();
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void btnSubmit() {
        // RxHttp request logging is on only in a debuggable app; the setting is process-wide.
        RxHttp.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        head_img = null;
        gallery_img_1 = null;
        gallery_img_2 = null;
        gallery_img_3 = null;
        // Nineteen positional arguments: the token, the fourteen extras, then the four image
        // slots. Their order must match the parameter list of API.publish_earthwork.
        API.publish_earthwork(
                token,
                earthwork_name,
                cargo_type,
                address,
                contact_name,
                tel,
                descrpition,
                work_time,
                start_at,
                end_at,
                transport_mode,
                settlement_method,
                soil_number,
                car_number,
                price,
                head_img,
                gallery_img_1,
                gallery_img_2,
                gallery_img_3)
                .doOnSubscribe(disposable -> {
                    // Set on subscription, before the reply arrives.
                    loading = Loading.show(AddSiteTwo.this, "正在保存中");
                    loading.show();
                })
                .subscribe(s -> {
                    loading = Loading.show(AddSiteTwo.this, "保存成功");
                    loading.show();
                    loading.dismiss();
                    System.out.println("AddSiteTwo--s---------------------> s= " + s);
                    // The reply is read as message plus a data object holding earthwork_id. The id
                    // is read before message is checked, but it is only forwarded on success.
                    JsonData data = JsonData.create(s);
                    String message = data.optString("message");
                    JsonData data1 = data.optJson("data");
                    String earthwork_id = data1.optString("earthwork_id");

                    // Only an exact "success" moves on; any other message just logs and stays
                    // here.
                    if (message.equals("success")){
                        Intent intent = new Intent(AddSiteTwo.this,AddSiteThree.class);
                        // AddSiteThree reads this under the same key in its init and sends it with
                        // the disposal site.
                        intent.putExtra("earthwork_id", earthwork_id); //工地id
                        startActivity(intent);
                    }
                    System.out.println("AddSiteTwo--earthwork_id---------------------> = " + earthwork_id);
                }, throwable -> {
                    System.out.println("---------------------发布失败---------------------");
                    Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
                });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed, so this step cannot be left with the back key.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
