/*
 * Lets a driver enter and save truck details (name, plate type, plate number, load volume in cubic
 * metres and region), plus photos of the driving licence and the vehicle licence. onCreate reads
 * the cached values from the UserInfo preferences, and init fills the form and starts two requests
 * that fetch the plate-type and region names the picker dialogs later offer. A photo comes from
 * the camera or the gallery and goes through a crop activity into crop_image.jpg. onActivityResult
 * then decodes that file into one image view and a base64 data URI, chosen by the static id flag.
 * SaveCarnumber validates the form, maps plate type and region names to numeric codes, posts
 * everything with API.carNumber and, on a success reply, writes the values back to UserInfo and
 * opens Home.
 */
package com.velretor.www.tufangyun.activity.information;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.Home;
import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.Loading;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

import pub.devrel.easypermissions.EasyPermissions;

public class CarInformation extends AppCompatActivity implements View.OnClickListener {

    /**
     * Session token read from UserInfo; every API call in this activity passes it, and a missing
     * key leaves it as an empty string.
     */
    private  String  auth_token;
    //标志位：0 驾驶证，1 行驶证
    private static int id;
    private EditText mEtCarNumber;
    private Button mBtnSaveCarNumber;
    private ImageView mIvCarDriversLicense;
    private ImageView mIvCarVehicleLicense;
    private String car_number;
    private  String driver_name;
    private String  carrying_capacity;
    /**
     * Holds the cached licence photo value until a new crop replaces it with a
     * data:image/jpg;base64 string; SaveCarnumber sends whatever it holds, so an untouched photo
     * is resent as cached.
     */
    private String  driving_licence;
    private String  driving_permit;
    private EditText mEtDriverName;
    private  String  car_number_type;    //车牌类型
    private  String car_region;         //车辆区域
    private TextView mTvDriverName;
    private TextView mTvCarNumber;
    private TextView mTvCarNumberType;
    private TextView mMTvCarNumberType;
    private AlertDialog.Builder drivers_icense_dialog;
    private AlertDialog.Builder vehicle_license_dialog;
    private String[] carNumberType;
    private String[] CarryingCapacity;
    private String[] carRegion;
    private TextView mMtvCarArea;
    private TextView mTvArea;
    private TextView mMtvCarryingCapacity;
    private TextView mTvCarryingCapacity;
    private String name;
    /**
     * Scratch list shared by both lookup replies; each parse overwrites it, so it only holds
     * whichever reply was parsed last. The name field is reused the same way.
     */
    private ArrayList<JsonData> data;
    /**
     * Stays null until the plate-type reply is parsed, and CarNumberType checks that before
     * building its dialog; list_car_region follows the same rule for CarArea.
     */
    private List<String> list_name;
    private List<String> list_car_region;
    /**
     * Request codes for startActivityForResult: 2 is the crop step, 1 the gallery pick and 3 the
     * camera. onActivityResult switches on them, and the crop result is the only one that touches
     * the image views.
     */
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int GET_BACKGROUND_FROM_CAPTURE_RESOULT = 1;
    private static final int TAKE_PHOTO =3;
    public static final String STR_IMAGE = "image/*";
    Loading  loading = null;

