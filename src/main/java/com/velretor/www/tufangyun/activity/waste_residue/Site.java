/*
 * Shows the details of one earthwork project, chosen by the "hash" extra of the launching Intent,
 * and lets a driver call the contact or apply to join the project group. onCreate sets the layout
 * and calls init, which reads the token and plate number from the "UserInfo" preferences, binds
 * the views and requests the project details. The success callback fills the text views, the image
 * banner (through initImage), the grid of disposal field names (through MyGridViewAdapter) and the
 * freight and distance ranges. Button clicks go to onClick, which either dials tel or runs
 * setmBtnApply to send the join request. The join subscription is kept in mDisposable so that
 * onDestroy can dispose it.
 */
package com.velretor.www.tufangyun.activity.waste_residue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.Home;
import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.activity.information.CarInformation;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.velretor.www.tufangyun.utils.MyGridView;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoaderInterface;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

import rxhttp.wrapper.param.RxHttp;

/**
 * The activity is the click listener for both buttons. State filled in by the detail response
 * (tel, mGridviewList, mGvSizi) is read later by the clicks and by the grid adapter.
 */
public class Site extends AppCompatActivity implements View.OnClickListener {

    private String image1, image2, image3;
    private TextView mTvMode, mTvDistance, mTvSoilNumber, mTvCarNumber,
            mTvPrice, mTvSettlement_method, mTvWork_time, mTvDescrpition,
            mTvAddress, mTvContctName, mTvJoinCount, mtvProjectName;
    private Button mBtnCallphone, mBtnApply;
    private MyGridView mGridviewContent;
    private Banner mBanner;
    private String token, car_number, freight, transport_distance, field_name, field_price;

    /**
     * hash comes from the launching Intent and is sent with both the detail request and the join
     * request.
     */
    private String hash, tel = "";
    /**
     * Row count for the grid. It is set from mGridviewList before the adapter is attached, and
     * getCount returns it.
     */
    private int mGvSizi;
    /**
     * One JsonData per disposal field in the response. The name, freight and distance lists are
     * built from it in the same index order.
     */
    private ArrayList<JsonData> disposal_field;

    /**
     * Freight and transport distance of each disposal field as integers, later scanned for their
     * minimum and maximum.
     */
    private List<Integer> mField_freight;
    private List<Integer> mTransport_distance;

