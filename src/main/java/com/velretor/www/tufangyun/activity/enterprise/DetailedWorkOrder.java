/*
 * Shows one work order whose fields arrive as Intent extras, and lets the user delete it. init
 * reads the saved auth token from the "UserInfo" preferences, binds the text views, fills each one
 * with a label plus the matching extra, and sets a long-press on the delete area that opens a
 * confirmation dialog. Confirming sends the token and the order's hash to API.manager_del. On
 * success the server's "data" text is toasted and SendSingleActivity is started; on error a
 * failure toast is shown.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;

import io.reactivex.Observable;

import org.zackratos.ultimatebar.UltimateBar;

public class DetailedWorkOrder extends AppCompatActivity {

    /**
     * Read once in init; it is the empty string when no token was saved, and it is sent unchanged
     * with the delete request.
     */
    private String token;

    private String order_no;
    private String earthwork_name;
    private String price;
    private String car_number;
    private String disposal_field;
    private String real_name;
    private String created_at;
    /**
     * The only value that identifies the order in the delete call; order_no is used for display
     * only.
     */
    private String hash;

    private LinearLayout mLmdelete;
    private TextView mTvDwrEarthworkName;//工地名称
    private TextView mTvDwrPrice;//运费
    private TextView mTvDwrCarNumber;//车牌号码
    private TextView mTvDwrMudMouth;//泥口
    private TextView mTvDwrReal_name;//用户名字
    private TextView mTvDwrTvTime;//创建时间
    private TextView mTvDwrRepair_order;//工单编号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features can't be requested after
        // the content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detailed_work_order);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The bar styling is applied again each time the window regains focus, not only once
            // in onCreate.
            new UltimateBar(this).setHintBar();
        }
    }


    @SuppressLint("CheckResult")
    private void init() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        token = sharedPreferences.getString("auth_token","");
        mLmdelete = findViewById(R.id.dwr_ll_delete);
        mTvDwrCarNumber = findViewById(R.id.dwr_tv_car_number);
        mTvDwrEarthworkName = findViewById(R.id.dwr_tv_earthwork_name);
        mTvDwrPrice = findViewById(R.id.dwr_tv_money);
        mTvDwrMudMouth = findViewById(R.id.dwr_tv_mud_mouth);
        mTvDwrReal_name = findViewById(R.id.dwr_tv_real_name);
        mTvDwrRepair_order = findViewById(R.id.dwr_tv_repair_order);
        mTvDwrTvTime = findViewById(R.id.dwr_tv_time);



        // A missing extra comes back as null, and the string concatenation below then shows the
        // word null after its label.
        Intent intent = getIntent();
        order_no = intent.getStringExtra("order_no");
        earthwork_name = intent.getStringExtra("earthwork_name");
        price = intent.getStringExtra("price");
        car_number = intent.getStringExtra("car_number");
        disposal_field = intent.getStringExtra("disposal_field");
        real_name = intent.getStringExtra("real_name");
        created_at = intent.getStringExtra("created_at");
        hash = intent.getStringExtra("hash");


        mTvDwrRepair_order.setText("工单编号:" + order_no);

        mTvDwrEarthworkName.setText("工地名称:" + earthwork_name);

        mTvDwrPrice.setText("运费价格:" + price);

        mTvDwrCarNumber.setText("车牌号码:" + car_number);

        mTvDwrMudMouth.setText("消纳场地:" + disposal_field);

        mTvDwrReal_name.setText("用户名称:" + real_name);

        mTvDwrTvTime.setText("创建时间:" + created_at);

        System.out.println("DetailedWorkOrder--------------> hash =" + hash);

        // Deletion is reached only by a long press; a plain tap on this area does nothing.
        mLmdelete.setOnLongClickListener(view -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.delete);
            builder.setTitle("删除工单");
            builder.setMessage("确认删除该工单吗?");
            //添加选择钮并设置监听

            builder.setPositiveButton("确定", (dialog, which) -> {
                // Both values come from init: the token from preferences and the hash from the
                // launching Intent.
                Observable<String> observable = API.manager_del(token,hash);
                observable.subscribe(s -> {
                    //这里是将对象进行转换，方便处理数据
                    JsonData jsonData = JsonData.create(s);
                    System.out.println("DetailedWorkOrder-----------------------删除状态" + s);
                    Toast.makeText(DetailedWorkOrder.this, jsonData.optString("data"), Toast.LENGTH_LONG).show();
                    // This activity is not finished here, so it stays on the back stack under
                    // SendSingleActivity.
                    startActivity(new Intent(DetailedWorkOrder.this, SendSingleActivity.class));
                    }, e -> {
                        Toast.makeText(DetailedWorkOrder.this, "删除失败...", Toast.LENGTH_LONG).show();
                });
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
            });
            builder.show();

            // False tells the view that the long click was not consumed.
            return false;
        });

    }

}
