/*
 * Lets an admin send a work order to a truck for one project. The project's name, id and hash
 * arrive from MyProject. init loads the project's disposal fields into three lists that share an
 * index and shows their names in a grid. A grid tap puts the field name in mTvField and the field
 * id in mTvField2. The search button looks up a plate and keeps the first match's plate and user
 * id. The send button checks the typed plate, the match and the chosen field, then creates the
 * order with those values and the note. Two more buttons open the order and applicant screens for
 * the same project.
 */
package com.velretor.www.tufangyun.activity.auxiliary_administrator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.activity.enterprise.CheckApplicants;
import com.velretor.www.tufangyun.activity.enterprise.SendSingleActivity;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.MyGridView;
import com.velretor.www.tufangyun.utils.titlebar.MyTitleBarBack;

import java.util.ArrayList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

public class SeekCar extends AppCompatActivity implements View.OnClickListener {

    private TextView mTvTheCarNumberSite;
    private EditText mEtSeek;
    private TextView mTvCarNumber;
    private TextView mTvField;
    private TextView mTvField2;
    private TextView mTvUserId;
    private MyGridView mGridView;
    private Button mBtnSeek;
    private Button mBtnSend;
    private Button mBtnToView;
    private EditText mEtSeekCarNote;
    private Button mBtnToViewUser;
    private MyTitleBarBack myTitleBarBack;
    private String token;
    private String earth_work_name;
    /**
     * The plate text the user typed at the last search press. It is stored even when the search is
     * refused for being too short.
     */
    private String car_number;
    private ArrayList<JsonData> disposal_field;
    private List<String> mGridviewID;
    private List<String> mGridview_field_name;
    private List<String> mGridview_field_price;
    private int mFieldCount;
    /**
     * The plate from the first match of the last search, or null after a failed search.
     * setmBtnSend refuses to send while it is empty.
     */
    private String car_numberuser;
    private String earthwork_id;
    private String hash;
    /**
     * The matched truck's user id from the last successful search, passed as the order's
     * recipient.
     */
    private String user_id;
    private int code;
    private String remark;
    private String id;
    private String field_name;
    private String field_price;
    private String field_id;
    private String fieldId;
    private String transport_distance;
    private List<String> field_id2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_seek_car);
        init();
    }

    @SuppressLint("CheckResult")
    private void init() {

        //从SharedPreferences获取存的值
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // This is the same stored token MyProject uses, with an empty default.
        token = sp.getString("auth_token", "");

        // These extra keys match the ones MyProject.myAdapter puts in. The hash identifies the
        // project in every request below.
        Intent intent = getIntent();
        earth_work_name = intent.getStringExtra("earth_work_name");
        earthwork_id = intent.getStringExtra("id");
        hash = intent.getStringExtra("hash");

        System.out.println("SeekCar--------------------> hash =" + hash);


        mTvTheCarNumberSite = findViewById(R.id.tv_the_current_site);
        mTvTheCarNumberSite.setText(earth_work_name);

        mEtSeek = findViewById(R.id.sc_et_seek);

        mTvCarNumber = findViewById(R.id.sc_tv_car_number);

        mTvField = findViewById(R.id.sc_tv_field);
        mTvField2 = findViewById(R.id.sc_tv_field2);
        mGridView = findViewById(R.id.sc_gridview);
        // The first adapter sees mFieldCount 0, so the grid starts empty. It is replaced once the
        // details load.
        mGridView.setAdapter(new MyGridViewAdapter(this));
        mEtSeekCarNote = findViewById(R.id.et_seek_car_note);

        mBtnSeek = findViewById(R.id.sc_btn_seek);
        mBtnSend = findViewById(R.id.sc_btn_send);
        mBtnToView = findViewById(R.id.sc_btn_toview);
        mBtnToViewUser = findViewById(R.id.sc_btn_toview_user);

        mBtnSeek.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnToView.setOnClickListener(this);
        mBtnToViewUser.setOnClickListener(this);

        // 获取项目详情中的消纳场信息
        API.projectDetails(token, hash)
                .doOnSubscribe(disposable -> {

                })
                .subscribe(s -> {
                    System.out.println("SeekCar-projectDetails--------------> s =" + s);

                    // The "data" field holds JSON as a string, so it is read as a string and
                    // parsed a second time before "disposal_field" is taken out as a list.
                    disposal_field = JsonData.create(JsonData.create(s).optString("data")).optJson("disposal_field").toArrayList();

                    // The id, name and price lists are filled in the same order from
                    // disposal_field, so index i in each describes field i.
                    mGridviewID = new ArrayList<>();
                    for (int i = 0; i < disposal_field.size(); i++) {

                        id = disposal_field.get(i).optString("id");
                        mGridviewID.add(id);
                    }

                    mGridview_field_name = new ArrayList<>();
                    for (int i = 0; i < disposal_field.size(); i++) {

                        field_name = disposal_field.get(i).optString("field_name");
                        mGridview_field_name.add(field_name);
                    }

                    mGridview_field_price = new ArrayList<>();
                    for (int i = 0; i < disposal_field.size(); i++) {

                        field_price = disposal_field.get(i).optString("field_price");
                        mGridview_field_price.add(field_price);
                    }
                    // The count must be set before the new adapter is attached, because getCount
                    // reads mFieldCount.
                    mFieldCount = mGridviewID.size();
                    mGridView.setAdapter(new MyGridViewAdapter(this));

                    // The tap listener is only set here, so grid taps do nothing until the details
                    // load. mTvField2 holds the chosen id as text, and setmBtnSend reads it back
                    // from there.
                    mGridView.setOnItemClickListener((parent, view, position, id) -> {

                        mTvField.setText(mGridview_field_name.get(position));
                        mTvField2.setText(mGridviewID.get(position));

                    });

                }, e -> Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onClick(View view) {
        // Each button id routes to its own handler. A view id not listed here is ignored.
        switch (view.getId()) {
            case R.id.sc_btn_seek:
                setmBtnSeek();
                break;
            case R.id.sc_btn_send:
                setmBtnSend();
                break;
            case R.id.sc_btn_toview:
                setmBtnToView();
                break;
            case R.id.sc_btn_toview_user:
                setmBtnToViewUser();
                break;
        }

    }

    private void setmBtnToView() {
        // Opens SendSingleActivity for this project using the earthwork id from MyProject.
        startActivity(new Intent(SeekCar.this, SendSingleActivity.class).putExtra("earthwork_id", earthwork_id));
    }

    private void setmBtnToViewUser() {
        Intent intent = new Intent(SeekCar.this, CheckApplicants.class);
        // The same project hash is passed on under the key "datahash", with the project name.
        intent.putExtra("datahash", hash);
        intent.putExtra("earthwork_name",earth_work_name);
        startActivity(intent);
    }

    // 查询车牌号
    @SuppressLint("CheckResult")
    private void setmBtnSeek() {

        // Assigned before the length check. A refused two-letter search still counts as typed text
        // in setmBtnSend's first check.
        car_number = mEtSeek.getText().toString().trim();
        // Example: "AB" (2 characters) is refused with a toast. "AB1" is sent to the search.
        if (car_number.length() < 3) {
            Toast.makeText(this, "车牌输入不能小于3位数", Toast.LENGTH_SHORT).show();
            return;
        }

        API.seekCarNumber(token, hash, car_number)
                .doOnSubscribe(disposable -> {

                })
                .subscribe(s -> {
                    System.out.println("SeekCar--seekCarNumber--------------- > s =" + s);

                    // As with the project details, "data" arrives as a JSON string and is parsed
                    // again.
                    JsonData data = JsonData.create(JsonData.create(s).optString("data"));

                    List list = new ArrayList();
                    // Copies each match into a plain list. toArrayList is called once per element,
                    // for a total of data.length() calls.
                    for (int i = 0; i < data.length(); i++) {
                        list.add(data.toArrayList().get(i));
                    }

                    // Only the first match is used. An empty result makes get(0) throw, so a match
                    // is required here.
                    JsonData match = (JsonData) list.get(0);
                    car_numberuser = match.optString("car_number");
                    user_id = match.optString("user_id");

                    mTvCarNumber.setText(car_numberuser);

                }, e -> {
                    // Shows the not-found message at text size 20. The user id text is cleared
                    // only if that view has been set. A truck found by an earlier search is
                    // forgotten, so a send is refused until a search finds one again.
                    car_numberuser = null;
                    mTvCarNumber.setText("没有搜索到相关车牌号码");
                    mTvCarNumber.setTextSize(20);
                    if (mTvUserId != null) {
                        mTvUserId.setText("");
                    }
                    e.printStackTrace();
                    System.out.println("--------->thread:" + Thread.currentThread().getName());

                });

    }

    // 点击发送按钮
    @SuppressLint("CheckResult")
    private void setmBtnSend() {

        // Checks only that something was typed at a search. Whether that search found a truck is
        // checked next.
        if (TextUtils.isEmpty(car_number)) {
            Toast.makeText(this, "请输入车牌", Toast.LENGTH_SHORT).show();
            return;
        }
        System.out.println("car_number--------------- = > " + car_numberuser);

        // This is null after a failed search, because the error handler clears it. The previous
        // match cannot be sent after a miss.
        if (TextUtils.isEmpty(car_numberuser)) {
            Toast.makeText(this, "车牌号码有误", Toast.LENGTH_SHORT).show();
            return;
        }

        // The field id is read from mTvField2's text, which only a grid tap sets in this class.
        // Empty text means no field was chosen.
        field_id = mTvField2.getText().toString();
        if (TextUtils.isEmpty(field_id)) {
            Toast.makeText(this, "请选择消纳场", Toast.LENGTH_SHORT).show();
            return;
        }

        remark = mEtSeekCarNote.getText().toString().trim();
        // The order is created with the token, project hash, an empty string, the chosen field id,
        // the trimmed note and the matched user id.
        System.out.println("-------------------备注-------------------备注   ---> = " + remark);

        // 为搜索到的车辆派单
        API.work_order_create(token, hash, "", field_id, remark, user_id)
                .subscribe(s -> {
                    // A code of 200000 shows the success message. Any other code shows the
                    // response's "data" text. A request error is only printed.
                    JsonData result = JsonData.create(s);
                    Toast.makeText(this, result.optInt("code") == 200000 ? "派单成功" : result.optString("data"), Toast.LENGTH_LONG).show();
                }, Throwable::printStackTrace);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // As in MyProject, the bar setting is applied again each time the window gains focus.
            UltimateBar ultimateBar = new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }

    /**
     * Shows the disposal field names. The item count follows mFieldCount, so a new adapter has to
     * be attached after the count changes.
     */
    class MyGridViewAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;


        public MyGridViewAdapter(Context mContext) {
            this.mContext = mContext;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Both branches return mFieldCount. An empty or unloaded list gives 0 items.
            if (mFieldCount != 0) {
                return mFieldCount;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (mFieldCount != 0) {
                return mFieldCount;
            } else {
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            if (mFieldCount != 0) {
                return mFieldCount;
            } else {
                return position;
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled view reuses the TextView stored in its tag. Only a new view is inflated
            // and given a ViewHolder.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_gridview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The position ranges from 0 to mFieldCount - 1, which is within mGridview_field_name
            // because both come from the same disposal_field list.
            viewHolder.textView.setText(mGridview_field_name.get(position));

            return convertView;
        }

        class ViewHolder {
            public TextView textView;
        }
    }
}
