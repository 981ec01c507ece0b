/*
 * Hosts the home screen, which has three tabs: a ViewPager of three fragments and a RadioGroup of
 * three buttons kept in step with it. onCreate sets up the system bars, then builds the pager and
 * hooks both listeners, then gives each button its selector image. A swipe fires
 * myOnPageChangeListener, which checks the matching button. A tap fires myCheckChangeListener,
 * which jumps the pager to the matching page. A back press asks for a second press within 2000 ms
 * before the app leaves.
 */
package com.velretor.www.tufangyun;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velretor.www.tufangyun.fragment.EngineeringFragment;
import com.velretor.www.tufangyun.fragment.MyInformationFragment;
import com.velretor.www.tufangyun.fragment.WasteResidueFragment;
import com.velretor.www.tufangyun.fragment.myFragmentPagerAdapter;
import com.velretor.www.tufangyun.utils.RadioButtonImgUtil;

import java.util.ArrayList;

public class Home extends FragmentActivity {
    private ViewPager mPager;
    private RadioGroup tabs_rg;
    private ArrayList<Fragment> fragmentList;
    private RadioButton rb_wr, rb_e, rb_my;
    /**
     * Time in ms of the last back press that showed the exit hint. Starting at 0 makes the first
     * press always count as more than 2000 ms ago.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftbe_home);
        // On API 21 and up, the translucent flags are cleared and the bars are drawn with a
        // transparent color, with the layout extending under them. On API 19 and 20, only the
        // translucent status flag is set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // 清除透明状态栏标志
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 清除半透明导航栏标志
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // 布局延伸到状态栏和导航栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            // 添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
            // 设置导航栏颜色为透明
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // 设置透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // 设置透明导航栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // The pager is built first. setRadioButtonImg looks up the three buttons on its own, so it
        // does not depend on initViewPager.
        initViewPager();
        setRadioButtonImg();
    }

    private void setRadioButtonImg() {
        rb_wr = findViewById(R.id.rb_wrf);
        rb_e = findViewById(R.id.rb_ef);
        rb_my = findViewById(R.id.rb_myf);
        // The order of the selectors must match the button order passed below: the first selector
        // goes to rb_wr, the second to rb_e and the third to rb_my.
        int[] seletor = new int[]{R.drawable.zhatu_selector, R.drawable.gongcheng_selector, R.drawable.db_me_selector};
        RadioButtonImgUtil.setRadioButtonImg(this, seletor,70, rb_wr, rb_e, rb_my);
    }

    private void initViewPager() {

        WasteResidueFragment wasteResidueFragment = new WasteResidueFragment();
        EngineeringFragment engineeringFragment = new EngineeringFragment();
        MyInformationFragment myInformationFragment = new MyInformationFragment();
        mPager = findViewById(R.id.fragement_vp);
        tabs_rg = findViewById(R.id.rg_ftbe);

        tabs_rg.setOnCheckedChangeListener(new myCheckChangeListener());

        fragmentList = new ArrayList<>();
        fragmentList.add(wasteResidueFragment);
        fragmentList.add(engineeringFragment);
        fragmentList.add(myInformationFragment);

        // The order of the fragments in this list fixes the page indexes (0 waste residue, 1
        // engineering, 2 my information). Both listeners below depend on that order.
        mPager.setAdapter(new myFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // This runs before the page listener is attached, so this call reaches no onPageSelected
        // in this class.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new myOnPageChangeListener());

    }

    @Override
    public void onBackPressed() {
        // Example: a press at t shows the hint and stores t. A second press at t+1500 leaves the
        // app. A second press at t+2500 shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Above API 7, the code sends the user to the launcher home screen and then ends the
            // process. Otherwise it asks ActivityManager to restart this package.
            if (Build.VERSION.SDK_INT > 7) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                System.exit(0);
            } else {// android2.1
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.restartPackage(getPackageName());
            }
        }
    }

    private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            // Maps page index to button id as 0 to rb_wrf, 1 to rb_ef, 2 to rb_myf. This is the
            // reverse of myCheckChangeListener, so both must change together.
            switch (arg0) {
                case 0:
                    tabs_rg.check(R.id.rb_wrf);
                    break;
                case 1:
                    tabs_rg.check(R.id.rb_ef);
                    break;
                case 2:
                    tabs_rg.check(R.id.rb_myf);
            }

        }

    }

    private class myCheckChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            switch (arg1) {
                case R.id.rb_wrf:
                    // Passing false jumps to the page without a smooth scroll animation.
                    mPager.setCurrentItem(0, false);
                    break;
                case R.id.rb_ef:
                    mPager.setCurrentItem(1, false);
                    break;
                case R.id.rb_myf:
                    mPager.setCurrentItem(2, false);
                    break;
            }
        }

    }
}
