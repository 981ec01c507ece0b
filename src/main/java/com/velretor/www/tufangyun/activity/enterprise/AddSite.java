/*
 * Collects the details of a new earthwork site on one form and hands them to the AddSiteTwo
 * screen. On creation it reads the saved auth token and starts three lookups through
 * API.earthwork_type: cargo types, transport modes and settlement methods. Each lookup fills its
 * own pair of parallel name and id lists. Tapping a row opens a dialog built from those lists; the
 * chosen names go into the visible text views and the matching ids into companion views whose
 * names end in 2. Two date pickers fill the start and end dates, and the launch view checks the
 * required fields in order before passing them on as Intent extras.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.util.Calendar;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.Loading;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * Handles its own clicks: init registers this activity as the listener of every clickable row,
 * icon and the launch view, and onClick routes by view id.
 */
public class AddSite extends AppCompatActivity implements View.OnClickListener {

    private EditText mEtAddEarthworkName,mEtAddAddress,mEtAddContactName,mEtAddTel,mEtAddDescrpition
            ,mEtAddWorkTime,mEtAddSoilNumber,mEtAddCarNumber,mEtAddPrice;
    private RelativeLayout mRlAddCargoType,mRlAddTransportMode,mRLAddSettlementMethod;
    private TextView mTvAddCargoType,mTvAddStartAt,mTvAddEndAt,mTvAddTransportMode,mTvAddSettlementMethod
            ,mTvAddLauchSite,mTvAddCargoType2,mTvAddTransportMode2,mTvAddSettlementMethod2;
    private ImageView iv_titlebar_back,mIVAddStartAt,mIvAddEndAt;
    private Loading loading;
    /**
     * Most of these strings are scratch space: launch validation copies the form values here, and
     * the *_name and *_id fields hold only the last item seen by the parsing loops.
     */
    private String token,earthwork_name,cargo_type,address,contact_name,tel,descrpition,type_name,type_id,work_time,start_at,end_at,car_number,transport_mode
            ,price,head_img,gallery_img_1,gallery_img_2,gallery_img_3,settlement_method,soil_number
            ,TransportMode_id,TransportMode_name,SettlementMethod_id,SettlementMethod_name
            ;
    /**
     * Each name list and its id list are built from the same JSON elements in the same order, so
     * index i of both refers to one entry; the dialogs rely on this to map a picked position back
     * to an id.
     */
    private List<String> list_name, list_id, TransportMode_list_id,TransportMode_list_name,SettlementMethod_list_id,SettlementMethod_list_name;
    /**
     * Shared by all three lookup callbacks, each overwriting it with its own response array, so it
     * holds whichever response was parsed last.
     */
    private ArrayList<JsonData> data;
    /**
     * Rebuilt from the lists each time a dialog opens; the dialog click handlers index these
     * arrays by the position the user picked.
     */
    private String[] name_itmes, id_itmes
            ,TransportMode_id_itmes,TransportMode_name_itmes,SettlementMethod_id_itmes
            ,SettlementMethod_name_items;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.FEATURE_NO_TITLE must be requested before setContentView, or the
        // framework throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题栏
      setContentView(R.layout.activity_add_site);

