/*
 * Picks which account page to show from the stored role and hides the system navigation bar.
 * onActivityCreated calls readAccount, which loads the token, code, account, nickname and role
 * from the "UserInfo" preferences. readAccount then calls setLoginState, which puts
 * MyInfoAdminFragment or MyInfoDriverFragment into the fl_fragment_ab container through the child
 * fragment manager. hideBottomUIMenu then sets the window's system UI flags according to the
 * platform version.
 */
package com.velretor.www.tufangyun.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.circleimageview.CircleImageView;

public class MyInformationFragment extends Fragment {
    private RelativeLayout mBtnAccuntInformation;
    private RelativeLayout mBtnVehicleInformation;
    private RelativeLayout mBtnDocuments;
    private RelativeLayout mBtnAdminInformation;
    private RelativeLayout mBtnEnterprise;
    private TextView mTvUsername;//账号
    private String auth_token;
    private String driver_name;
    private int role;
    private String username;
    private int code;
    private CircleImageView mIvUserPhoto;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ftbe_me, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readAccount();
        hideBottomUIMenu();
    }

    public void readAccount() {
        //SharedPreferences数据----------------------------------------------
        SharedPreferences UserAccount = getActivity()
                .getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        auth_token = UserAccount.getString("auth_token", "");//用户凭证
        code = UserAccount.getInt("code", 1);

        username = UserAccount.getString("username", "");// 账号
        driver_name = UserAccount.getString("driver_name", "");// 昵称
        // A missing role reads as 1, so an account with no stored role gets the driver page.
        role = UserAccount.getInt("role", 1);//标记用户类型
        setLoginState();
    }



    /*
     * 根据角色加载对应的fragment
     */

    private void setLoginState() {
        // Role 2 gives the admin page and 1 or -1 the driver page; any other value places no child
        // and leaves the container as it was.
        if (role == 2){//判断为企业管理员角色
            //加载布局
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_fragment_ab, new MyInfoAdminFragment())
                    .commit();

        } else if (role == 1|| role == -1  ) {//用户标记为司机或默认角色
            //加载布局
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_fragment_ab, new MyInfoDriverFragment())
                    .commit();

        }

    }





  /*
  * 关于底部导航栏
  * */

  protected void hideBottomUIMenu() {               //隐藏底部虚拟按键

      // API 12 to 18 only hide the navigation bar, which comes back after the next touch. From 19
      // the immersive flag keeps it hidden until the user swipes from the edge, and the layout
      // flags let content extend beneath it. Versions 11 and lower are left unchanged.
      if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
          View v = getActivity().getWindow().getDecorView();
          v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      } else if (Build.VERSION.SDK_INT >= 19) {

          View decorView = getActivity().getWindow().getDecorView();

          int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏虚拟按键(导航栏)
                  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_IMMERSIVE;

          decorView.setSystemUiVisibility(uiOptions);

          // Makes the navigation bar translucent whenever it does appear.
          getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      }
  }














}
