/*
 * Shows a driver's account page and opens the matching screen for each entry. initButton, run from
 * onActivityCreated, reads the account values from the "UserInfo" preferences and finds seven
 * views through the host activity. It shows the nickname or, when that is empty, the account name,
 * and registers this fragment as the click listener of all seven views. onClick maps each view id
 * to one startActivity call; the photo and the name both open the same personal-information
 * screen. Nothing is fetched from the network, so the page reflects what the preferences held when
 * onActivityCreated ran.
 */
package com.velretor.www.tufangyun.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.activity.auxiliary_administrator.MyProject;
import com.velretor.www.tufangyun.activity.enterprise.EnterpriseQualification;
import com.velretor.www.tufangyun.activity.information.AccuntInformation;
import com.velretor.www.tufangyun.activity.information.CarInformation;
import com.velretor.www.tufangyun.activity.information.MyInfromation;
import com.velretor.www.tufangyun.activity.information.OrderInformation;
import com.velretor.www.tufangyun.utils.circleimageview.CircleImageView;

public class MyInfoDriverFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout mBtnAccuntInformation;
    private RelativeLayout mBtnVehicleInformation;
    private RelativeLayout mBtnDocuments;
    private RelativeLayout mBtnAdminInformation;
    private RelativeLayout mBtnApplyForAdmin;
    private RelativeLayout mBtnAuxiliaryAdministrator;
    private TextView mTvUsername;//账号
    private String auth_token;
    private String driver_name;
    private int role;
    private String username;
    private int code;
    private CircleImageView mIvUserPhoto;


    public MyInfoDriverFragment() {
    }
    /**
     * Gives a new instance with no arguments; all state comes from the preferences in initButton.
     */
    public static MyInfoDriverFragment newInstance() {
        return new MyInfoDriverFragment();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.my_info_driver_fragment, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initButton();
    }

    public void initButton() {

        //SharedPreferences数据----------------------------------------------
        SharedPreferences UserAccount = getActivity()
                .getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        auth_token = UserAccount.getString("auth_token", "");//用户凭证
        code = UserAccount.getInt("code", 1);

        username = UserAccount.getString("username", "");// 账号
        driver_name = UserAccount.getString("driver_name", "");// 昵称
        role = UserAccount.getInt("role", 1);//标记用户类型

        // Looked up through the activity rather than this fragment's view; the admin page uses the
        // same photo and name ids, and MyInformationFragment places only one of the two pages in
        // its container at a time.
        mIvUserPhoto = getActivity().findViewById(R.id.myiv_userphoto);
        mTvUsername = getActivity().findViewById(R.id.mytv_username);//账号
        mBtnVehicleInformation = getActivity().findViewById(R.id.btn_vehicle_information);//车辆信息
        mBtnAccuntInformation = getActivity().findViewById(R.id.btn_account_infomation);//账户信息
        mBtnDocuments = getActivity().findViewById(R.id.btn_documents);//单据
        mBtnApplyForAdmin = getActivity().findViewById(R.id.btn_enterprise_apply_for_admin);//申请成为企业管理员
        mBtnAuxiliaryAdministrator = getActivity().findViewById(R.id.btn_enterprise_auxiliary_administrator);//成为辅助管理员

        mIvUserPhoto.setOnClickListener(this);
        mTvUsername.setOnClickListener(this);
        //先判断driver_name值是否为空(isEmpty())，不为空时显示用户昵称，为空时显示账号。
        if (driver_name.isEmpty()) {
            // With no stored nickname and an account of "u1", the label reads "u1".
            mTvUsername.setText(username);//展示账号
        } else {
            mTvUsername.setText(driver_name);//展示昵称
        }
        mBtnVehicleInformation.setOnClickListener(this);
        mBtnAccuntInformation.setOnClickListener(this);
        mBtnDocuments.setOnClickListener(this);
        mBtnApplyForAdmin.setOnClickListener(this);
        mBtnAuxiliaryAdministrator.setOnClickListener(this);




    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through without action; each listed case starts exactly one
        // activity.
        switch (v.getId()) {

//点此转到个人信息界面
            case R.id.myiv_userphoto://头像
                setmIvUserPhoto();
                break;

            case R.id.mytv_username://昵称
                setmTvUsername();
                break;

            case R.id.btn_vehicle_information: //车辆信息
                setmBtnVehicleInformation();
                break;

            case R.id.btn_account_infomation: //账户信息
                setmBtnAccuntInformation();
                break;

            case R.id.btn_documents://单据

                // Opens the order screen directly instead of through a helper method like the
                // other cases.
                Intent intent = new Intent(getActivity(), OrderInformation.class);
                startActivity(intent);

                break;
            case R.id.btn_enterprise_apply_for_admin://申请成为企业管理员
                setmBtnEnterprise();
                break;
            case R.id.btn_enterprise_auxiliary_administrator://申请成为辅助管理员
                setmBtnAuxiliaryAdministrator();
                break;
        }

    }


    private void setmBtnAccuntInformation() {
        Intent intent = new Intent(getActivity(), AccuntInformation.class);
        startActivity(intent);

    }

    private void setmBtnVehicleInformation() {
        Intent intent = new Intent(getActivity(), CarInformation.class);
        startActivity(intent);
    }


    private void setmIvUserPhoto() {
        Intent intent = new Intent(getActivity(), MyInfromation.class);
        startActivity(intent);
    }

    /**
     * Same target as the photo, so tapping either the picture or the name leads to one screen.
     */
    private void setmTvUsername() {
        Intent intent = new Intent(getActivity(), MyInfromation.class);
        startActivity(intent);
    }


    private void setmBtnEnterprise() {

        // Applying to become an enterprise administrator opens the same qualification screen that
        // the admin page opens.
        Intent intent = new Intent(getActivity(), EnterpriseQualification.class);
        startActivity(intent);

    }

    /**
     * Becoming an auxiliary administrator starts from the MyProject screen.
     */
    private void setmBtnAuxiliaryAdministrator() {
        //申请成为辅助管理员
        Intent intent = new Intent(getActivity(), MyProject.class);
        startActivity(intent);
    }
}