        // Must follow setContentView, because init looks up views in the inflated layout.
        init();

    }

    private void init() {

        //读取token
        SharedPreferences preferences=getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // A missing key gives an empty token, which is still passed to the three lookups.
        token=preferences.getString("auth_token","");

        mEtAddEarthworkName=findViewById(R.id.add_et_earthwork_name);
        mEtAddAddress=findViewById(R.id.add_et_address);
        mRlAddCargoType=findViewById(R.id.add_rl_cargo_type);
        mTvAddCargoType=findViewById(R.id.add_tv_cargo_type);
        mTvAddCargoType2=findViewById(R.id.add_tv_cargo_type2);
        mEtAddContactName=findViewById(R.id.add_et_contact_name);
        mEtAddTel=findViewById(R.id.add_et_tel);
        mEtAddDescrpition=findViewById(R.id.add_et_descrpition);
        mEtAddWorkTime=findViewById(R.id.add_et_work_time);
        mTvAddStartAt=findViewById(R.id.add_tv_start_at);
        mIVAddStartAt=findViewById(R.id.add_iv_start_at);
        mTvAddEndAt=findViewById(R.id.add_tv_end_at);
        mIvAddEndAt=findViewById(R.id.add_iv_end_at);
        mRlAddTransportMode=findViewById(R.id.add_rl_transport_mode);
        mTvAddTransportMode=findViewById(R.id.add_tv_transport_mode);
        mTvAddTransportMode2=findViewById(R.id.add_tv_transport_mode2);
        mRLAddSettlementMethod=findViewById(R.id.add_rl_settlement_method);
        mTvAddSettlementMethod=findViewById(R.id.add_tv_settlement_method);
        mTvAddSettlementMethod2=findViewById(R.id.add_tv_settlement_method2);
        mEtAddSoilNumber=findViewById(R.id.add_et_soil_number);
        mEtAddCarNumber=findViewById(R.id.add_et_car_number);
        mTvAddLauchSite=findViewById(R.id.add_tv_launch_site);

        mRlAddCargoType.setOnClickListener(this);
        mRlAddTransportMode.setOnClickListener(this);
        mIVAddStartAt.setOnClickListener(this);
        mIvAddEndAt.setOnClickListener(this);
        mRLAddSettlementMethod.setOnClickListener(this);
        // The launch text view acts as the form's submit button.
        mTvAddLauchSite.setOnClickListener(this);

       // The three requests run concurrently and finish in any order. Each one fills only its own
       // name/id lists. The lists stay null until that response arrives and stay null if it fails;
       // the matching dialog does not open while they are null.
       initAddCargoTypeData();
       initAddTransportMode();
        // 添加结算方式
        initAddSettlementMethod();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_rl_cargo_type:
                setmTvAddCargoType();
                break;
            case R.id.add_rl_transport_mode:
                setmTvAddTransportMode();
                break;
            case R.id.add_iv_start_at:
                // The date dialogs use android.icu.util.Calendar, which exists only from API 24,
                // so below that level tapping the icon does nothing.
                if (android.os.Build.VERSION.SDK_INT>=24){
                    setmIVAddStartAt();
                }
                break;
            case R.id.add_iv_end_at:
                if (android.os.Build.VERSION.SDK_INT>=24){
                    setmIvAddEndAt();
                }
                break;

            case R.id.add_tv_launch_site:
                setmTvAddLauchSite();
                break;
            case R.id.add_rl_settlement_method:
                setmTvAddSettlementMethod();
                break;
        }
    }

    /**
     * 添加工程物料类型
     */
    @SuppressLint("CheckResult")
    private void initAddCargoTypeData() {
        // The second argument selects which lookup the server returns, here the cargo types.
        API.earthwork_type(token,"cargo_type")
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                System.out.println("AddSite------------earthwork_type-name = cargo_type---> = "+s);
                // Expects a JSON object whose data member is an array of objects, each carrying
                // name and id fields.
                data= JsonData.create(s).optJson("data").toArrayList();
                // Names and ids are read in two passes over the same array, which keeps both lists
                // the same length and order.
                list_name = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    type_name= data.get(i).optString("name");
                    list_name.add(type_name);
                }
                list_id = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                     type_id= data.get(i).optString("id");
                    list_id.add(type_id);
                }

            }
        }, new Consumer<Throwable>() {
            // On an error the lists keep their previous value.
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toast.makeText(AddSite.this, "加载失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 添加运输方式
     */
    @SuppressLint("CheckResult")
    private void initAddTransportMode() {
        // Same pattern as the cargo lookup, keyed by transport_mode, with the results going to the
        // TransportMode_ lists.
        API.earthwork_type(token,"transport_mode")
                .doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                data= JsonData.create(s).optJson("data").toArrayList();
                TransportMode_list_name = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    TransportMode_name= data.get(i).optString("name");
                    TransportMode_list_name.add(TransportMode_name);
                }
                TransportMode_list_id = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    TransportMode_id= data.get(i).optString("id");
                    TransportMode_list_id.add(TransportMode_id);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toast.makeText(AddSite.this, "加载失败", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * 添加结算方式
     */
    @SuppressLint("CheckResult")
    private void initAddSettlementMethod() {
        // Same pattern again, keyed by settlement_method, with the results going to the
        // SettlementMethod_ lists.
        API.earthwork_type(token,"settlement_method")
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                data= JsonData.create(s).optJson("data").toArrayList();
                SettlementMethod_list_name = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    SettlementMethod_name= data.get(i).optString("name");
                    SettlementMethod_list_name.add(SettlementMethod_name);
                }
                SettlementMethod_list_id = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    SettlementMethod_id= data.get(i).optString("id");
                    SettlementMethod_list_id.add(SettlementMethod_id);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toast.makeText(AddSite.this, "加载失败", Toast.LENGTH_LONG).show();
            }
        });
    }




