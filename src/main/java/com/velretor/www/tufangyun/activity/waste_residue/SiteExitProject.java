/*
 * Shows one earthwork project's details and lets the user call its contact or leave the project.
 * On create, init reads the saved auth token and the hash from the starting intent, binds the
 * views and requests the project details. The response fills the text fields, the disposal-site
 * grid and the price and distance ranges. The grid adapter reads mGridviewList and mGvSizi, which
 * the response handler sets before attaching it. The phone button dials the tel value from that
 * response, and the exit button asks for confirmation before sending an exit request with the same
 * token and hash.
 */
package com.velretor.www.tufangyun.activity.waste_residue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.Home;
import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.MyGridView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

/*************************项目详情页***************************/
public class SiteExitProject extends AppCompatActivity implements View.OnClickListener {
    private TextView mTvProjectName, mTvMode, mTvDistance, mTvSoilNumber, mTvCarNumber,
            mTvPrice, mTvSettlement_method, mTvExitProject, mTvDescrpition, mTvAddress, mTvContctName;
    private MyGridView mGridviewContent;

    private Button mBtnCallphone, mBtnExit;

    private String token;//用户身份标识
    private String tel;//联系人电话
    private String hash;
    /**
     * Scratch holders reused by the loops over disposal_field; after the loops each holds the last
     * site's value.
     */
    private String field_name, freight, field_price, transport_distance;