    //用于保存拍照图片的uri
    private Uri photoUri;
    //用于保存裁剪后的图片uri
    private Uri cropImgUri;
    //用于保存拍摄的照片
    private File outputImage;
    /**
     * Both permissions are checked as one set, so the camera path proceeds only when both are
     * granted.
     */
    private String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ftbe_information_vehicle);
        if (Build.VERSION.SDK_INT>=24){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // readAccount must run before init, because init reads the cached strings and passes
        // auth_token to the two lookup requests.
        readAccount();//读取用户信息
        init();//初始化界面
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies the UltimateBar setting every time the window regains focus, so it holds
            // again after a dialog or another activity has taken focus.
            new UltimateBar(this).setHintBar();
        }
    }


    /**
     * Missing keys read as empty strings, so the equals calls in init and the isEmpty check on
     * car_number never see null.
     */
    public void readAccount(){
        //读取缓存的信息
        SharedPreferences sp = getSharedPreferences("UserInfo",MODE_PRIVATE);
        auth_token= sp.getString("auth_token","");
        car_number = sp.getString("car_number","");
        driver_name = sp.getString("driver_name","");
        carrying_capacity = sp.getString("carrying_capacity","");
        driving_licence = sp.getString("driving_licence","");
        driving_permit = sp.getString("driving_permit","");
        car_number_type = sp.getString("car_number_type","");
        car_region = sp.getString("car_region","");
    }

    @SuppressLint("CheckResult")
    public void  init(){

        //司机姓名
        mEtDriverName = findViewById(R.id.et_driver_name);
        mTvDriverName = findViewById(R.id.tv_driver_name);

        //车牌类型
        mMTvCarNumberType = findViewById(R.id.mtv_car_number_type);
        mTvCarNumberType = findViewById(R.id.tv_car_number_type);
        mMTvCarNumberType.setOnClickListener(this);
        // Starts the plate-type lookup. Its reply arrives later, so a tap on the picker before
        // then finds list_name null and no dialog opens.
        mCarNumberType();

        //车牌号
        mEtCarNumber = findViewById(R.id.et_car_number);
        mTvCarNumber = findViewById(R.id.tv_car_number);

        //吨位装载方数
        mMtvCarryingCapacity = findViewById(R.id.mtv_carrying_capacity);
        mTvCarryingCapacity = findViewById(R.id.tv_carrying_capacity);
        mMtvCarryingCapacity.setOnClickListener(this);

        //所在区域
        mMtvCarArea = findViewById(R.id.mtv_car_area);
        mTvArea = findViewById(R.id.tv_car_area);
        mMtvCarArea.setOnClickListener(this);
        // Starts the region lookup, with the same timing rule as the plate-type lookup: CarArea
        // does nothing until list_car_region is filled.
        mCarRegion();

        mIvCarDriversLicense = findViewById(R.id.iv_car_drivers_icense);
        mIvCarVehicleLicense = findViewById(R.id.iv_car_vehicle_license);
        mIvCarDriversLicense.setOnClickListener(this);
        mIvCarVehicleLicense.setOnClickListener(this);

        //保存车牌信息
        mBtnSaveCarNumber = findViewById(R.id.btn_save_carnumber);
        mBtnSaveCarNumber.setOnClickListener(this);
        // The save button shows only when no plate number is cached, so a driver who already saved
        // a truck sees the form without it.
        if (car_number.isEmpty()){
            mBtnSaveCarNumber.setVisibility(View.VISIBLE);
        }else {
            mBtnSaveCarNumber.setVisibility(View.GONE);
        }

        /**
         * 司机信息
         */
        //添加司机的姓名
        if (TextUtils.isEmpty(driver_name)){
            mTvDriverName.setText("司机姓名:");
            mEtDriverName.setText("");
        }else {
            mTvDriverName.setText("司机姓名:"+ driver_name);
            mEtDriverName.setText(driver_name);
        }

        //车牌类型
        if (TextUtils.isEmpty(car_number_type)){
           mTvCarNumberType.setText("车牌类型:");
           mMTvCarNumberType.setText("");
        }
        // The plate type is cached as a code: 1 shows 蓝牌 and 2 shows 黄牌. Any other non-empty code
        // leaves both views as the layout set them.
        if (car_number_type.equals("1")){
            mTvCarNumberType.setText("车牌类型:蓝牌");
            mMTvCarNumberType.setText("蓝牌");
        }
        if (car_number_type.equals("2")){
            mTvCarNumberType.setText("车牌类型:黄牌");
            mMTvCarNumberType.setText("黄牌");
        }

        //添加车牌号码
        if (TextUtils.isEmpty(car_number)){
            mTvCarNumber.setText("车牌号码:");
            mEtCarNumber.setText("");
        }else {
            mTvCarNumber.setText("车牌号码:"+car_number);
            mEtCarNumber.setText(car_number);
        }

        //车辆装载方数
        if (TextUtils.isEmpty(carrying_capacity)){
            mTvCarryingCapacity.setText("车辆装载方数:");
            mMtvCarryingCapacity.setText("");
        }else {
            mTvCarryingCapacity.setText("车辆装载方数:"+carrying_capacity+"方");
            mMtvCarryingCapacity.setText(carrying_capacity);
        }

        //车辆区域
        if (TextUtils.isEmpty(car_region)){
            mTvArea.setText("所属区域:");
            mMtvCarArea.setText("");
        }
        // Region codes 1 to 7 map to district names here; SaveCarnumber applies the reverse
        // mapping, so both tables must stay in step. For example, a cached 3 shows 江南区.
        if (car_region.equals("1")){
            //车辆区域
                mTvArea.setText("区域:兴宁区");
                mMtvCarArea.setText("兴宁区");
        }
        if (car_region.equals("2")){
            //车辆区域
            mTvArea.setText("区域:青秀区");
            mMtvCarArea.setText("青秀区");
        }
        if (car_region.equals("3")){
            //车辆区域
            mTvArea.setText("区域:江南区");
            mMtvCarArea.setText("江南区");
        }
        if (car_region.equals("4")){
            //车辆区域
            mTvArea.setText("区域:西乡塘区");
            mMtvCarArea.setText("西乡塘区");
        }
        if (car_region.equals("5")){
            //车辆区域
            mTvArea.setText("区域:良庆区");
            mMtvCarArea.setText("良庆区");
        }
        if (car_region.equals("6")){
            //车辆区域
            mTvArea.setText("区域:邕宁区");
            mMtvCarArea.setText("邕宁区");
        }
        if (car_region.equals("7")){
            //车辆区域
            mTvArea.setText("区域:武鸣区");
            mMtvCarArea.setText("武鸣区");
        }

    }


    //车牌类型
    @SuppressLint("CheckResult")
    private void mCarNumberType() {
        // The doOnSubscribe hook does nothing. On a reply, subscribe copies the name of each item
        // in the reply's data array into list_name, in reply order. A failure only shows a
        // load-failed toast and leaves list_name null.
        API.status_item(auth_token).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                System.out.println("s---------------------> = " + s);
                data = JsonData.create(s)
                        .optJson("data").toArrayList();
                // A fresh list is built for each reply, so a repeated call replaces the names
                // instead of appending to them.
                list_name = new ArrayList<>();
                for (int i = 0; i < data.size(); i++){
                    name = data.get(i).optString("name");
                    list_name.add(name);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toast.makeText(CarInformation.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //车辆所在区域
    @SuppressLint("CheckResult")
    private void mCarRegion() {
        // Same pattern as the plate-type lookup, filling list_car_region. A failure leaves it
        // null, and the region picker stays closed.
        API.status_car_region(auth_token).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                System.out.println("车辆所在区域--------------> = " + s);
                data = JsonData.create(s)
                        .optJson("data").toArrayList();
                list_car_region = new ArrayList<>();
                for (int i = 0; i < data.size(); i++){
                    name = data.get(i).optString("name");
                    list_car_region.add(name);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toast.makeText(CarInformation.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //车牌类型
    private void CarNumberType() {
        // Nothing to choose from until the plate types have arrived.
        if (list_name == null) {
            return;
        }
        // 数据
        carNumberType =  list_name.toString().replace("[", " ")
                .replace("]", " ").split(",");

        // carNumberType was built above from list_name.toString(). For the names 蓝牌 and 黄牌 that
        // text is [蓝牌, 黄牌], which becomes " 蓝牌, 黄牌 " and splits into " 蓝牌" and " 黄牌 ". The items
        // keep their surrounding spaces, which SaveCarnumber trims away. An empty list still
        // yields one blank item.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);     //创建对话框构建器
        builder.setIcon(R.mipmap.carnumber);
        builder.setTitle("请选择车牌类型");                             //设置窗口标题
        builder.setItems(carNumberType, (dialog, which) -> {
            // The chosen text, spaces included, goes into the picker view, and SaveCarnumber reads
            // it back from there.
            mMTvCarNumberType.setText(carNumberType[which]);
            mTvCarNumberType.setText("车牌类型:" + carNumberType[which]);
        });
        builder.show();                                            //显示对话框
    }

    //车辆所在区域
    private void CarArea() {
        // Nothing to choose from until the regions have arrived.
        if (list_car_region == null) {
            return;
        }
        // 数据
        carRegion =  list_car_region.toString().replace("[", " ")
                .replace("]", " ").split(",");

        // carRegion is split from list_car_region the same way, so each district name carries
        // spaces that SaveCarnumber's trim removes before the name is mapped to a code.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);     //创建对话框构建器
        builder.setIcon(R.mipmap.car_region);
        builder.setTitle("请选车辆所在区域");                             //设置窗口标题
        builder.setItems(carRegion, (dialog, which) -> {
            mMtvCarArea.setText(carRegion[which]);
            mTvArea.setText("所在区域:" + carRegion[which]);
        });
        builder.show();                                            //显示对话框
    }

    //车辆装载方数
    private void CarryingCapacity() {
        // 数据
        CarryingCapacity =   new String[] { "2", "4", "6", "8",
                "10"};

        // The volume options are fixed instead of fetched, so this dialog can open at once. The
        // bare number is kept in mMtvCarryingCapacity and sent without the 方 unit.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);     //创建对话框构建器
        builder.setIcon(R.mipmap.carrying_capacity);
        builder.setTitle("请选车辆装载方数");                             //设置窗口标题
        builder.setItems(CarryingCapacity, (dialog, which) -> {
            mMtvCarryingCapacity.setText(CarryingCapacity[which]);
            mTvCarryingCapacity.setText("车辆装载:" + CarryingCapacity[which] + "方");
        });
        builder.show();                                            //显示对话框
    }

    //储存车辆信息
    @SuppressLint("CheckResult")
    private void SaveCarnumber() {
        //司机姓名
        driver_name = mEtDriverName.getText().toString().trim();
        // Checks run in form order and stop at the first empty field, so one tap shows at most one
        // toast and sends nothing.
        if (TextUtils.isEmpty(driver_name)){
            Toast toast = Toast.makeText(this, "司机姓名不能为空", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        //车牌类型
        car_number_type = mMTvCarNumberType.getText().toString().trim();
        // Maps the displayed type back to its code: 蓝牌 becomes 1 and 黄牌 becomes 2. Any other text,
        // such as a different name from the lookup, is kept and sent as text.
        if (car_number_type.equals("蓝牌")){
            car_number_type = "1";
        }if (car_number_type.equals("黄牌")){
            car_number_type = "2";
        }
        // The empty check runs after mapping. Mapping never produces an empty string, so this only
        // catches a type that was never picked.
        if (TextUtils.isEmpty(car_number_type)){
            Toast toast = Toast.makeText(this, "车牌类型不能为空", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        //车牌号
        car_number = mEtCarNumber.getText().toString().trim();
        if (TextUtils.isEmpty(car_number)){
            Toast toast = Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        //车辆装载方数
        carrying_capacity = mMtvCarryingCapacity.getText().toString().trim();
        System.out.println("车辆装载方数------------------->"+carrying_capacity+"方");
        if (TextUtils.isEmpty(carrying_capacity)){
            Toast toast = Toast.makeText(this, "车辆装载方数不能为空", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        //车辆所在区域
        car_region = mMtvCarArea.getText().toString().trim();
        // Reverse of the table in init. For example, a picked " 青秀区" is trimmed to 青秀区 and becomes
        // 2. A name outside the seven districts is sent as its text.
        if (car_region.equals("兴宁区")){
            car_region = "1";
        }if (car_region.equals("青秀区")){
            car_region = "2";
        }if (car_region.equals("江南区")){
            car_region = "3";
        }if (car_region.equals("西乡塘区")){
            car_region = "4";
        }if (car_region.equals("良庆区")){
            car_region = "5";
        }if (car_region.equals("邕宁区")){
            car_region = "6";
        }if (car_region.equals("武鸣区")){
            car_region = "7";
        }
        if (TextUtils.isEmpty(car_region)){
            Toast toast = Toast.makeText(this, "所在区域不能为空", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // The photo fields are sent as they stand: either a data URI from a crop in this session
        // or the value cached in UserInfo, which may be empty.
        API.carNumber(
                auth_token,car_number, driver_name,carrying_capacity,car_region,
                driving_licence,driving_permit,car_number_type
        ).doOnSubscribe(disposable -> {
            // Runs on subscription, before any reply, so the wait toast shows as soon as the
            // request starts.
            Toast toast = Toast.makeText(this, "正在保存中，请稍等!", Toast.LENGTH_LONG);
            toast.show();
        }) .subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                System.out.println("CarInformation---------------------------->s="+s);
                JsonData jsonData = JsonData.create(s);
                // Only a message of exactly "success" stores the truck in the session under
                // Login's keys, shows the toast and opens Home. Any other reply is only printed.
                if (jsonData.optString("message").equals("success")){
                    getSharedPreferences("UserInfo",MODE_PRIVATE).edit()
                            .putString("car_number",car_number)
                            .putString("driver_name",driver_name)
                            .putString("carrying_capacity",carrying_capacity)
                            .putString("car_number_type",car_number_type)
                            .putString("car_region",car_region)
                            .putString("driving_licence",driving_licence)
                            .putString("driving_permit",driving_permit)
                            .commit();
                    Toast toast = Toast.makeText(CarInformation.this, "保存成功", Toast.LENGTH_SHORT);
                    toast.show();
                    // The activity is not finished, so it stays on the back stack beneath Home.
                    startActivity(new Intent(CarInformation.this, Home.class));
                }
                System.out.println("保存结果-----------------> message =" +jsonData.optString("message"));

            }
        }, throwable -> {
            // A request or parse error shows the save-failed toast. UserInfo is left unchanged,
            // though the fields already hold the form values.
            Toast toast = Toast.makeText(CarInformation.this, "保存失败", Toast.LENGTH_SHORT);
           toast.show();
            System.out.println("---------请求失败："+throwable.getLocalizedMessage());
            throwable.printStackTrace();
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onClick(View v) {
        // Every clickable view in the form routes through here; ids that are not listed fall to
        // default and do nothing.
        switch (v.getId()){
            //保存车牌信息
            case R.id.btn_save_carnumber:
               SaveCarnumber();
                break;
                //车牌类型
            case R.id.mtv_car_number_type:
                CarNumberType();
                break;
                //车辆所在区域
            case R.id.mtv_car_area:
                CarArea();
                break;
                //车辆装载方数
            case R.id.mtv_carrying_capacity:
                CarryingCapacity();
                break;
                //驾驶证照片
            case R.id.iv_car_drivers_icense:
                mCarDriversIcense();
                break;
                 //行驶证照片
            case R.id.iv_car_vehicle_license:
                mCarVehicleLicense();
                break;
                default:break;
        }
    }


    //驾驶证图片截取
    private void mCarDriversIcense() {
        // Marks the next crop result for the driving licence: image view mIvCarDriversLicense and
        // field driving_licence.
        id = 0;
        // 数据
        String[] items = {"相机拍照", "相册选取"};
        drivers_icense_dialog = new AlertDialog.Builder(this);     //创建对话框构建器
        drivers_icense_dialog.setIcon(R.mipmap.certificate);
        drivers_icense_dialog.setTitle("驾驶证图片");                             //设置窗口标题
        drivers_icense_dialog.setItems(items, (dialog, which) -> {
        //选择相机拍照的点击事件
            if (which == 0){
                // requestPermissions returns before the user answers, so the camera opens here
                // only when the permissions are already held, else once they are granted.
                getPermission();
                if (EasyPermissions.hasPermissions(this, permissions)) {
                    selectCamera();
                }
            }else{
            //选择相册拍照的点击事件
                selectPhoto();
            }
        });
        drivers_icense_dialog.show();
    }

    //行驶证图片图片截取
    private void mCarVehicleLicense() {
        // Marks the next crop result for the vehicle licence: image view mIvCarVehicleLicense and
        // field driving_permit.
        id = 1;
        // 数据
        String[] items = {"相机拍照", "相册选取"};
        vehicle_license_dialog = new AlertDialog.Builder(this);     //创建对话框构建器
        vehicle_license_dialog.setIcon(R.mipmap.vehiclelicense);
        vehicle_license_dialog.setTitle("行驶证图片");                             //设置窗口标题
        vehicle_license_dialog.setItems(items, (dialog, which) -> {

            if (which == 0){
                getPermission();
                if (EasyPermissions.hasPermissions(this, permissions)) {
                    selectCamera();
                }
            }else{
                selectPhoto();
            }

        });
        vehicle_license_dialog.show();
    }




    /**
     * 获取相册以及相机权限
     */
    private void getPermission(){
        // Requests only when at least one permission is missing. Request code 1 is the one
        // onRequestPermissionsResult checks before opening the camera.
        if (!EasyPermissions.hasPermissions(this,permissions)){
            EasyPermissions.requestPermissions(this,"需要获取您的相册、照相使用权限",1,permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
        // After the user answers, the camera opens only if both permissions are now held; a denial
        // ends the flow quietly. The id flag set by the chooser is still in place, so the photo
        // goes to the right licence.
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        //授权后打开相机
        if (requestCode == 1 && EasyPermissions.hasPermissions(this, permissions)) {
            selectCamera();
        }
    }

    private void selectCamera(){

        // The fixed name means each shot overwrites the previous one. Deleting and recreating the
        // file ensures it exists and is empty before the camera writes to it.
        outputImage = new File(getExternalCacheDir(),"camera_photos.jpg");
        try {
            if (outputImage.exists()){
                outputImage.delete();
            }
            outputImage.createNewFile();
        }catch (IOException e){
            e.printStackTrace();
        }
        photoUri = Uri.fromFile(outputImage);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, TAKE_PHOTO);
    }

    private void selectPhoto(){
        // Opens the gallery for any image type. The picked image's Uri comes back in the result
        // intent under request code 1.
        Intent selectIntent = new Intent(Intent.ACTION_PICK, null);
        selectIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STR_IMAGE);
        startActivityForResult(selectIntent, GET_BACKGROUND_FROM_CAPTURE_RESOULT);
    }


    /**
     * 判断访问相册返回的结果，如果正常执行裁剪功能
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or failed step returns at once, so the chain stops and neither the id flag
        // nor the image views change. super is skipped in that case too.
        if (resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case RESULT_REQUEST_CODE:
                if (cropImgUri !=null){
                        try {
                            // The crop file is recreated empty before every crop, so a decode
                            // failure cannot pick up an older image. On failure the stack trace is
                            // printed and the views stay unchanged, as they do when the crop wrote
                            // no picture and the bitmap is null.
                            Bitmap bitmap = BitmapFactory.decodeStream(
                            getContentResolver().openInputStream(cropImgUri));
                            // Both checks need a non-null bitmap, and the id flag picks which view
                            // and which field receive the picture.
                            if(id==0 && bitmap != null){
                                mIvCarDriversLicense.setImageBitmap(bitmap);
                                driving_licence=bitmapToBase64(bitmap);
                                // The server receives the JPEG as a string with this data URI
                                // prefix, which replaces the cached value until the next save.
                                driving_licence="data:image/jpg;base64,"+driving_licence;
                            }
                            if(id==1 && bitmap != null){
                                mIvCarVehicleLicense.setImageBitmap(bitmap);
                                driving_permit=bitmapToBase64(bitmap);
                                driving_permit="data:image/jpg;base64,"+driving_permit;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                }else {
                    Toast.makeText(this, "cropImgUri为空！", Toast.LENGTH_SHORT).show();
                }
                break;
            case GET_BACKGROUND_FROM_CAPTURE_RESOULT:
               // The gallery returns the picked image's content Uri in data. It replaces photoUri
               // because cropRawPhoto reads that field.
               photoUri = data.getData();
                cropRawPhoto(photoUri);
                break;
            case TAKE_PHOTO:
                 // The camera wrote into the file selectCamera created, whose Uri is already in
                 // photoUri, so the result intent is not read.
                 cropRawPhoto(photoUri);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //把bitmap转换成base64
    public String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or an IO error. The bitmap is compressed as JPEG at
        // quality 100, and Base64.DEFAULT breaks the output into 76-character lines, so the
        // returned string contains newlines.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static String imageToBase64(String path) {
        // Returns null for an empty path or for any read error. The buffer is sized from
        // available(), filled by a single read and encoded with the NO_CLOSE flag.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
//创建一个字符流大小的数组。
            data = new byte[is.available()];
//写入数组
            is.read(data);
//用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 裁剪原始的图片
     * @param orignalUri
     */
    public void cropRawPhoto(Uri orignalUri){
        // The crop action is handed to whichever app answers it. The result comes back under
        // RESULT_REQUEST_CODE, and onActivityResult reads the picture from cropImgUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //获取裁剪后的图片，并保存为文件
        File file = new File(getExternalCacheDir(), "crop_image.jpg");
        String file_path = file.getAbsolutePath();
        try {
            if (file.exists()){
                file.delete();
            }
            file.createNewFile();
        }catch (IOException e){
            e.printStackTrace();
        }

        // Kept in a field so onActivityResult can decode the crop file when the crop app returns.
        cropImgUri = Uri.fromFile(file);
        // Reads the photoUri field, not orignalUri. Both callers pass photoUri, so the two agree.
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a 1.5:1 crop box and a 2000 by 2000 output; how these extras are applied is up
        // to the crop app.
        intent.putExtra("aspectX", 1.5);//裁剪框的比例，1.5：1
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 2000);//输出的图片这些
        intent.putExtra("outputY",2000);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImgUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false the image is not placed in the result intent; the picture is
        // written to cropImgUri through EXTRA_OUTPUT instead.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }


    /**
     * Compresses the bitmap as JPEG at quality 50 into temp.jpg in the external cache, copying
     * from memory in 100 KB chunks. It returns the File even if writing failed, in which case the
     * file may be empty or absent.
     */
    public File getFile(Bitmap bitmap) {
        File file = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        file = new File(getExternalCacheDir(), "temp.jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(bytes.toByteArray());
            byte[] buf = new byte[1024 * 100];
            int len = 0;
            while ((len = is.read(buf)) != -1){
                fos.write(buf, 0, len);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

}
