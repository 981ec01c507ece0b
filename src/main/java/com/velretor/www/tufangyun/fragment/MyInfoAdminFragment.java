/*
 * Shows an account page with project, qualification and top-up entries and a project count. init,
 * run from onActivityCreated, reads the token, role and names from the "UserInfo" preferences,
 * finds the views through the host activity and registers this fragment as their click listener.
 * onClick then routes each view id to a method that starts one activity. onStart calls initData,
 * which requests the work-order list with the token read in init and writes its size into the
 * count label. The fragment lifecycle runs onActivityCreated before onStart, so token and
 * mTvAdmFmPro are set before initData uses them.
 */
package com.velretor.www.tufangyun.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MyInfoAdminFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout mBtnAdminProject;
    private TextView mTvEnterpriseIdentityRole;
    private RelativeLayout mBtnEnterpriseQualification;
    /**
     * Account type from preferences, 1 when the key is missing; only 1 and 2 change the state
     * label.
     */
    private int role;


    private LinearLayout mLlEn_enterpriseOnclick;
    private String token;
    private TextView mTvAdmFmPro;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private RecyclerView mRecyclerView;
    private ArrayList<JsonData> items = new ArrayList<JsonData>();//展示数据的总和
    private List<JsonData> dataList;
    private int dataListSizi;
    private TextView mTvAdmState;
    private String driver_name;
    private String identity_role;
    private ImageView mIvInfoSet;
    private ImageView mIvInfoNotice;
    private String username;
    private JsonData data;
    private ImageView mIvUserPhoto;
    private TextView mTvUserName;


    private List<String> mRvEarthworkNameList;
    private List<String> mHashList;
    private List<String> mRvEarthworkIdList;
    private List<String> mRvWorkorderCountList;
    private String hash;
    private String earthwork_id;
    private String workorder_count;
    private String earthwork_name;
    private ImageView mBtnSiteTopUp;
    private TextView mBtnAddSite;
    /**
     * Subscription from the latest initData call; each onStart replaces it, and onDestroyView
     * disposes whichever one it holds at that moment.
     */
    private Disposable mDisposable;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The views inside are found later through the activity's findViewById, so an id that also
        // exists elsewhere in the activity's view tree may resolve to that other view.
        return inflater.inflate(R.layout.my_info_admin_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();

    }

    private void init() {

        //SharedPreferences数据
        SharedPreferences token_On = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // A missing token becomes an empty string, and initData still sends it.
        token = token_On.getString("auth_token", "");//用户凭证
        role = token_On.getInt("role", 1);

        identity_role = token_On.getString("identity_role", "");
        username = token_On.getString("username", "");//账号
        driver_name = token_On.getString("driver_name", "");//昵称

//头像
        mIvUserPhoto = getActivity().findViewById(R.id.myiv_userphoto);
        mIvUserPhoto.setOnClickListener(this);

        //账号
        mTvUserName = getActivity().findViewById(R.id.mytv_username);
        // Shows the nickname only; an empty stored nickname leaves the label blank, unlike the
        // driver page, which falls back to the account name.
        mTvUserName.setText(driver_name);//设置用户名

        //设置功能
        mIvInfoSet = getActivity().findViewById(R.id.myinfo_set);
        mIvInfoSet.setOnClickListener(this);
        //系统公告
        mIvInfoNotice = getActivity().findViewById(R.id.myinfo_notice);
        mIvInfoNotice.setOnClickListener(this);

        //企业认证
        mBtnEnterpriseQualification = getActivity().findViewById(R.id.btn_enterprise_qualification);
        mBtnEnterpriseQualification.setOnClickListener(this);

        //项目管理
        mBtnAdminProject = getActivity().findViewById(R.id.btn_admin_project);
        mBtnAdminProject.setOnClickListener(this);


        //账号类型
        mTvAdmState = getActivity().findViewById(R.id.mytv_state);
        // Role 1 gives the driver label and 2 the enterprise administrator label; any other stored
        // value leaves the text from the layout.
        if (role == 1) {
            mTvAdmState.setText("司机");
        }
        if (role == 2) {
            mTvAdmState.setText("企业管理员");
        }

        //工程数量
        mTvAdmFmPro = getActivity().findViewById(R.id.mytv_admin_project_count);

        //充值
        mBtnSiteTopUp = getActivity().findViewById(R.id.btn_site_top_up);
        mBtnSiteTopUp.setOnClickListener(this);








    }


    @Override
    public void onClick(View v) {

        // Each case matches an id registered in init; the notice entry only shows a toast, and ids
        // not listed do nothing.
        switch (v.getId()) {

            case R.id.myiv_userphoto://头像
                setmIvUserPhoto();
                break;


            case R.id.myinfo_set://设置
                setMyInFoSet();
                break;

            case R.id.myinfo_notice://系统公告
                Toast.makeText(getActivity(), "功能正在开发中......", Toast.LENGTH_LONG).show();
                break;

            case R.id.btn_admin_project://项目管理
                setmBtnAdminProject();
                break;

            case R.id.btn_site_top_up://充值
                setmBtnSiteTopUp();
                break;

            case R.id.btn_enterprise_qualification:  //企业认证
                setEnterprise_qualification();
                break;

            default:
                break;

        }

    }


    /*
     * 设置
     * */
    private void setMyInFoSet() {
        Intent intent = new Intent(getActivity(), com.velretor.www.tufangyun.activity.information.SetActivity.class);
        startActivity(intent);
    }


    /*
     *  项目管理
     * */
    private void setmBtnAdminProject() {
        Intent intent = new Intent(getActivity(), com.velretor.www.tufangyun.activity.enterprise.ProjectManagement.class);
        startActivity(intent);

    }


    //头像
    private void setmIvUserPhoto() {
        Intent intent = new Intent(getActivity(), com.velretor.www.tufangyun.activity.information.About.class);
        startActivity(intent);
    }


    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }


    @SuppressLint("CheckResult")
    private void initData() {
        // Runs on every onStart, so coming back to this page requests the list again and refreshes
        // the count.
        mDisposable = API.earthwork_workorder_list(token)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                }).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                        // Takes the "data" array of the response; for three entries the label
                        // reads "共3个".
                        dataList = JsonData.create(s).optJson("data").toArrayList();
                        dataListSizi = dataList.size();


                        mTvAdmFmPro.setText("共" + dataListSizi + "个");


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {


                        // On failure only a console line is printed, so the label keeps its
                        // previous text or the layout's.
                        System.out.println("Enterprise_home------------获取失败------");

                    }
                });
    }


//企业认证
    @SuppressLint("CheckResult")
    private void setEnterprise_qualification() {
        Intent intent = new Intent(getActivity(), com.velretor.www.tufangyun.activity.enterprise.EnterpriseQualification.class);
        startActivity(intent);
    }




//充值
    private void setmBtnSiteTopUp() {
        Intent intent = new Intent(getActivity(), com.velretor.www.tufangyun.activity.enterprise.Pay.class);
        startActivity(intent);


    }



}