    private ArrayList<JsonData> disposal_field;
    private List<String> mGridviewList;
    //收从接口来的费用
    private List<Integer> mField_freight;
    /**
     * Distances in the same order as disposal_field, one per disposal site.
     */
    private List<Integer> mTransport_distance;
    /**
     * Number of grid cells; stays 0 until the details response has been handled.
     */
    private int mGvSizi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ftbe_exitproject);
        // init, and with it every view binding and the detail request, runs only on API 24 and
        // above; it is marked RequiresApi(N) because it uses List.stream.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//API >=24的判断方法
            init();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            UltimateBar ultimateBar = new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }

    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void init() {

        // A missing token becomes an empty string; hash is the project key the caller put in the
        // intent, which EngineeringFragment sets to the row's earthwork_hash.
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("auth_token", "");
        hash = getIntent().getStringExtra("hash");
        //上中
        mTvProjectName = findViewById(R.id.ste_tv_project_name);
        mTvMode = findViewById(R.id.ste_tv_mode);
        mTvDistance = findViewById(R.id.ste_tv_distance);
        mTvSoilNumber = findViewById(R.id.ste_tv_soil_number);
        mTvCarNumber = findViewById(R.id.ste_tv_car_number);
        mTvPrice = findViewById(R.id.ste_tv_price);
        mTvSettlement_method = findViewById(R.id.ste_tv_settlement_method);
        mTvExitProject = findViewById(R.id.site_exitproject_work_time);
        mTvDescrpition = findViewById(R.id.ste_tv_descrpition);
        mTvAddress = findViewById(R.id.ste_tv_address);
        mTvContctName = findViewById(R.id.ste_tv_contact_name);
        mGridviewContent = findViewById(R.id.ste_gridview_content);
        //下
        mBtnCallphone = findViewById(R.id.ste_btn_callphone);
        mBtnExit = findViewById(R.id.ste_btn_exit);
        // Listeners are set before the request goes out, so the buttons work at once; until the
        // reply arrives tel is null and the call button shows the lookup-failure toast.
        mBtnCallphone.setOnClickListener(this);
        mBtnExit.setOnClickListener(this);

        @SuppressLint("CheckResult")
        Disposable s = API.projectDetails(token, hash)
                .doOnSubscribe(disposable -> {

                })
                .subscribe(response -> {
                    System.out.println("SiteExitProject--projectDetails------------->" + " s " + response);
                    JsonData data = JsonData.create(response);

                    // The reply's data field is parsed again as its own JSON, so the project
                    // fields sit one level below the top of the response.
                    JsonData object = JsonData.create(data.optString("data"));

                    String earthwork_name = object.optString("earthwork_name");
                    String address = object.optString("address");
                    String Contact_name = object.optString("contact_name");

                    // One entry per disposal site, each read below for field_name, field_price,
                    // freight and transport_distance.
                    disposal_field = object.optJson("disposal_field").toArrayList();

                    String descrpition = object.optString("descrpition");
                    String transport_mode = object.optString("transport_mode");
                    String soil_number = object.optString("soil_number");
                    String car_number = object.optString("car_number");
                    String price = object.optString("price");
                    String settlement_method = object.optString("settlement_method");
                    String work_time = object.optString("work_time");
                    this.tel = object.optString("tel");
                    String start_at = object.optString("start_at");
                    String end_at = object.optString("end_at");
                    //上
                    mTvProjectName.setText(earthwork_name);
                    // Only the string "1" shows 地面; every other value shows 地下室.
                    if (transport_mode.equals("1")) {
                        mTvMode.setText("地面");
                    } else {
                        mTvMode.setText("地下室");
                    };
                    mTvSoilNumber.setText(soil_number + "方");
                    mTvCarNumber.setText(car_number + "台");
                    //结算方式
                    if (settlement_method.equals("0")) {
                        mTvSettlement_method.setText("其他");
                    }
                    if (settlement_method.equals("1")) {
                        mTvSettlement_method.setText("日结");
                    }
                    if (settlement_method.equals("2")) {
                        mTvSettlement_method.setText("三天一结");
                    }
                    if (settlement_method.equals("3")) {
                        mTvSettlement_method.setText("五天一结");
                    }
                    if (settlement_method.equals("4")) {
                        mTvSettlement_method.setText("七天一结");
                    }
                    mTvExitProject.setText(work_time);
                    //中
                    mTvDescrpition.setText("项    目:" + descrpition);
                    mTvAddress.setText("地    址:" + address);
                    mTvContctName.setText("联系人:" + Contact_name);
                    //下
                    mGridviewList = new ArrayList<>();
                    for (int i = 0; i < disposal_field.size(); i++) {
                        field_name = disposal_field.get(i).optString("field_name");
                        field_price = disposal_field.get(i).optString("field_price");
                        mGridviewList.add(field_name);

                    }
                    mGvSizi = mGridviewList.size();
                    //设置gridview适配器
                    mGridviewContent.setAdapter(new MyGridViewAdapter(this));
                    //收价格；
                    mField_freight = new ArrayList<>();
                    for (int i = 0; i < disposal_field.size(); i++) {
                        freight = disposal_field.get(i).optString("freight");
                        // Each freight must parse as a whole number; otherwise Integer.valueOf
                        // throws, and RxJava hands an exception from this consumer to the error
                        // consumer, which shows the load-failure toast.
                        mField_freight.add(Integer.valueOf(freight));

                    }
                    //运输距离
                    mTransport_distance = new ArrayList<>();
                    for (int i = 0; i < disposal_field.size(); i++) {
                        transport_distance = disposal_field.get(i).optString("transport_distance");
                        mTransport_distance.add(Integer.valueOf(transport_distance));
                    }

                    //收费元素最大值最小值；

                    int[] array = mField_freight.stream().mapToInt(Integer::valueOf).toArray();
                    // Both bounds start at the first value, so min never exceeds max and the
                    // else-if cannot skip a needed update. With freights [30, 10, 50], both start
                    // at 30, 10 lowers min and 50 raises max, giving 10-50元.
                    int max = array.length > 0 ? array[0] : 0, min = max;
                    for (int i = 0; i < array.length; i++) {
                        if (array[i] > max) {
                            max = array[i];
                        } else if (array[i] < min) {
                            min = array[i];
                        }

                    }
                    if (array.length > 1) {//多个valuse，最小值至最大值
                        mTvPrice.setText(min + "-" + max + "元");
                    } else {//只有一个value
                        // Here the array holds zero or one value: one value shows as, say, 30元,
                        // and with none the price text is left as it was.
                        for (int i = 0; i < array.length; i++) {
                            mTvPrice.setText(array[i] + "元");
                        }


                    }
                    //距离显示最大值最小值

                    int[] array_distance = mTransport_distance.stream().mapToInt(Integer::valueOf).toArray();
                    // Same bounds as for freight, using two separate checks. With distances [5,
                    // 12, 8] the result is 5-12公里, and a single value 7 shows 7公里.
                    int max_distance = array_distance.length > 0 ? array_distance[0] : 0, min_distance = max_distance;
                    for (int i = 0; i < array_distance.length; i++) {
                        if (array_distance[i] < min_distance) {
                            min_distance = array_distance[i];
                        }
                        if (array_distance[i] > max_distance) {
                            max_distance = array_distance[i];
                        }
                    }

                    if (array_distance.length > 1) {
                        mTvDistance.setText(min_distance + "-" + max_distance + "公里");
                    } else {
                        for (int i = 0; i < array_distance.length; i++) {
                            mTvDistance.setText(array_distance[i] + "公里");
                        }

                    }
                }, throwable -> Toast.makeText(SiteExitProject.this, "加载失败", Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the two buttons registered in init reach this
        // method.
        switch (v.getId()) {
            case R.id.ste_btn_callphone:
                //打电话过程
                callphone(tel);
                break;
            case R.id.ste_btn_exit:
                setmBtnExit();
                break;
            default:
                break;
        }
    }


    //定义gridview
    class MyGridViewAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public MyGridViewAdapter(Context context) {
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Both branches return mGvSizi, so the count is the number of disposal-site names, or
            // 0 before the response.
            int i;
            if (mGvSizi != 0) {
                i = mGvSizi;
            } else i = 0;
            return i;//gvSize是定义的一个int类型值和元数组长度一致。

        }

        @Override
        public Object getItem(int position) {
            int p;
            if (mGvSizi != 0) {
                p = mGvSizi;
            } else p = position;
            return p;
        }

        @Override
        public long getItemId(int position) {
            int p;
            if (mGvSizi != 0) {
                p = mGvSizi;
            } else p = position;
            return p;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A fresh cell is inflated with no parent and keeps its holder in the tag; a recycled
            // cell gets its holder back from the tag, which saves a findViewById on each bind.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_gridview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Cells are filled by position from mGridviewList, which matches getCount because
            // mGvSizi was taken from its size.
            viewHolder.textView.setText(mGridviewList.get(position));
            return convertView;
        }

        class ViewHolder {
            public TextView textView;
        }
    }


    //电话
    private void callphone(String phone) {
        // The emptiness check reads the tel field while the dial uses the argument; onClick passes
        // tel, so both hold the same value. ACTION_DIAL opens the dialer with the number filled in
        // and leaves placing the call to the user.
        if (TextUtils.isEmpty(tel)) {// 如果返回数据为空，则提示获取号码失败
            Toast.makeText(SiteExitProject.this, "获取号码失败", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            startActivity(intent);
        }
    }
    //退出当前工地


    @SuppressLint("CheckResult")
    private void setmBtnExit() {

        //点击退出
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要退出当前工地吗?");
        // On confirm, the exit request is sent. Home opens only when the server answers that the
        // user has left; a refusal shows the server's reason and a failed request says so.
        builder.setPositiveButton("确定", (dialog, which) -> {
            //确定退出当前工地
            @SuppressLint({"CheckResult", "StaticFieldLeak"})
            Disposable Exit = API.exitProject(token, hash)
                    .doOnSubscribe(disposable -> {

                    })
                    .subscribe(status -> {
                        JsonData result = JsonData.create(status);
                        // Success is the code 200000 in the parsed reply; any other code counts as
                        // a refusal.
                        if (result.optInt("code") == 200000) {
                            Intent intent = new Intent(SiteExitProject.this, Home.class);
                            // This activity is not finished here, so it stays on the back stack
                            // below Home.
                            startActivity(intent);
                        } else {
                            Toast.makeText(SiteExitProject.this, result.optString("data"), Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        Toast.makeText(SiteExitProject.this, "退出失败", Toast.LENGTH_SHORT).show();
                    });

        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            Toast.makeText(SiteExitProject.this, "您取消了退出当前工地", Toast.LENGTH_LONG).show();
        });
        builder.show();


    }
}