/**
 * 对话框：添加物料类型
 * */
    private void setmTvAddCargoType() {
        // The id list is assigned in the same callback just after the name list, so a non-null
        // name list means the response has been parsed.
        if (list_name == null) return;
        // Turns the list into an array through its text form. For the names A and B, toString
        // gives "[A, B]", the brackets become spaces to give " A, B ", and splitting on commas
        // yields " A" and " B ", so the items keep their surrounding spaces.
        name_itmes=list_name.toString().replace("[", " ").replace("]", " ").split(",");
        id_itmes=list_id.toString().replace("["," ").replace("]"," ").split(",");
        // Holds one flag per item, all false, so every opening of the dialog starts with nothing
        // ticked.
        final boolean[]Checked=new boolean[name_itmes.length];
        AlertDialog.Builder builder=new AlertDialog.Builder(AddSite.this);

                builder.setTitle("请选择");
                builder.setMultiChoiceItems(name_itmes, Checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The OK handler reads these flags rather than the dialog's own state, so
                        // they are kept in step here.
                        Checked[which] = isChecked;
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds the display text from the ticked names, each followed by a space.
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < name_itmes.length; i++) {
                            if (Checked[i]) {
                                sb.append(name_itmes[i]+" ");
                            }
                        }
                        // Builds the id text that the launch step sends. With ids 3 and 5 both
                        // ticked, the pieces are " 3" and " 5 ", giving " 3, 5 ,". With nothing
                        // ticked the text is empty, and the launch check then asks for a cargo
                        // type.
                        StringBuffer sb2 = new StringBuffer();
                        for (int i = 0; i < id_itmes.length; i++) {
                            if (Checked[i]) {
                                sb2.append(id_itmes[i]+",");
                            }
                        }
                        // Replaces the previous choice rather than adding to it.
                        mTvAddCargoType.setText(sb.toString());
                        mTvAddCargoType2.setText(sb2.toString());

                    }

                });
                // Cancel has no listener, so the previous selection stays as it was.
                builder.setNegativeButton("取消",null);
                AlertDialog alertDialog=builder.create();
                alertDialog.show();

    }

    /**
     * 对话框：添加作业开始日期
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void setmIVAddStartAt() {
        // Opens on the current date, taken from the device clock in the default time zone.
        Calendar calendar=Calendar.getInstance();
        new DatePickerDialog (AddSite.this,new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months run from 0 to 11, so 1 is added: month 0 shows as 1, giving
                // text such as year/1/day with no zero padding.
                mTvAddStartAt.setText(year+"/"+(monthOfYear + 1) + "/"+dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();

    }
    /**
     * 对话框：添加作业结束日期
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void setmIvAddEndAt() {
        // Works like the start picker but writes only the end date view; the picker's range is not
        // limited by the start date.
        Calendar calendar=Calendar.getInstance();
        new DatePickerDialog (AddSite.this,new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                mTvAddEndAt.setText(year+"/"+(monthOfYear + 1) + "/"+dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();

    }


/**
 * 对话框：运输方式
 */

    private void setmTvAddTransportMode() {
        // Only the name list is checked; the id list comes from the same callback.
        if (TransportMode_list_name == null) return;
        TransportMode_name_itmes=TransportMode_list_name.toString().replace("[", " ").replace("]", " ").split(",");
        // Uses the same bracket-and-comma split as the cargo dialog, so the items keep surrounding
        // spaces.
        TransportMode_id_itmes=TransportMode_list_id.toString().replace("[", " ").replace("]", " ").split(",");
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.carnumber);
        builder.setTitle("请选择运输方式");
        // A plain item list closes the dialog on a tap, so a single choice needs no OK button.
        builder.setItems(TransportMode_name_itmes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position, used for both arrays; the id view receives the
                // split piece with its spaces included.
                mTvAddTransportMode.setText(TransportMode_name_itmes[which]);
                mTvAddTransportMode2.setText(TransportMode_id_itmes[which]);
            }
        });
        builder.show();
    }

    /**
     * 对话框：结算方式
     */
    private void setmTvAddSettlementMethod() {
        if (SettlementMethod_list_name == null) return;
        // Built the same way as the transport arrays, and indexed by the tapped position in the
        // handler below.
        SettlementMethod_name_items=SettlementMethod_list_name.toString().replace("[", " ").replace("]", " ").split(",");
        SettlementMethod_id_itmes=SettlementMethod_list_id.toString().replace("[", " ").replace("]", " ").split(",");
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.carnumber);
        builder.setTitle("请选择结算方式");
        builder.setItems(SettlementMethod_name_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Name and id come from the same position, following the parallel-list order.
                mTvAddSettlementMethod.setText(SettlementMethod_name_items[which]);
                mTvAddSettlementMethod2.setText(SettlementMethod_id_itmes[which]);
            }
        });
        builder.show();


    }

    /**
     * 发布工程
     * **/
    @SuppressLint("CheckResult")
    private void setmTvAddLauchSite() {

         // Checks the fields in screen order and returns at the first empty one with a toast for
         // that field, so one tap reports only one problem. Text made only of spaces counts as
         // filled.
         earthwork_name=mEtAddEarthworkName.getText().toString();
         if (earthwork_name.isEmpty()){
             Toast.makeText(this, "请填写工地名称", Toast.LENGTH_LONG).show();
             return;
         }
         // Reads the companion view, so the extra carries the id text written by the cargo dialog,
         // not the display names.
         cargo_type=mTvAddCargoType2.getText().toString();
         if (cargo_type.isEmpty()){
             Toast.makeText(this, "请选择物料类型", Toast.LENGTH_LONG).show();
             return;
         }
         address=mEtAddAddress.getText().toString();
         if (address.isEmpty()){
             Toast.makeText(this, "请填写工地地址", Toast.LENGTH_LONG).show();
             return;
         }
        contact_name=mEtAddContactName.getText().toString();
        if (contact_name.isEmpty()){
            Toast.makeText(this, "请填写联系人", Toast.LENGTH_LONG).show();
            return;
        }
         tel=mEtAddTel.getText().toString();
        if (tel.isEmpty()){
            Toast.makeText(this, "请填写联系人电话", Toast.LENGTH_LONG).show();
            return;
        }
         descrpition=mEtAddDescrpition.getText().toString();
        if (descrpition.isEmpty()){
            Toast.makeText(this, "请填写描述", Toast.LENGTH_LONG).show();
            return;
        }
        work_time=mEtAddWorkTime.getText().toString();
        if (work_time.isEmpty()){
            Toast.makeText(this, "请填写开工时间", Toast.LENGTH_LONG).show();
            return;
        }
        // The dates come from the picker text views in year/month/day form and stay empty until a
        // date is picked.
        start_at=mTvAddStartAt.getText().toString();
        if (start_at.isEmpty()){
            Toast.makeText(this, "请填写开始时间", Toast.LENGTH_LONG).show();
            return;
        }
        end_at=mTvAddEndAt.getText().toString();
        if (end_at.isEmpty()){
            Toast.makeText(this, "请填写结束时间", Toast.LENGTH_LONG).show();
            return;
        }
        // As with cargo type, the transport and settlement values sent are ids taken from the
        // companion views.
        transport_mode=mTvAddTransportMode2.getText().toString();
        if (transport_mode.isEmpty()){
            Toast.makeText(this, "请选择运输方式", Toast.LENGTH_LONG).show();
            return;
        }
        settlement_method=mTvAddSettlementMethod2.getText().toString();
        if (settlement_method.isEmpty()){
            Toast.makeText(this, "请选择结算方式", Toast.LENGTH_LONG).show();
            return;
        }
        soil_number=mEtAddSoilNumber.getText().toString();
        if (soil_number.isEmpty()){
            Toast.makeText(this, "请填写土方数量", Toast.LENGTH_LONG).show();
            return;
        }
        car_number=mEtAddCarNumber.getText().toString();
        if (car_number.isEmpty()){
            Toast.makeText(this, "请填写车辆数量", Toast.LENGTH_LONG).show();
            return;
        }

         // The price is fixed at the string 0 and is not taken from the form.
         price="0";

        // All fourteen values travel as String extras under the keys below. This activity is not
        // finished, so it stays beneath the next screen.
        Intent intent=new Intent(AddSite.this,AddSiteTwo.class);
        intent.putExtra("earthwork_name",earthwork_name);
        intent.putExtra("cargo_type",cargo_type);
        intent.putExtra("address",address);
        intent.putExtra("contact_name",contact_name);
        intent.putExtra("tel",tel);
        intent.putExtra("descrpition",descrpition);
        intent.putExtra("work_time",work_time);
        intent.putExtra("start_at",start_at);
        intent.putExtra("end_at",end_at);
        intent.putExtra("transport_mode",transport_mode);
        intent.putExtra("settlement_method",settlement_method);
        intent.putExtra("soil_number",soil_number);
        intent.putExtra("car_number",car_number);
        intent.putExtra("price",price);
        startActivity(intent);

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs again on every focus gain, including when a dialog from this screen closes, so the
        // bars are hidden again each time.
        if (hasFocus){
            //隐藏系统栏
            new UltimateBar(this)
                    .setHintBar();
        }
    }
}
