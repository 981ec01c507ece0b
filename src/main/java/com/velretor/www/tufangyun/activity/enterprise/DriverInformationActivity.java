/*
 * Shows a driver's details, passed in as Intent extras, and lets the user dial the driver's phone.
 * init reads six string extras, binds the text views and writes labelled text into them. The plate
 * type and the region arrive as numeric string codes and are turned into display names by equals
 * checks. Tapping the phone number goes through onClick to callphone, which opens the dialer.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velretor.www.tufangyun.R;

import org.zackratos.ultimatebar.UltimateBar;

public class DriverInformationActivity extends AppCompatActivity implements View.OnClickListener {

    private String driver_name;
    private String mobile;
    private String car_number;
    private String carrying_capacity;
    private String car_number_type;
    private String car_region;


    private TextView mTvInfo_driverName;
    private TextView mTvInfophone;
    private TextView mTvInfoCarNumber;
    private TextView mTvInfoCarryingCapacity;
    private TextView mTvInfoCarNumberType;
    private TextView mTvInfoCarRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_driver_information);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new UltimateBar(this).setHintBar();
        }
    }

    private void init() {
        Intent intent = getIntent();
        driver_name = intent.getStringExtra("driver_name");
        mobile = intent.getStringExtra("mobile");
        car_number = intent.getStringExtra("car_number");
        carrying_capacity = intent.getStringExtra("carrying_capacity");
        car_number_type = intent.getStringExtra("car_number_type");
        car_region = intent.getStringExtra("car_region");

        mTvInfo_driverName = findViewById(R.id.tv_driver_info_user);
        mTvInfophone = findViewById(R.id.tv_driver_info_phone_number);
        mTvInfoCarNumber = findViewById(R.id.tv_driver_info_car_number);
        mTvInfoCarNumberType = findViewById(R.id.tv_driver_info_car_number_type);
        mTvInfoCarryingCapacity = findViewById(R.id.tv_driver_info_carrying_capacity);
        mTvInfoCarRegion = findViewById(R.id.tv_driver_info_car_region);

        // Only the phone view gets this listener, so onClick needs to handle just that one id.
        mTvInfophone.setOnClickListener(this);

        mTvInfo_driverName.setText("用户:" + driver_name);

        // The number is shown without a label so the whole view reads as the dialable number.
        mTvInfophone.setText(mobile);

        mTvInfoCarNumber.setText("车牌:" + car_number);

        // Code "1" and code "2" each map to one plate colour; any other value leaves this view's
        // layout text unchanged.
        if (car_number_type.equals("1")) {
            mTvInfoCarNumberType.setText("类型:蓝牌");
        } else if (car_number_type.equals("2")) {
            mTvInfoCarNumberType.setText("类型:黄牌");
        }

        mTvInfoCarryingCapacity.setText("方数:" + carrying_capacity + "方");

        // Each region code from "1" to "7" maps to one district name. These are separate ifs, but
        // at most one can match because each compares against a different string, and any other
        // code leaves the text unset.
        if (car_region.equals("1")){
            mTvInfoCarRegion.setText("区域:兴宁区");
        }
        if (car_region.equals("2")){
            mTvInfoCarRegion.setText("区域:青秀区");
        }
        if (car_region.equals("3")){
            mTvInfoCarRegion.setText("区域:江南区");
        }
        if (car_region.equals("4")){
            mTvInfoCarRegion.setText("区域:西乡塘区");
        }
        if (car_region.equals("5")){
            mTvInfoCarRegion.setText("区域:良庆区");
        }
        if (car_region.equals("6")){
            mTvInfoCarRegion.setText("区域:邕宁区");
        }
        if (car_region.equals("7")){
            mTvInfoCarRegion.setText("区域:武鸣区");
        }

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_driver_info_phone_number) {
            callphone(mobile);
        }
    }

    private void callphone(String phone) {
        Intent call = new Intent();
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
        // call, so no call permission is needed.
        call.setAction(Intent.ACTION_DIAL);
        // For example, a mobile value of 123 becomes the URI tel:123.
        call.setData(Uri.parse("tel:" + phone));
        startActivity(call);
    }
}
