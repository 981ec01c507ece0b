/*
 * Shows one earthwork project, picked by the "hash" intent extra, and lets a driver create a work
 * order for it. init reads the login token from preferences, binds the views and starts three
 * separate requests: project details fill the text fields and the disposal-field grid, cargo types
 * fill the material grid, and the executing-order query chooses whether the create button or the
 * refresh icon is shown. Tapping a grid cell copies that item's name and id into text views.
 * mCarState later reads the ids back from those views, so the current selection is held only in
 * the views. The two inner adapters size themselves from mGvSizi and mGvSizi2, which each response
 * sets just before it attaches its adapter.
 */
package com.velretor.www.tufangyun.activity.waste_residue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.activity.information.OrderInformation;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.MyGridView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

public class SiteDetails extends AppCompatActivity implements View.OnClickListener {

    /**
     * tel starts as an empty string so callphone has a value before the details response arrives;
     * work_order_hash holds the last value returned by the executing-order query.
     */
    private String token, carNumber, tel = "", hash, work_order_hash;
    private TextView mTvProjectName, mTvMode, mTvDistance, mTvSoilNumber, mTvCarNumberOf, mTvPrice, mTvSettlement_method,mTvDetails_work_time,
    mBtnTheQuery, mTvDescrpition, mTvContctName, mTvAddress, mTvContctPhone, mTvCarNumber, mBtnComeCar, mTvExitProject, mTvExitD, mTvGain, mTvState,mTvMudMouth,mTvMudMouthId,mTvmaterial,mTvmaterialId,mtvComeCar,mTvGongdan;
    private Button mBtnCallphone, mBtnExit;
    private TextView mBtnState,mBtnGain;
    private MyGridView mGridviewContent,mGridviewMaterial;
    private EditText mEtNote;
    /**
     * Raw JSON arrays from the two responses. Each one feeds a pair of parallel lists, names and
     * ids, built in the same index order.
     */
    private ArrayList<JsonData> disposal_field,data_name;
    private List<String> mGridviewList,mGridviewListMaterial;
    /**
     * Id lists that line up index for index with mGridviewList and mGridviewListMaterial, so one
     * click position finds both the label and the id.
     */
    private List<String> mGridviewListID,mGridviewListMaterialID;
    private List<String> list_name;
    /**
     * Row counts read by the two adapters' getCount; each is set right before its grid's adapter
     * is attached.
     */
    private int mGvSizi,mGvSizi2;
    /**
     * Scratch fields that the parsing loops overwrite on each pass; id is written by both
     * projectDetails and cargoType.
     */
    private String field_name,id,name,username,freight,transport_distance,field_price;
    private List<Integer> mField_freight,mTransport_distance;
    private ImageView mIvRefresh;

