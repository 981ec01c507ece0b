/*
 * Shows and edits one earthwork project, picked by the "hash" and "earthwork_id" intent extras and
 * loaded with the "auth_token" read from the "UserInfo" preferences. init binds the views and then
 * starts four requests that run independently: project details, the admin list, the project's
 * chosen cargo types, and the full cargo type catalogue. Each success callback parses its reply
 * into list fields and a size counter, then installs a grid adapter that reads those same fields.
 * Clicks go through one switch to dialogs that add or remove disposal fields and admins, choose
 * cargo types or delete the project. After a successful edit, the matching loader runs again to
 * refresh its grid. Other buttons open the dialer or other screens, passing values kept from the
 * last details load.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.Home;
import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.Loading;
import com.velretor.www.tufangyun.utils.MyGridView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

import rxhttp.wrapper.param.RxHttp;

/**
 * No subscribe call in this class keeps the Disposable it returns, so the annotation silences the
 * lint check for ignored return values across the whole activity.
 */
@SuppressLint("CheckResult")
public class EnterpriseProject extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled by the success callback of initData; mTvEpContctPhone also acts as the dial button,
     * and several of the others act as click targets routed through onClick.
     */
    private TextView mTvEpMode, mTvEpDistance, mTvEpSoilNumber, mTvEpCarNumberOf, mTvEpPrice, mTvEpSettlement_method, mTvEpDetails_work_time,
            mTvEpDescrpition, mTvEpAddress, mTvEpContctName, mTvEpContctPhone, mTvEpAddMoney, mTvEpToViewSignUp, mTvEpToViewSend, mTvEpDelProject;
    private ImageView mIvEpEditor, mEpIvEditorContent, mIvAdminEditor;
    /**
     * JSON objects for the project's disposal fields. The name, id, freight and distance lists
     * below are all built from it in the same order, so index i refers to the same field in each
     * of them.
     */
    private ArrayList<JsonData> disposal_field;
    /**
     * Several of these strings hold a different value depending on which code ran last. For
     * example, field_name, freight and transport_distance are loop scratch values in initData and
     * also hold the input read by the add-field dialog.
     */
    private String settlement_method, work_time, soil_number,car_number,
            tel, descrpition, token, address, contact_name, earthwork_name, id, datahash, hash, earthwork_id,transport_mode, type_name,
            transport_distance, field_price, field_name, disposal_field_id, freight,name,type_id,addr,manager,dialogtel,mobile;
    /**
     * The project object parsed from the "data" member of the details reply, replaced on every
     * reload.
     */
    private JsonData data;
    /**
     * Parallel lists: field names with field ids, and cargo names with cargo ids, each pair
     * sharing one index order. mGridviewListMobile holds one admin mobile per grid cell.
     */
    private List<String> mGridviewFieldNameList, mGridviewListMaterial, mGridview_IDList, mGridviewListMobile,mGridviewListMaterialID;
    /**
     * Integer freight and transport distance per disposal field, in disposal_field order; they
     * feed the price and distance ranges.
     */
    private List<Integer> mField_freight, mTransport_distance;
    /**
     * Catalogue of every cargo type, with names and ids at matching indexes. These stay null until
     * initAddCargoTypeData succeeds, which the cargo dialog checks before opening.
     */
    private List<String> list_name,list_id;
    /**
     * Counts that the three adapters return from getCount. Each one is assigned just before its
     * adapter is created, so the count matches the list it describes.
     */
    private int mGvSizi, mGvMobileSizi, mGvSizi2;
    private MyGridView mEpGridviewContent, mEpGridviewMaterial, mGridviewAdmin;
    /**
     * Option arrays built from the lists by string splitting for the choice dialogs. name_itmes_
     * and id_itmes_ line up by index, as do name_itmes and id_itmes.
     */
    private String[] name_itmes, id_itmes, name_itmes_, id_itmes_, mobile_items_;
    /**
     * Raw JSON arrays from the catalogue, cargo and admin replies, kept from the last successful
     * load.
     */
    private ArrayList<JsonData> typeData,data_name,dataMobile;
    private String mobiles;
    Loading loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call has to come before setContentView, because window features cannot be requested
        // once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_enterprise_project);
        init();
    }

    private void init() {
        // Every request in this class sends this token; it falls back to an empty string when
        // nothing is saved.
        token = getSharedPreferences("UserInfo", MODE_PRIVATE)
                .getString("auth_token", "");
        Intent intent = getIntent();
        // hash picks the project for the details, cargo, cargo edit and delete calls. earthwork_id
        // is used for admins, disposal field creation and deletion, and the send screen.
        hash = intent.getStringExtra("hash");
        earthwork_id = intent.getStringExtra("earthwork_id");

        //运输方式
        mTvEpMode = findViewById(R.id.ep_tv_mode);
        //运输距离
        mTvEpDistance = findViewById(R.id.ep_tv_distance);
        //工地土方量
        mTvEpSoilNumber = findViewById(R.id.ep_tv_soil_number);
        //调用的车数
        mTvEpCarNumberOf = findViewById(R.id.ep_tv_car_number);
        //价格
        mTvEpPrice = findViewById(R.id.ep_tv_price);
        //结算方式
        mTvEpSettlement_method = findViewById(R.id.ep_tv_settlement_method);
        //施工时段
        mTvEpDetails_work_time = findViewById(R.id.ep_details_work_time);

        //消纳场
        mEpGridviewContent = findViewById(R.id.ep_gridview_content);
        mEpIvEditorContent = findViewById(R.id.ep_iv_editor_content);
        // Every clickable view registers this activity as its listener, so all taps arrive in
        // onClick and are sorted there by view id.
        mEpIvEditorContent.setOnClickListener(this);

        //所拉物料
        mEpGridviewMaterial = findViewById(R.id.ep_gridview_material);
        //项目描述
        mTvEpDescrpition = findViewById(R.id.ep_tv_descrpition);
        //地址
        mTvEpAddress = findViewById(R.id.ep_tv_address);
        //联系人姓名
        mTvEpContctName = findViewById(R.id.ep_tv_contact_name);
        //跳转手机拨号盘
        mTvEpContctPhone = findViewById(R.id.ep_tv_contact_phone);
        // The number dialed is the one from the last details load, not the text shown in this
        // view.
        mTvEpContctPhone.setOnClickListener(this);
        //编辑按钮
        mIvEpEditor = findViewById(R.id.ep_iv_editor);
        mIvEpEditor.setOnClickListener(this);
        //追加报酬方式
        mTvEpAddMoney = findViewById(R.id.ep_tv_add_money);
        mTvEpAddMoney.setOnClickListener(this);
        //跳转报名情况界面
        mTvEpToViewSignUp = findViewById(R.id.ep_tv_to_view_sign_up);
        mTvEpToViewSignUp.setOnClickListener(this);
        //跳转发送界面
        mTvEpToViewSend = findViewById(R.id.ep_tv_to_view_send);
        mTvEpToViewSend.setOnClickListener(this);
        //删除项目
        mTvEpDelProject = findViewById(R.id.ep_tv_del_pro);
        mTvEpDelProject.setOnClickListener(this);
        //管理员列表
        mGridviewAdmin = findViewById(R.id.ep_gridview_admin);
        //管理员编辑按钮
        mIvAdminEditor = findViewById(R.id.ep_iv_admin_editor);
        mIvAdminEditor.setOnClickListener(this);

        // These four requests start one after another without waiting, and their replies may
        // arrive in any order. Each callback touches only its own fields, and the dialogs that
        // need loaded data check for null first.
        initData();
        initAdmin();
        cargoType();
        initAddCargoTypeData();
    }

    @Override
    public void onClick(View v) {

        // Each case matches one view id registered in init and hands off to a method of its own;
        // other ids fall through to default and are ignored.
        switch (v.getId()) {
            case R.id.ep_iv_editor:

                setmIvEpEditor();

                break;
            case R.id.ep_iv_editor_content:

                setmEpIvEditorContent();

                break;
            case R.id.ep_tv_add_money:

                setmTvEpAddMoney();

                break;
            case R.id.ep_tv_to_view_sign_up:

                setmTvEpToViewSignUp();

                break;
            case R.id.ep_tv_to_view_send:

                setmTvEpToViewSend();

                break;
            case R.id.ep_tv_del_pro:

                setmTvEpDelProject();

                break;
            case R.id.ep_tv_contact_phone:
                // tel stays null until project details arrive, and callphone shows a toast instead
                // of dialing in that case.
                callphone(tel);
                break;
            case R.id.ep_iv_admin_editor:

                setmIvAdminEditor();

                break;
            default:
                break;
        }
    }

    //加载项目详情
    private void initData() {

        // Loads the project chosen by hash. This method runs again after a disposal field is added
        // or deleted, and each run rebuilds every derived list, the grid, the price and the
        // distance.
        API.projectDetails(token, hash)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The "data" member is read as a string and then parsed a second time, so
                        // the project object is expected as JSON text nested inside the reply.
                        data = JsonData.create(JsonData.create(s).optString("data"));
                        //获取辅助标记
                        datahash = data.optString("hash");
                        earthwork_name = data.optString("earthwork_name");
                        address = data.optString("address");
                        contact_name = data.optString("contact_name");
                        // The disposal field array drives the grid, the freight range and the
                        // distance range built below.
                        disposal_field = data.optJson("disposal_field").toArrayList();

                        descrpition = data.optString("descrpition");
                        transport_mode =data.optString("transport_mode");
                        soil_number = data.optString("soil_number");
                        car_number = data.optString("car_number");
                        settlement_method = data.optString("settlement_method");
                        work_time = data.optString("work_time");
                        tel = data.optString("tel");
                      /*
                运输方式:1.地面 其他.地下室
                 */

                        if (transport_mode.equals("1")) {
                            mTvEpMode.setText("地面");
                        } else {
                            mTvEpMode.setText("地下室");
                        }
                        // Units are appended directly, so soil "500" and cars "8" show as "500方"
                        // and "8台".
                        mTvEpSoilNumber.setText(soil_number + "方");
                        mTvEpCarNumberOf.setText(car_number+"台");
                    /*
                结算方式:
                0.其他；1.日结；2，三天一结；3，五天一结；4，七天一结
                 */
                        if (settlement_method.equals("0")) {
                            // These checks run separately on purpose. A code outside 0 to 4
                            // matches none of them and leaves whatever text the view already had.
                            mTvEpSettlement_method.setText("其他");
                        }
                        if (settlement_method.equals("1")) {
                            mTvEpSettlement_method.setText("日结");
                        }
                        if (settlement_method.equals("2")) {
                            mTvEpSettlement_method.setText("三天一结");
                        }
                        if (settlement_method.equals("3")) {
                            mTvEpSettlement_method.setText("五天一结");
                        }
                        if (settlement_method.equals("4")) {
                            mTvEpSettlement_method.setText("七天一结");
                        }
                        mTvEpDetails_work_time.setText(work_time);
                        mTvEpDescrpition.setText("项    目:" + descrpition);
                        mTvEpAddress.setText("地    址:" + address);
                        mTvEpContctName.setText("联系人:" + contact_name);
                        mTvEpContctPhone.setText(tel);


                        // Names are collected in array order, so grid cell i shows field i.
                        mGridviewFieldNameList = new ArrayList<>();
                        for (int i = 0; i < disposal_field.size(); i++) {
                            field_name = disposal_field.get(i).optString("field_name");
                            mGridviewFieldNameList.add(field_name);
                        }
                        // Set before the adapter is created, because getCount reads this field
                        // each time the grid asks for its size.
                        mGvSizi = mGridviewFieldNameList.size();
                        // Ids come from the same array in the same order, so
                        // mGridview_IDList.get(i) is the id of the name in cell i. The delete
                        // dialog relies on this pairing.
                        mGridview_IDList = new ArrayList<>();
                        for (int i = 0; i < disposal_field.size(); i++) {
                            disposal_field_id = disposal_field.get(i).optString("id");
                            mGridview_IDList.add(disposal_field_id);
                        }
                        //消纳场
                        mEpGridviewContent.setAdapter(new MyGridViewAdapter(EnterpriseProject.this));

                        // Freights are parsed in field order. The first non-integer value stops
                        // the callback before the price and distance are written.
                        mField_freight = new ArrayList<>();
                        for (int i = 0; i < disposal_field.size(); i++) {
                            freight = disposal_field.get(i).optString("freight");
                            // A freight value that is not an integer (for example "12.5" or an
                            // empty string) throws NumberFormatException, which the error consumer
                            // reports.
                            mField_freight.add(Integer.valueOf(freight));
                        }

                        mTransport_distance = new ArrayList<>();
                        for (int i = 0; i < disposal_field.size(); i++) {
                            transport_distance = disposal_field.get(i).optString("transport_distance");
                            // Distances follow the same rule as freights: they must be integer
                            // strings, or the callback stops at this point.
                            mTransport_distance.add(Integer.valueOf(transport_distance));
                        }

                        // The array starts empty and is filled only on API 24 and above, where
                        // streams exist. On older devices the price and distance therefore stay
                        // blank after being cleared below.
                        int[] freights = {};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Each boxed Integer is unboxed into a plain int array for the min and
                            // max scan.
                            freights = mField_freight.stream().mapToInt(Integer::valueOf).toArray();
                        }

                        // Scans for the lowest and highest freight, seeded with the first entry
                        // (0 when there is none). For freights [30, 50, 40] it gives min 30 and
                        // max 50, shown as "30-50元"; no fields clear the price and distance.
                        int max = freights.length > 0 ? freights[0] : 0, min = max;
                        // Both views are cleared before the scan, so a reload that returns no
                        // fields leaves them empty instead of showing stale values.
                        mTvEpPrice.setText("");
                        mTvEpDistance.setText("");
                        for (int i = 0; i < freights.length; i++) {
                            if (freights[i] > max) {
                                max = freights[i];
                            }
                            if (freights[i] < min) {
                                min = freights[i];
                            }
                        }

                        // A range is shown only with two or more freights. With exactly one, the
                        // loop below writes it on its own, such as "30元". With none, neither
                        // branch writes anything.
                        if (freights.length > 1) {
                            mTvEpPrice.setText(min + "-" + max + "元");
                        } else {
                            // This loop runs at most once here, because this branch covers only
                            // zero or one freight.
                            for (int i = 0; i < freights.length; i++) {
                                mTvEpPrice.setText(freights[i] + "元");
                            }
                        }

                        int[] distances = {};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            distances = mTransport_distance.stream().mapToInt(Integer::valueOf).toArray();
                        }

                        // The distance range uses the same scan as the freights. For example, [5,
                        // 12, 8] gives min 5 and max 12, shown as "5-12公里".
                        int maxDistance = distances.length > 0 ? distances[0] : 0, minDistance = maxDistance;
                        for (int i = 0; i < distances.length; i++) {
                            if (distances[i] < minDistance) {
                                minDistance = distances[i];
                            }
                            if (distances[i] > maxDistance) {
                                maxDistance = distances[i];
                            }
                        }

                        if (distances.length > 1) {
                            mTvEpDistance.setText(minDistance + "-" + maxDistance + "公里");
                        } else {
                            for (int i = 0; i < distances.length; i++) {
                                mTvEpDistance.setText(distances[i] + "公里");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // In RxJava 2, both network errors and exceptions thrown inside the
                        // success consumer end up here, so parse failures also show the load
                        // failure toast.
                        Toast.makeText(EnterpriseProject.this, "加载失败", Toast.LENGTH_LONG).show();
                    }
                });

    }

    //获取管理员
    private void initAdmin(){
        // Loads the admins of the project by earthwork_id. This runs again after each admin add or
        // delete to refresh the grid.
        API.earthwork_admin_list(token,earthwork_id)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Unlike the details reply, the "data" member here is read directly as a
                        // JSON array.
                        dataMobile = JsonData.create(s).optJson("data").toArrayList();
                        mGridviewListMobile = new ArrayList<>();
                        for (int i = 0; i < dataMobile.size(); i++) {
                            mobiles = dataMobile.get(i).optString("mobile");
                            mGridviewListMobile.add(mobiles);
                        }
                        // Set before the adapter is made, so MyGridViewAdapterMobile reports one
                        // cell per mobile.
                        mGvMobileSizi = mGridviewListMobile.size();

                        mGridviewAdmin.setAdapter(new MyGridViewAdapterMobile(EnterpriseProject.this));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failure is only printed, so the admin grid keeps its previous adapter
                        // and contents.
                        System.out.println("EnterpriseProject-initAdmin----------------------> 请求失败 ");
                    }
                });

    }

    //显示所拉物料
    private void cargoType() {
        // Loads the cargo types currently attached to this project. This runs again after the
        // cargo choice dialog saves a selection.
        API.cargoType(token, hash)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        data_name = JsonData
                                .create(s)
                                .optJson("data")
                                .toArrayList();

                        // Names and ids are collected in the same order, so index i refers to one
                        // cargo type in both lists.
                        mGridviewListMaterial = new ArrayList<>();
                        for (int i = 0; i < data_name.size(); i++) {
                            name = data_name.get(i).optString("name");
                            mGridviewListMaterial.add(name);
                        }
                        mGridviewListMaterialID= new ArrayList<>();
                        for (int i = 0; i < data_name.size(); i++) {
                            id = data_name.get(i).optString("id");
                            mGridviewListMaterialID.add(id);
                        }
                        mGvSizi2=mGridviewListMaterial.size();
                        // The adapter reads mGridviewListMaterial and mGvSizi2, which were both
                        // assigned just above.
                        mEpGridviewMaterial.setAdapter(new MyGridViewAdapter2(EnterpriseProject.this));
                    }
                }, new Consumer<Throwable>() {
                    // Failures are ignored, so the material grid keeps whatever it showed before.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }
    //请求所拉物料数据
    private void initAddCargoTypeData() {

        // Requests the full catalogue of the "cargo_type" category. It fills only list_name and
        // list_id, which supply the options of the cargo choice dialog; no grid is set here.
        API.earthwork_type(token, "cargo_type")
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        typeData = JsonData
                                .create(s)
                                .optJson("data")
                                .toArrayList();
                        // list_name is assigned before list_id, and the cargo dialog checks only
                        // list_name before reading both.
                        list_name = new ArrayList<>();
                        for (int i = 0; i < typeData.size(); i++) {
                            type_name = typeData.get(i).optString("name");
                            list_name.add(type_name);
                        }
                        // The ids follow the catalogue order, so list_id.get(i) belongs to
                        // list_name.get(i).
                        list_id = new ArrayList<>();
                        for (int i = 0; i < typeData.size(); i++) {
                            type_id = typeData.get(i).optString("id");
                            list_id.add(type_id);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Failures are ignored, so list_name stays null and the cargo dialog returns
                    // without opening.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 消纳场名称适配器
     */
    class MyGridViewAdapter extends BaseAdapter {

        /**
         * As an inner class, the adapter reads the activity's current mGvSizi and
         * mGridviewFieldNameList on each call rather than a copy taken when it was built.
         */
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        class ViewHolder {
            public TextView textView;
        }

        public MyGridViewAdapter(Context mContext) {
            this.mContext = mContext;
            // from is static, so calling it through the field that is not yet assigned simply
            // returns LayoutInflater.from(context).
            this.mLayoutInflater = mLayoutInflater.from(this.mContext);
        }


        @Override
        public int getCount() {
            // Both branches yield mGvSizi, so the grid shows one cell per disposal field name, and
            // none when the count is 0.
            if (mGvSizi != 0) {
                return mGvSizi;
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (mGvSizi != 0) {
                return mGvSizi;
            }
            return i;
        }

        @Override
        public long getItemId(int i) {
            if (mGvSizi != 0) {
                return mGvSizi;
            }
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A cell layout is inflated only when no recycled view is offered. The holder stored
            // in the tag lets later reuses skip findViewById.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.layout_gridview_item, null);
                holder = new ViewHolder();
                holder.textView = view.findViewById(R.id.title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // position is always below the list size, because getCount returns that size.
            holder.textView.setText(mGridviewFieldNameList.get(position));
            return view;
        }

    }

    /**
     * 管理员手机号适配器
     */
    class MyGridViewAdapterMobile extends BaseAdapter {

        /**
         * Same structure as the field name adapter, but reading mGvMobileSizi and
         * mGridviewListMobile.
         */
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        class ViewHolder {
            public TextView textView3;
        }

        public MyGridViewAdapterMobile(Context mContext) {
            this.mContext = mContext;
            this.mLayoutInflater = mLayoutInflater.from(this.mContext);
        }


        @Override
        public int getCount() {
            // One cell per admin mobile; 0 before any admin reply has arrived.
            if (mGvMobileSizi != 0) {
                return mGvMobileSizi;
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (mGvMobileSizi != 0) {
                return mGvMobileSizi;
            }
            return i;
        }

        @Override
        public long getItemId(int i) {
            if (mGvMobileSizi != 0) {
                return mGvMobileSizi;
            }
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Uses the same grid cell layout and view recycling as the other two adapters.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.layout_gridview_item, null);
                holder = new ViewHolder();
                holder.textView3 = view.findViewById(R.id.title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Shows the raw mobile string from the admin reply.
            holder.textView3.setText(mGridviewListMobile.get(position));
            return view;
        }
    }

    /**
     * 所拉物料适配器
     */
    class MyGridViewAdapter2 extends BaseAdapter {

        /**
         * Same structure again, reading mGvSizi2 and mGridviewListMaterial for the project's cargo
         * types.
         */
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        class ViewHolder {
            public TextView textView2;
        }

        public MyGridViewAdapter2(Context mContext) {
            this.mContext = mContext;
            this.mLayoutInflater = mLayoutInflater.from(this.mContext);
        }


        @Override
        public int getCount() {
            // One cell per cargo type attached to the project.
            if (mGvSizi2 != 0) {
                return mGvSizi2;
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (mGvSizi2 != 0) {
                return mGvSizi2;
            }
            return i;
        }

        @Override
        public long getItemId(int i) {
            if (mGvSizi2 != 0) {
                return mGvSizi2;
            }
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.layout_gridview_item, null);
                holder = new ViewHolder();
                holder.textView2 = view.findViewById(R.id.title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // position indexes mGridviewListMaterial, whose size getCount reports.
            holder.textView2.setText(mGridviewListMaterial.get(position));
            return view;
        }
    }

    /**
     * 跳转手机拨号盘
     */
    private void callphone(String tel) {
        // Both null (details not loaded yet) and an empty number stop here with a toast, and no
        // intent is sent.
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(EnterpriseProject.this, "获取号码失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, and no call permission is needed.
        intent.setAction(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        startActivity(intent);
    }

    //编辑所拉物料;
    private void setmIvEpEditor() {
        // List.toString gives "[a, b]". With the brackets turned into spaces and split on ",",
        // ["沙土","石头"] becomes [" 沙土", " 石头 "] and ids ["3","7"] become [" 3", " 7 "]. Names and
        // ids line up by index, so a comma inside a name would split it into two options and shift
        // every later name against its id. The dialog does not open before the options have loaded.
        if (list_name == null) return;
        name_itmes = list_name.toString().replace("[", " ").replace("]", " ").split(",");
        // The catalogue ids are split the same way as the names, so id_itmes[i] is the id of
        // option name_itmes[i].
        id_itmes = list_id.toString().replace("[", " ").replace("]", " ").split(",");
        // One checked state per option, all unchecked at start. The dialog and both loops below
        // index this array by option position.
        final boolean[] flags = new boolean[name_itmes.length];

        AlertDialog.Builder builder = new AlertDialog.Builder(EnterpriseProject.this);
        builder.setTitle("请选择");
        // Each tap writes the new checked state into flags at the tapped index, which the confirm
        // handler reads afterwards.
        builder.setMultiChoiceItems(name_itmes, flags, (dialog, which, isChecked) -> flags[which] = isChecked);
        // On confirm, the checked indexes are collected from flags and the chosen ids are sent to
        // the server for this project.
        builder.setPositiveButton("确定", (dialog, which) -> {
            StringBuffer name = new StringBuffer();
            for (int i = 0; i < name_itmes.length; i++) {
                if (flags[i]) {
                    name.append(name_itmes[i] + " ");
                }
            }
            // Each checked id is appended with a trailing comma and keeps the padding from the
            // split. Checking " 3" and " 7 " gives " 3, 7 ,", and checking nothing sends an empty
            // string.
            StringBuffer cargo_type_id = new StringBuffer();
            for (int i = 0; i < id_itmes.length; i++) {
                if (flags[i]) {
                    cargo_type_id.append(id_itmes[i] + ",");
                }
            }
               String id=cargo_type_id.toString();
            // Replaces the project's cargo types, using hash to pick the project.
            API.earthwork_edit(token, hash,id)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {

                        }
                    })
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // Shows whatever the server put in "data", then reloads cargoType so
                            // the material grid shows the saved choice.
                            Toast.makeText(EnterpriseProject.this, JsonData.create(s).optString("data"), Toast.LENGTH_LONG).show();
                            cargoType();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            System.out.println("所拉物料修改--发布失败------------->  ");
                        }
                    });


        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens a two-item menu; each item leads to the add or the delete flow for disposal fields.
     */
    private void setmEpIvEditorContent() {
        /**
         * 消纳场增加、删除
         */
        final String[] items = {"添加消纳场", "删除消纳场"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(EnterpriseProject.this);
        listDialog.setTitle("消纳场");
        // which is the tapped index into items.
        listDialog.setItems(items, (dialog, which) -> {
            //添加消纳场
            if (items[which] == "添加消纳场") {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterpriseProject.this);
                // Custom layout holding the inputs for name, distance, freight, address, manager
                // and phone, plus separate cancel and confirm buttons.
                View mView = LayoutInflater.from(EnterpriseProject.this).inflate(R.layout.dialog_choosepage, null);

                TextView mTvCancel = mView.findViewById(R.id.my_dialog_btn_cancel);
                TextView mTvSure = mView.findViewById(R.id.my_dialog_btn_sure);
                EditText mETAddFieldname = mView.findViewById(R.id.my_dialog_et_add_field_name);
                EditText mETTransport_distance = mView.findViewById(R.id.my_dialog_et_transport_distance);
                EditText mETAddFreight = mView.findViewById(R.id.my_dialog_et_freight);
                EditText mETAddr = mView.findViewById(R.id.my_dialog_et__addr);
                EditText mEtManager = mView.findViewById(R.id.my_dialog_et_manager);
                EditText mETDialogTel = mView.findViewById(R.id.my_dialog_et_phone);
                final Dialog dialog1 = builder.create();
                dialog1.show();
                // The content is replaced after show, because AlertDialog installs its own layout
                // while showing; setting the view afterwards puts the custom layout in its place.
                dialog1.getWindow().setContentView(mView);
                // AlertDialog sets this flag when it has no text input of its own, which keeps the
                // soft keyboard away. Clearing it lets the EditTexts open the keyboard.
                dialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mTvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                    }
                });
                mTvSure.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onClick(View view) {
                        // Name, distance and freight are required and are checked in that order,
                        // each with its own toast; the dialog stays open on any failed check. The
                        // name is not trimmed, so whitespace alone passes.
                        field_name = mETAddFieldname.getText().toString();
                        if (field_name.isEmpty()) {
                            Toast.makeText(EnterpriseProject.this, "请填写消纳场名称", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The price is always sent as "0"; the user enters only the freight.
                        field_price = "0";
                        transport_distance = mETTransport_distance.getText().toString();
                        if (transport_distance.isEmpty()) {
                            Toast.makeText(EnterpriseProject.this, "请填写运输距离", Toast.LENGTH_LONG).show();
                            return;
                        }
                        freight = mETAddFreight.getText().toString();
                        if (freight.isEmpty()) {
                            Toast.makeText(EnterpriseProject.this, "请填写运费", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Address, manager and phone are optional and are trimmed, so blank input
                        // is sent as an empty string.
                        addr = mETAddr.getText().toString().trim();
                        manager = mEtManager.getText().toString().trim();
                        dialogtel = mETDialogTel.getText().toString().trim();

                        // Creates the field under earthwork_id. Distance and freight are sent as
                        // typed, and initData later has to parse them as integers.
                        API.disposal_field_create(token, earthwork_id, field_name, field_price, transport_distance, freight,addr,manager,dialogtel)
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {

                                    }
                                })
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) throws Exception {
                                        JsonData data = JsonData.create(s);

                                        String message = data.optString("message");
                                        String data1 = data.optString("data");
                                        // A reply counts as success only when both values match;
                                        // any other reply shows no toast and skips the reload.
                                        if (message.equals("success") && data1.equals("发布成功")) {
                                            System.out.println("AddSiteThree-----------------------> 发布成功 ");
                                            Toast.makeText(EnterpriseProject.this, "添加成功", Toast.LENGTH_LONG).show();
                                            // Reloading the details rebuilds the field grid, the
                                            // price range and the distance range to include the
                                            // new field.
                                            initData();
                                        }

                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        System.out.println("AddSiteThree-----------------------> 发布失败 ");
                                        Toast.makeText(EnterpriseProject.this, "添加失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                        // The dialog closes as soon as the request is sent, before the reply
                        // arrives; the result is reported by toast.
                        dialog1.dismiss();
                    }
                });
            }

            //删除消纳场
            if (items[which] == "删除消纳场") {
                // Until project details have loaded, there are no fields to offer, so the menu
                // choice does nothing.
                if (mGridviewFieldNameList == null) return;
                // Field names and ids are split the same way, so tapping option i deletes the id
                // at index i. The ids keep their padding spaces, for example " 7 ".
                name_itmes_ = mGridviewFieldNameList.toString().replace("[", " ").replace("]", " ").split(",");
                id_itmes_ = mGridview_IDList.toString().replace("[", " ").replace("]", " ").split(",");

                AlertDialog.Builder builder = new AlertDialog.Builder(EnterpriseProject.this);
                // A tap deletes the chosen field immediately, with no second confirmation.
                builder.setIcon(R.mipmap.delete).setTitle("点击删除消纳场").setItems(name_itmes_, (di, i) -> {

                    API.disposal_field_del(token, id_itmes_[i])
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {

                                }
                            })
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {

                                    JsonData data = JsonData.create(s);
                                    int code = data.optInt("code");
                                    String message = data.optString("message");
                                    String msg = data.optString("data");

                                    // Any one of the three signals counts as success. This is
                                    // looser than the add flow, which needs both the message and
                                    // the data text.
                                    if (code == 200000 || message.equals("success") || msg.equals("删除成功")) {
                                        Toast.makeText(EnterpriseProject.this, "删除成功", Toast.LENGTH_LONG).show();
                                        // Reloading the details drops the deleted field from the
                                        // grid and from the price and distance ranges.
                                        initData();
                                    }

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Toast.makeText(EnterpriseProject.this, "删除失败", Toast.LENGTH_LONG).show();
                                    System.out.println("删除消纳场失败");
                                }
                            });
                });
                AlertDialog deleteDialog = builder.create();
                deleteDialog.show();
            }
        });
        listDialog.show();
    }

    //管理员增加和删除
    private void setmIvAdminEditor() {
        /**
         * 管理员增加、删除
         */
        final String[] items = {"添加管理员", "删除管理员"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(EnterpriseProject.this);
        listDialog.setTitle("管理员");
        // Works like the disposal field menu: item 0 adds an admin by mobile and item 1 deletes
        // one.
        listDialog.setItems(items, (dialog, which) -> {
            //添加管理员
            if (items[which] == "添加管理员") {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterpriseProject.this);
                // Custom layout with a single mobile input and its own cancel and confirm buttons.
                View mView = LayoutInflater.from(EnterpriseProject.this).inflate(R.layout.dialog_add_pro_admin, null);

                TextView mTvCancel = mView.findViewById(R.id.my_dialog_btn_pro_cancel);
                TextView mTvSure = mView.findViewById(R.id.my_dialog_btn_pro_sure);
                EditText mETAddMobile = mView.findViewById(R.id.my_dialog_et_add_mobile);
                final Dialog dialog1 = builder.create();
                dialog1.show();
                // The custom view is set after show for the same reason as in the add-field
                // dialog, and the keyboard flag is cleared so the mobile field can be typed into.
                dialog1.getWindow().setContentView(mView);
                dialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mTvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                    }
                });
                mTvSure.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onClick(View view) {
                        // Only emptiness is checked; the mobile is sent untrimmed as typed.
                        mobile = mETAddMobile.getText().toString();
                        if (mobile.isEmpty()) {
                            Toast.makeText(EnterpriseProject.this, "请输入管理员手机号码", Toast.LENGTH_LONG).show();
                            return;
                        }
                        API.earthwork_admin_save(token,mobile,earthwork_id)
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {

                                    }
                                })
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) throws Exception {
                                        System.out.println("添加管理员-----------------------> 结果= "+s);
                                        JsonData data = JsonData.create(s);
                                        // The add reply nests its result: "data" is parsed again,
                                        // and success needs message "success" together with the
                                        // nested msg "添加成功".
                                        JsonData dataJson = JsonData.create(data.optString("data"));

                                        String message = data.optString("message");
                                        String data1 = dataJson.optString("msg");
                                        if (message.equals("success") && data1.equals("添加成功")) {
                                            Toast.makeText(EnterpriseProject.this, "添加成功", Toast.LENGTH_LONG).show();
                                            // Reloads the admin list so the new mobile appears in
                                            // the grid.
                                            initAdmin();
                                        }

                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        System.out.println("AddSiteThree-----------------------> 发布失败 ");
                                        Toast.makeText(EnterpriseProject.this, "添加失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                        // Closes right after the request is sent, just like the add-field dialog.
                        dialog1.dismiss();
                    }
                });
            }

            //删除管理员
            if (items[which] == "删除管理员") {
                // No admin list loaded yet means nothing to offer, so the choice does nothing.
                if (mGridviewListMobile == null) return;
                // The admin list is turned into options with the same toString split, so each
                // entry carries leading or trailing spaces.
                mobile_items_ = mGridviewListMobile.toString().replace("[", " ").replace("]", " ").split(",");

                AlertDialog.Builder builder = new AlertDialog.Builder(EnterpriseProject.this);
                builder.setIcon(R.mipmap.delete).setTitle("点击删除管理员").setItems(mobile_items_, (di, i) -> {
                    // RxHttp debug logging is on only in a debuggable app, and the setting holds
                    // for later requests anywhere in the app.
                    RxHttp.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                    // Trimming strips the padding added by the split, so the mobile sent matches
                    // the one in the list.
                    API.earthwork_admin_del(token,mobile_items_[i].trim())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {

                                }
                            })
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    JsonData data = JsonData.create(s);
                                    System.out.println("删除管理员结果----------------> s ="+s);
                                    int code = data.optInt("code");
                                    String message = data.optString("message");
                                    String msg = data.optString("data");

                                    // Success uses the same three-way test as field deletion, and
                                    // a success reloads the admin grid.
                                    if (code == 200000 || message.equals("success") || msg.equals("删除成功")) {
                                        Toast.makeText(EnterpriseProject.this, "删除成功", Toast.LENGTH_LONG).show();
                                        initAdmin();
                                    }

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Toast.makeText(EnterpriseProject.this, "删除失败", Toast.LENGTH_LONG).show();
                                    System.out.println("删除管理员失败");
                                }
                            });
                });

                AlertDialog deleteDialog = builder.create();
                deleteDialog.show();
            }

        });
        listDialog.show();
    }

    //追加报酬（功能开发中）
    private void setmTvEpAddMoney() {
        // The reward button only shows a notice; no request is made.
        Toast.makeText(EnterpriseProject.this,"该功能正在开发当中哦...",Toast.LENGTH_LONG).show();
    }

    /**
     * 跳转到企业查看报名申请人
     */
    private void setmTvEpToViewSignUp() {
        // Both values come from the last details load and are null if that load has not finished.
        Intent intent_enterprisesendmsg = new Intent(EnterpriseProject.this, CheckApplicants.class);
        intent_enterprisesendmsg.putExtra("datahash", datahash);
        intent_enterprisesendmsg.putExtra("earthwork_name", earthwork_name);
        startActivity(intent_enterprisesendmsg);
    }

    /**
     * 跳转到企业发送界面
     */
    private void setmTvEpToViewSend() {
        // earthwork_id comes straight from the launching intent, so this works before any request
        // completes.
        Intent intent = new Intent(EnterpriseProject.this, SendSingleActivity.class);
        intent.putExtra("earthwork_id", earthwork_id);
        startActivity(intent);
    }

    /**
     * 删除工地
     */
    private void setmTvEpDelProject() {
        // Confirmation dialog; only the positive button makes any request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除工地");
        builder.setIcon(R.mipmap.delete);
        builder.setMessage("确定删除该工地吗?删除后无法恢复!");
        // Confirming sends two requests at once: earthwork_del by hash for the project, and
        // del_by_earthwork_id for its disposal fields. Neither waits for the other, and each
        // reports its own result by toast.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //删除工地
                API.earthwork_del(token, hash)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {

                            }
                        })
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                JsonData data = JsonData.create(s);

                                int code = data.optInt("code");
                                String message = data.optString("message");
                                String data1 = data.optString("data");

                                // Any one of the three signals counts as success, and only then is
                                // Home opened. No finish call is made here.
                                if (code == 200000 || message.equals("success") || data1.equals("删除成功")) {
                                    Toast.makeText(EnterpriseProject.this, "删除工地成功", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(EnterpriseProject.this, Home.class);
                                    startActivity(intent);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Toast.makeText(EnterpriseProject.this, "删除工地失败", Toast.LENGTH_LONG).show();
                            }
                        });
                //删除消纳场

                API.del_by_earthwork_id(token, earthwork_id)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {

                            }
                        })
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                JsonData data = JsonData.create(s);

                                int code = data.optInt("code");
                                String message = data.optString("message");
                                String msg = data.optString("data");

                                // The field removal result is only shown by toast; navigation
                                // depends on the project request alone.
                                if (code == 200000 || message.equals("success") || msg.equals("删除成功")) {
                                    Toast.makeText(EnterpriseProject.this, "删除消纳场成功", Toast.LENGTH_LONG).show();


                                }

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Toast.makeText(EnterpriseProject.this, "删除消纳场失败", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
        // Cancel does nothing extra; AlertDialog buttons dismiss the dialog on their own.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The UltimateBar hint bar is applied again each time the window regains focus, for
        // example after one of this screen's dialogs closes.
        if (hasFocus) {
            UltimateBar ultimateBar = new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }

}