    private List<String> mGridviewList;
    private Bitmap mBitmap;
    private String tvcontent;
    private Disposable mDisposable;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ftbe_site);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs each time the window regains focus, for example after a dialog closes, so the
        // bar hint setting is applied again.
        if (hasFocus) {
            new UltimateBar(Site.this).setHintBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A join answer that comes after the screen is gone shows no dialog.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }


    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void init() {
        // 加载用户信息
        SharedPreferences sharedPreferences = this.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        // Missing keys give empty strings. An empty car_number later sends apply clicks to the
        // add-plate dialog instead of the join request.
        token = sharedPreferences.getString("auth_token", "");
        car_number = sharedPreferences.getString("car_number", "");

        //项目详情
        Intent intent = getIntent();
        hash = intent.getStringExtra("hash");

        mBanner = this.findViewById(R.id.site_banner_resule);

        mTvMode = this.findViewById(R.id.site_tv_mode);

        mTvDistance = this.findViewById(R.id.site_tv_distance);

        mTvSoilNumber = this.findViewById(R.id.site_tv_soil_number);
        mTvCarNumber = this.findViewById(R.id.site_tv_car_number);
        mTvPrice = this.findViewById(R.id.site_tv_price);
        mTvSettlement_method = this.findViewById(R.id.site_tv_settlement_method);
        mTvWork_time = this.findViewById(R.id.site_work_time);

        mGridviewContent = this.findViewById(R.id.site_gridview_content);

        mTvDescrpition = this.findViewById(R.id.site_tv_descrpition);
        mTvAddress = this.findViewById(R.id.site_tv_address);
        mTvContctName = this.findViewById(R.id.site_tv_contact_name);

        mBtnCallphone = this.findViewById(R.id.site_btn_callphone);
        mBtnApply = this.findViewById(R.id.site_btn_apply);

        mTvJoinCount = this.findViewById(R.id.site_tv_join_count);

        // Listeners are attached before the request returns. Apply needs only token, hash and
        // car_number, which are already known, so it works even if the detail load fails.
        mBtnCallphone.setOnClickListener(this);
        mBtnApply.setOnClickListener(this);

        // If the success consumer throws, for example when a freight value is not an integer,
        // RxJava disposes the subscription and calls the error consumer. The failure toast then
        // appears, and views set before the throw keep their values.
        API.projectDetails(token, hash)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                        System.out.println("Site---------------> s " + s);

                        JsonData response = JsonData.create(s);
                        JsonData data = JsonData.create(response.optString("data"));
                        String earthwork_name = data.optString("earthwork_name");
                        String address = data.optString("address");
                        String contact_name = data.optString("contact_name");

                        // The disposal_field array becomes a list; an empty array leaves the grid,
                        // price and distance with nothing to show.
                        disposal_field = data.optJson("disposal_field").toArrayList();
                        String descrpition = data.optString("descrpition");
                        String transport_mode = data.optString("transport_mode");
                        String soil_number = data.optString("soil_number");
                        // This local car_number shadows the field. The user's own plate from
                        // preferences stays untouched and is what the join request sends.
                        String car_number = data.optString("car_number");
                        String work_time = data.optString("work_time");
                        String settlement_method = data.optString("settlement_method");
                        // tel is stored in a field only here, so the call button dials the contact
                        // only after this response has arrived (before it, the dialer opens empty).
                        tel = data.optString("tel");
                        String start_at = data.optString("start_at");
                        String end_at = data.optString("end_at");
                        String gallery_img_1 = data.optString("gallery_img_1");
                        String gallery_img_2 = data.optString("gallery_img_2");
                        String gallery_img_3 = data.optString("gallery_img_3");
                        String join_count = data.optString("join_count");


                        // Each gallery path is joined to a fixed host prefix. initImage always
                        // shows exactly these three URLs, in this order.
                        image1 = "https://api.host.example/" + gallery_img_1;
                        image2 = "https://api.host.example/" + gallery_img_2;
                        image3 = "https://api.host.example/" + gallery_img_3;

                        initImage();

                        // Only "1" shows the ground label; any other value shows the basement
                        // label.
                        if (transport_mode.equals("1")) {
                            mTvMode.setText("地面");
                        } else {
                            mTvMode.setText("地下室");
                        }

                        mTvSoilNumber.setText(soil_number + "方");

                        mTvCarNumber.setText(car_number + "台");

                        // Codes "0" to "4" map to settlement labels. Any other code leaves the
                        // text as it was in the layout.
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

                        mTvWork_time.setText(work_time);

                        mTvDescrpition.setText("项    目:" + descrpition);
                        mTvAddress.setText("地    址:" + address);
                        mTvContctName.setText("联系人:" + contact_name);
                        mTvJoinCount.setText(join_count);

                        // Names are collected in response order. After the loop, field_name and
                        // field_price hold only the last entry's values.
                        mGridviewList = new ArrayList<>();
                        for (int i = 0; i < disposal_field.size(); i++) {
                            field_name = disposal_field.get(i).optString("field_name");
                            field_price = disposal_field.get(i).optString("field_price");
                            mGridviewList.add(field_name);
                        }

                        // mGvSizi must be set before setAdapter, because getCount reads it as soon
                        // as the grid lays out.
                        mGvSizi = mGridviewList.size();
                        mGridviewContent.setAdapter(new MyGridViewAdapter(Site.this));

                        //获取运费和运距
                        mField_freight = new ArrayList<>();
                        for (int i = 0; i < disposal_field.size(); i++) {
                            freight = disposal_field.get(i).optString("freight");
                            // Integer.valueOf throws NumberFormatException on a non-integer
                            // string, which ends this callback early as described above.
                            mField_freight.add(Integer.valueOf(freight));
                        }

                        mTransport_distance = new ArrayList<>();
                        for (int i = 0; i < disposal_field.size(); i++) {
                            transport_distance = disposal_field.get(i).optString("transport_distance");
                            mTransport_distance.add(Integer.valueOf(transport_distance));
                        }



                        int[] freights = mField_freight.stream().mapToInt(Integer::valueOf).toArray();
                        // With no fields, max and min start at 0 and the loops below do nothing.
                        // Example: freights [30, 50, 40] give max 30→50 and min staying 30.
                        int max = freights.length > 0 ? freights[0] : 0, min = max;
                        for (int i = 0; i < freights.length; i++) {
                            if (freights[i] > max) {
                                max = freights[i];
                            }
                            if (freights[i] < min) {
                                min = freights[i];
                            }
                        }

                        // Two or more fields show a range even when all values are equal: [40, 40]
                        // gives "40-40元". One field gives "40元". With zero fields the loop does
                        // not run and the price text is unchanged.
                        if (freights.length > 1) {
                            mTvPrice.setText(min + "-" + max + "元");
                        } else {
                            for (int i = 0; i < freights.length; i++) {
                                mTvPrice.setText(freights[i] + "元");
                            }
                        }

                        // This scan works the same way as the freight scan.
                        int[] distances = mTransport_distance.stream().mapToInt(Integer::valueOf).toArray();
                        int maxDistance = distances.length > 0 ? distances[0] : 0, minDistance = maxDistance;
                        for (int j = 0; j < distances.length; j++) {
                            // Each distance is printed to standard output, separated by spaces,
                            // with no trailing newline.
                            System.out.print(distances[j] + " ");
                            if (distances[j] < minDistance) {
                                minDistance = distances[j];
                            }
                            if (distances[j] > maxDistance) {
                                maxDistance = distances[j];
                            }
                        }

                        // The same display rule as for price applies: [3, 8] gives "3-8公里" and [5]
                        // gives "5公里".
                        if (distances.length > 1) {
                            mTvDistance.setText(minDistance + "-" + maxDistance + "公里");
                        } else {
                            for (int i = 0; i < distances.length; i++) {
                                mTvDistance.setText(distances[i] + "公里");
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure of the detail request, including a parse error in the
                        // success consumer, shows this toast. There is no retry.
                        Toast.makeText(Site.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The loader is set first, then the images, then start, so the banner builds its pages with
     * this loader and these three URLs.
     */
    private void initImage() {
        mBanner.setImageLoader(new GlideImageLoader());

        String[] array = {image1, image2, image3};
        List<String> list = Arrays.asList(array);
        mBanner.setImages(list);
        mBanner.start();
    }

    class GlideImageLoader implements ImageLoaderInterface {

        @Override
        public void displayImage(Context context, Object path, View imageView) {
            // path is one of the URL strings passed to setImages. Picasso loads it into the
            // ImageView that createImageView made for the banner.
            Picasso.with(context).load(String.valueOf(path)).into((ImageView) imageView);
        }

        @Override
        public ImageView createImageView(Context context) {
            return new ImageView(context);
        }
    }

    /**
     * Backs the grid with one text cell per disposal field name from mGridviewList.
     */
    class MyGridViewAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public MyGridViewAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // This returns mGvSizi, which equals the size of mGridviewList and is 0 when there are
            // no fields.
            return mGvSizi != 0 ? mGvSizi : 0;
        }

        @Override
        public Object getItem(int position) {
            return mGvSizi != 0 ? mGvSizi : position;
        }

        @Override
        public long getItemId(int position) {
            return mGvSizi != 0 ? mGvSizi : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // On first use the item layout is inflated and its TextView is cached in a ViewHolder
            // stored as the tag. Recycled views reuse that holder and skip findViewById.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_gridview_item, null);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.title);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position is a valid index into mGridviewList because getCount returns that list's
            // size.
            holder.textView.setText(mGridviewList.get(position));

            return convertView;
        }

        class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to press call, so
     * no call permission is needed.
     */
    private void callphone(String tel) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + tel));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id. Each case ends with break, so a click runs only its
        // own action.
        switch (v.getId()) {
            case R.id.site_btn_apply: {
                setmBtnApply();
            }
            break;
            case R.id.site_btn_callphone: {
                callphone(tel);
            }
            break;

            default:
        }
    }

    @SuppressLint("CheckResult")
    private void setmBtnApply() {
        // Without a plate number no request is sent. The positive button opens CarInformation to
        // add one, and the negative button only closes the dialog.
        if (TextUtils.isEmpty(car_number)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Site.this);
            builder.setTitle("去添加车牌");
            builder.setMessage("添加车牌号码了才能加入工程组哦");
            builder.setPositiveButton("去添加", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Site.this, CarInformation.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("不去", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            // 报名接口调用
            RxHttp.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // The subscription is stored so that onDestroy can dispose it. The response's "data"
            // string is either the already-a-member text or a message that is shown to the user.
            mDisposable = API.addProject(token, hash , car_number)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {

                        }
                    })
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            System.out.println("Site\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014>>> s " + s);
                            JsonData data = JsonData.create(s);
                            // This is an exact match on the server text. In that case an
                            // information dialog is shown and the user stays on this screen.
                            if (data.optString("data").equals("已经是该组成员")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Site.this);
                                builder.setTitle("您已经是该组成员");
                                builder.setMessage("您已经是该组成员,不要重复加入！");
                                builder.setPositiveButton("确定", (dialog, which) -> {

                                });
                                builder.show();
                            } else {
                                // Any other "data" text is shown as the message, and confirming
                                // opens Home.
                                AlertDialog.Builder builder = new AlertDialog.Builder(Site.this);
                                builder.setTitle("加入工程组");
                                builder.setMessage(data.optString("data"));
                                builder.setPositiveButton("确定", (dialog, which) -> {
                                    startActivity(new Intent(Site.this, Home.class));
                                });
                                builder.show();

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed join request only shows this toast; car_number and the
                            // screen stay unchanged, so the user can tap apply again.
                            Toast.makeText(Site.this, "申请失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }


    }
}