    /**
     * Requires API 24 (N), which the stream calls in projectDetails also need.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //这行要放在main布局树状图之前，这样可以去除上方的Title
       supportRequestWindowFeature(Window.FEATURE_NO_TITLE);   //隐藏头部标题栏
        setContentView(R.layout.activity_ftbe_site_details);
        // init also sends the project and cargo requests, so the views must be bound before any
        // response can touch them.
        init();
        initMyWorkRrder();
        hideBottomUIMenu();//隐藏底部导航栏

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            UltimateBar mUltimateBar = new UltimateBar(this);
            mUltimateBar.setHintBar();
        }
    }
    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void init() {
        // The token and car number come from the "UserInfo" preferences and default to empty
        // strings; the token is sent with every request below.
        SharedPreferences userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
        token = userInfo.getString("auth_token", "");
        carNumber = userInfo.getString("car_number", "");
        Intent intent = getIntent();
        // The project hash is the key sent with all three requests and with the work-order
        // creation.
        hash = intent.getStringExtra("hash");
        mTvProjectName = findViewById(R.id.sd_tv_project_name);
        mTvMode = findViewById(R.id.sde_tv_mode);
        mTvDistance = findViewById(R.id.sde_tv_distance);
        mTvSoilNumber = findViewById(R.id.sde_tv_soil_number);
        mTvCarNumberOf = findViewById(R.id.sde_tv_car_number);
        mTvPrice = findViewById(R.id.sde_tv_price);
        mTvSettlement_method = findViewById(R.id.sde_tv_settlement_method);
        mTvDetails_work_time = findViewById(R.id.site_details_work_time);
        mGridviewContent = findViewById(R.id.sde_gridview_content);
        mGridviewMaterial =  findViewById(R.id.sde_gridview_material);
        mTvDescrpition = findViewById(R.id.sde_tv_descrpition);
        mTvAddress = findViewById(R.id.sde_tv_address);
        mTvContctName = findViewById(R.id.sde_tv_contact_name);
        mTvContctPhone = findViewById(R.id.sde_tv_contact_phone);
        mTvMudMouth = findViewById(R.id.tv_mud_mouth);
        mTvMudMouthId = findViewById(R.id.tv_mud_mouth_id);
        mTvmaterial = findViewById(R.id.tv_material);
        mTvmaterialId = findViewById(R.id.tv_material_id);
        mEtNote = findViewById(R.id.et_note);
        mIvRefresh = findViewById(R.id.et_iv_refresh);
        // The refresh icon stays hidden until the executing-order query reports an open order.
        mIvRefresh.setVisibility(View.GONE);
        mIvRefresh.setOnClickListener(this);
        mBtnState = findViewById(R.id.site_btn_state);

        // These three clickable views all route to onClick, which tells them apart by view id.
        mTvContctPhone.setOnClickListener(this);
        mBtnState.setOnClickListener(this);
        projectDetails();//区域和地址信息接口
        cargoType();//土石方类别
        initMyWorkRrder();


    }
    /*
     *区域和地址信息接口
     */
    @SuppressLint("CheckResult")
    private void projectDetails() {
        // Response shape: an object whose "data" holds the project fields, including a
        // "disposal_field" array of sites with name, id, freight and transport distance.
        API.projectDetails(token,hash).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {

            }
        })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                        System.out.println("SiteDetails--projectDetails-------------> s "+s);
                        JsonData result = JsonData.create(s);
                        // "data" is read as a string and parsed again, so nested fields are
                        // reached through this second JsonData.
                        JsonData data = JsonData.create(result.optString("data"));
                        String earthwork_name = data.optString("earthwork_name");
                        String address = data.optString("address");
                        String contact_name = data.optString("contact_name");
                        disposal_field = data.optJson("disposal_field").toArrayList();
                        String descrpition = data.optString("descrpition");
                        String transport_mode = data.optString("transport_mode");
                        String soil_number = data.optString("soil_number");
                        String car_number = data.optString("car_number");
                        String work_time = data.optString("work_time");
                        String settlement_method = data.optString("settlement_method");
                        tel = data.optString("tel");

                        String start_at = data.optString("start_at");
                        String end_at = data.optString("end_at");


                        mTvProjectName.setText(earthwork_name);
                        // Only "1" shows ground transport; any other value, including an empty
                        // one, shows basement.
                        if(transport_mode.equals("1")){
                            mTvMode.setText("地面");
                        }else {
                            mTvMode.setText("地下室");
                        }
                        mTvSoilNumber.setText(soil_number + "方");
                        mTvCarNumberOf.setText(car_number + "台");
                        // Settlement codes 0 to 4 map to other, daily, every three days, every
                        // five days and weekly. Any other code leaves the view's text as it was.
                        if(settlement_method.equals("0")){
                            mTvSettlement_method.setText("其他");
                        }
                        if(settlement_method.equals("1")){
                            mTvSettlement_method.setText("日结");
                        }
                        if(settlement_method.equals("2")){
                            mTvSettlement_method.setText("三天一结");
                        }
                        if(settlement_method.equals("3")){
                            mTvSettlement_method.setText("五天一结");
                        }
                        if(settlement_method.equals("4")){
                            mTvSettlement_method.setText("七天一结");
                        }
                        mTvDetails_work_time.setText(work_time);
                        mTvDescrpition.setText("项    目:" + descrpition);
                        mTvAddress.setText("地    址:" + address);
                        mTvContctName.setText("联系人:" + contact_name);
                        mTvContctPhone.setText(tel);

                        /*
                         * 消纳场地
                         */
                        mGridviewList = new ArrayList<String>();
                        // Names and ids are collected in separate loops over the same array, so
                        // index j in one list matches index j in the other.
                        for(int j =0;j<disposal_field.size();j++){
                            field_name = disposal_field.get(j).optString("field_name");
                            mGridviewList.add(field_name);
                        }
                        mGridviewListID = new ArrayList<String>();
                        for(int k =0;k<disposal_field.size();k++){
                            id = disposal_field.get(k).optString("id");
                            mGridviewListID.add(id);
                        }
                        // The count is taken after the list is filled, so the new adapter sees
                        // every site.
                        mGvSizi = mGridviewList.size();
                        mGridviewContent.setAdapter(new MyGridViewAdapter(SiteDetails.this));
                        mGridviewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // A selection is stored only as text; mCarState reads
                                // mTvMudMouthId back as the field id to send.
                                mTvMudMouth.setText( mGridviewList.get(position));
                                mTvMudMouthId.setText(mGridviewListID.get(position));
                            }
                        });
                        mField_freight = new ArrayList<Integer>();
                        for(int i =0;i<disposal_field.size();i++){
                            freight = disposal_field.get(i).optString("freight");
                            // Integer.valueOf throws on a non-numeric or empty freight, and then
                            // the price and distance texts below are never set for this response.
                            mField_freight.add(Integer.valueOf(freight));
                        }
                        mTransport_distance = new ArrayList<Integer>();
                        for(int i =0;i<disposal_field.size();i++){
                            transport_distance = disposal_field.get(i).optString("transport_distance");
                            mTransport_distance.add(Integer.valueOf(transport_distance));
                        }
                        //求运费的最大值和最小值
                        int[] freights = {};
                        // Below API 24 the array stays empty, so the price text is left unchanged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            freights = mField_freight.stream().mapToInt(Integer::valueOf).toArray();
                        }
                        // Both bounds start from the first element, so any values, including
                        // negative ones, are compared correctly. An empty array gives 0 for both,
                        // but nothing is displayed in that case.
                        int max = freights.length > 0 ? freights[0] : 0, min = max;
                        for (int i = 0; i < freights.length; i++) {
                            // 求出数组的最大值
                            if(freights[i] > max){
                                max = freights[i];
                            }
                            // 求出数组的最小值
                            if(freights[i] < min){
                                min = freights[i];
                            }
                        }
                        // Example: freights [30, 50, 40] give min 30 and max 50, shown as
                        // "30-50元". A single freight [45] takes the else branch and shows "45元".
                        if(freights.length>1){
                            mTvPrice.setText(min+"-"+max+"元");
                        }else{
                            // The array has at most one element here, so this loop sets the text
                            // once or not at all.
                            for(int i =0;i<freights.length;i++){
                                mTvPrice.setText(freights[i] +"元");
                            }
                        }
                        //求运距的最大值和最小值
                        int[] distances = {};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            distances = mTransport_distance.stream().mapToInt(Integer::valueOf).toArray();
                        }
                        // Same min/max scan as for freight. Distances [8, 3, 12] show "3-12公里",
                        // and one distance [5] shows "5公里".
                        int maxDistance = distances.length > 0 ? distances[0] : 0, minDistance = maxDistance;
                        for (int i = 0; i < distances.length; i++) {
                            // 求出数组的最大值
                            if(distances[i] > maxDistance){
                                maxDistance = distances[i];
                            }
                            // 求出数组的最小值
                            if(distances[i] < minDistance){
                                minDistance = distances[i];
                            }
                        }
                        if(distances.length>1){
                            mTvDistance.setText(minDistance+"-"+maxDistance+"公里");
                        }else{
                            for(int i =0;i<distances.length;i++){
                                mTvDistance.setText(distances[i] +"公里");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failed request, or an exception thrown inside the success callback,
                        // ends here with a generic load-failed toast.
                        Toast.makeText(SiteDetails.this,"加载失败",Toast.LENGTH_LONG).show();
                    }
                });
    }
    /*
     * 土石方类别
     */
    @SuppressLint("CheckResult")
    private void cargoType(){
        // Response shape: a "data" array of material types, each with a name and an id.
        API.cargoType(token,hash).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {

            }
        })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        System.out.println("SiteDetails--initCargoType-------------> s "+s);
                        JsonData result = JsonData.create(s);
                        data_name = result.optJson("data").toArrayList();
                        System.out.println("data.size-----------------> = "+data_name.size());
                        /*
                         *  工程类型
                         */
                        mGridviewListMaterial = new ArrayList<String>();
                        // Builds name and id lists with matching order, in the same way as the
                        // disposal-field lists.
                        for(int m =0;m<data_name.size();m++) {
                            name = data_name.get(m).optString("name");
                            mGridviewListMaterial.add(name);
                        }
                        mGridviewListMaterialID = new ArrayList<String>();
                        for(int n =0;n<data_name.size();n++){
                            id = data_name.get(n).optString("id");
                            mGridviewListMaterialID.add(id);
                        }
                        // Set before the adapter is created, because MyGridViewAdapter2.getCount
                        // reads it.
                        mGvSizi2 = mGridviewListMaterial.size();
                        mGridviewMaterial.setAdapter(new MyGridViewAdapter2(SiteDetails.this));
                        mGridviewMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mTvmaterial.setText( mGridviewListMaterial.get(position));
                                // The material id is kept in this text view; mCarState reads it as
                                // the material parameter.
                                mTvmaterialId.setText(mGridviewListMaterialID.get(position));
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(SiteDetails.this,"加载失败",Toast.LENGTH_LONG).show();
                    }
                });
    }
    /*
     *获取当前司机正在执行的工单接口
     */
    @SuppressLint("CheckResult")
    private void initMyWorkRrder() {
        // Asks whether the current driver already has a work order in progress on this project;
        // the refresh icon calls it again.
        API.executingOrder(token,hash).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {

            }
        })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        System.out.println("获取当前司机正在执行的工单接口------------------>> s ="+s);
                        JsonData jsonData = JsonData.create(s);
                        JsonData data = JsonData.create(jsonData.optString("data"));

                        work_order_hash = data.optString("work_order_hash");
                        // No open work order: the create button is offered. Otherwise the driver
                        // is told to ask an administrator for release and can poll again with the
                        // refresh icon.
                        if(work_order_hash == null || work_order_hash.isEmpty()){

                            mBtnState.setVisibility(View.VISIBLE);
                            mIvRefresh.setVisibility(View.GONE);
                        }else{
                            mBtnState.setVisibility(View.GONE);
                            Toast.makeText(SiteDetails.this,"请联系管理员放行",Toast.LENGTH_LONG).show();
                            mIvRefresh.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(SiteDetails.this,"加载失败",Toast.LENGTH_LONG).show();
                    }
                });


    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids of the three views given this listener in init.
        switch (v.getId()) {
            case R.id.sde_tv_contact_phone:
                //跳转电话

                callphone(tel);
                break;
            case R.id.site_btn_state:
                //创建工单

                mCarState();
                break;
            /*
             *刷新接口
             */
            case R.id.et_iv_refresh:
                initMyWorkRrder();
                break;
        }

    }
    /*
     * 电话
     */
    private void callphone(String phone){
        Intent intent=new Intent();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed and the user still places the call.
        intent.setAction(Intent.ACTION_DIAL);
        // Before projectDetails answers, tel is empty and the dialer opens with no number.
        Uri data=Uri.parse("tel:"+phone);
        intent.setData(data);
        startActivity(intent);
    }
    /*
     *创建工单
     */
    @SuppressLint("CheckResult")
    private void mCarState() {
        // Checks run in order, disposal field first and then material. Each empty one stops with a
        // toast before any request is sent.
        String field_id = mTvMudMouthId.getText().toString().trim();
        if (field_id.isEmpty()){
            Toast.makeText(this, "请选择消纳场", Toast.LENGTH_LONG).show();
            return;
        }
        String material = mTvmaterialId.getText().toString().trim();
        if (material.isEmpty()) {
            Toast.makeText(this, "请选择所拉物料", Toast.LENGTH_LONG).show();

            return;
        }
        // The note is optional and may be sent as an empty string.
        String note = mEtNote.getText().toString().trim();


        // The parameters are sent in the order token, hash, material id, field id, note.
        API.work_order_create(token,hash,material,field_id,note)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JsonData result = JsonData.create(s);
                        System.out.println("返回参数:------------------> s ="+s);
                        JsonData data = result.optJson("data");
                        int code = result.optInt("code");
                        String message = result.optString("message");
                        String earthwork_id = data.optString("earthwork_id");
                        String earthwork_name = data.optString("earthwork_name");
                        String disposal_field = data.optString("disposal_field");
                        String price = data.optString("price");
                        // Success needs both code 200000 and the message "success". On success the
                        // create button is replaced by the refresh icon, as when an open order is
                        // found. Any other response changes nothing on screen.
                        if(code == 200000&& message.equals("success")){
                            Toast.makeText(SiteDetails.this,"发布成功",Toast.LENGTH_LONG).show();
                            mBtnState.setVisibility(View.GONE);
                            mIvRefresh.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged here, and the user sees no toast.
                        System.out.println("---------请求失败：" + throwable.getLocalizedMessage());
                        throwable.printStackTrace();
                        System.out.println("--------->thread:" + Thread.currentThread().getName());

                    }
                });

    }
    /*
     *隐藏底部导航栏
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            // On API 12–18 only the hide-navigation flag is set, and the system clears it again at
            // the next touch. At API 11 and below nothing is hidden.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // From API 19 on, IMMERSIVE keeps the navigation bar hidden until the user swipes from
            // the edge. The LAYOUT flags keep the content from resizing when the bars appear or
            // disappear.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    /**
     * 返回按钮
     *
     * @param view
     */
    public void onTitleBarBtnClick(View view) {
        // Opens OrderInformation without calling finish, so this screen stays on the back stack.
        // The public (View) signature matches a layout onClick handler.
        Intent intent = new Intent(this, OrderInformation.class);
        startActivity(intent);
    }
    /**
     * Adapter for the disposal-field grid; it reads the activity's mGvSizi and mGridviewList
     * directly and does not keep its own copy.
     */
    class MyGridViewAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public MyGridViewAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount() {
            // Both branches give the same result: the current mGvSizi, which is 0 before
            // projectDetails has answered.
            if (mGvSizi != 0) {
                return mGvSizi;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the row count rather than an element whenever the list is not empty; the
            // click listeners index the lists by position instead of calling this.
            if (mGvSizi != 0) {
                return mGvSizi;
            }
            return position;
        }

        @Override
        public long getItemId(int position) {
            if (mGvSizi != 0) {
                return mGvSizi;
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled cell when one is given and keeps its TextView in a ViewHolder tag,
            // so findViewById runs only when a cell is first inflated.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_gridview_item,
                        null);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText( mGridviewList.get(position));
            return convertView;
        }
        class ViewHolder {
            public TextView textView ;

        }
    }
    /**
     * Adapter for the material grid, built the same way as MyGridViewAdapter but backed by
     * mGvSizi2 and mGridviewListMaterial.
     */
    class MyGridViewAdapter2 extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public MyGridViewAdapter2(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount() {
            // Returns mGvSizi2 live, which is 0 until cargoType has answered.
            if (mGvSizi2 != 0) {
                return mGvSizi2;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Like the first adapter, this returns the row count while the list is non-empty and
            // the position only when it is empty.
            if (mGvSizi2 != 0) {
                return mGvSizi2;
            }
            return position;
        }

        @Override
        public long getItemId(int position) {
            if (mGvSizi2 != 0) {
                return mGvSizi2;
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           ViewHolder holder;
            // Same ViewHolder recycling as the first adapter, using the shared grid item layout
            // and its title view.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_gridview_item,
                        null);
                holder = new ViewHolder();
                holder.textView2 = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView2.setText( mGridviewListMaterial.get(position));
            return convertView;
        }
        class ViewHolder {

            public TextView textView2 ;

        }
    }

}
