/*
 * Shows the user agreement and privacy terms once, and records acceptance in default shared
 * preferences under one boolean key. onCreate reads that flag through isShowPolicyTip, and when it
 * is already false it starts Login at once. Otherwise init builds a styled text with two clickable
 * ranges that open TermsService and TermsPrivace, and it routes both buttons into onClick.
 * Accepting with the checkbox ticked stores false through closeShowPolicyTip, then starts Login
 * and finishes this screen. Declining calls exit, which finishes the listed activities and ends
 * the process, and every key press is swallowed, so the buttons and links are the only way
 * forward.
 */
package com.velretor.www.tufangyun.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velretor.www.tufangyun.R;

import java.util.LinkedList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * function: 隐私协议条款弹出界面
 */
public class PrivacyAndPolicy extends AppCompatActivity  implements View.OnClickListener {

    /**
     * Static, so one list is shared by every instance of this screen, and exit finishes each
     * activity held in it.
     */
    public static List<Activity> activityList = new LinkedList<Activity>();
    /**
     * Static cache filled lazily by whichever of isShowPolicyTip or closeShowPolicyTip runs first;
     * both null-check it, so their call order does not matter.
     */
    private static SharedPreferences sharedPreferences;//用于存储设置信息
    private SharedPreferences.Editor editor;//用于存储设置信息
    /**
     * Preference key for the show-tip flag; an absent key reads as true, so a fresh install shows
     * the agreement.
     */
    private static final String KEY_IS_SHOW_POLICY_TIP = "KISPT";
    private Button button_pp_no;
    private Button button_pp_yes;
    private CheckBox checkbox_pp;
    private TextView text_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privac_and_policy);
        //如果已同意过协议，那么直接进入登录界面！
        //同意过的标志，存在了共享参数里面，默认是从未同意过！
        if (!isShowPolicyTip()) {
            // This screen finishes once Login starts, so it is not left behind Login in the back
            // stack. init() below still runs.
            startActivity(new Intent(PrivacyAndPolicy.this, Login.class));
            finish();
        }
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs each time focus comes back, such as on returning from a terms screen, so the
            // bar setting is applied again every time.
            ultimateBarStatus();
        }
    }
    private void ultimateBarStatus() {//隐藏状态栏
        UltimateBar ultimateBar = new UltimateBar(this);
        ultimateBar.setHintBar();
    }

    private void init() {
        text_content = findViewById(R.id.text_content);
        button_pp_yes = findViewById(R.id.button_pp_yes);
        button_pp_no = findViewById(R.id.button_pp_no);
        checkbox_pp =  findViewById(R.id.checkbox_pp);
        //设置按钮
        button_pp_yes.setOnClickListener((v) -> {
            onClick(v);
        });
        button_pp_no.setOnClickListener((v) -> {
            onClick(v);
        });

        //设置TextView的文本显示内容
        SpannableString spanPrivacy = new SpannableString("      感谢您选择土方云APP!我们非常重视您的个人信息和隐私保护,为了更好地保障您的个人权益,在您使用我们的产品前,请务必审慎阅读《土方云用户协议》与《土方云隐私政策》内的所有条款，尤其是:\n" +
                "      1. 我们对您的个人信息的收集、保存、使用、对外提供保护等规则条款,以及您的用户权利等条款;\n" +
                "      2. 约定我们的限制责任、免责条款;\n" +
                "      3. 其他以颜色或加粗进行标识的重要条款.如您对以上协议有任何疑问,可通过人工客服或发邮件至 support@mail.example 与我们联系.\n" +
                "      您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容.\n" +
                "      如您同意以上协议内容，请点击“同意并继续”开始使用我们的产品和服务！");
        //设置文字的前景色
        spanPrivacy.setSpan(new ForegroundColorSpan(Color.parseColor("#2196f3")), 68, 77, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//注册协议
        // Offsets 68 to 77 and 78 to 87 are char indices into the literal above, end exclusive;
        // the colour, 60-pixel size and click spans on each range must be moved together if the
        // text changes.
        spanPrivacy.setSpan(new AbsoluteSizeSpan(60),68,77,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanPrivacy.setSpan(new ForegroundColorSpan(Color.parseColor("#2196f3")), 78, 87, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//隐私政策
        spanPrivacy.setSpan(new AbsoluteSizeSpan(60),78,87,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //开始配置用户服务条款
        ClickableSpan clickableSpanUserService = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the service terms on top of this screen, which stays alive, so Back on the
                // terms page comes back here.
                Intent intent = new Intent(PrivacyAndPolicy.this, TermsService.class);
                startActivity(intent);
            }
        };
        spanPrivacy.setSpan(clickableSpanUserService, 68, 77, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置Clickable属性
        text_content.setMovementMethod(LinkMovementMethod.getInstance());//这个代码必须添加，否则不可点击
        //开始配置用户隐私条款
        ClickableSpan clickableSpanUserPrivace = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyAndPolicy.this, TermsPrivace.class);
                startActivity(intent);
            }
        };
        spanPrivacy.setSpan(clickableSpanUserPrivace, 78, 87, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置Clickable属性
        text_content.setMovementMethod(LinkMovementMethod.getInstance());//这个代码必须添加，否则不可点击
        // The text is set after all spans are attached, and the movement method set above is what
        // sends taps on the text to the clickable spans.
        text_content.setText(spanPrivacy);
    }

    //拦截所有按键消息（包括返回键）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super marks every key as handled, so Back does not close
        // the screen.
        return true;
    }

    //关闭所有已记录的界面并退出程序
    public void exit() {
           // The process ends right after this loop, so finish() only lets each listed activity
           // start closing; an empty list still exits.
           for (Activity activity : PrivacyAndPolicy.activityList) {
                activity.finish();
            }
            System.exit(0);//退出程序；
    }

    //视图点击监听
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_pp_no://未同意
                exit();
                break;
            case R.id.button_pp_yes://同意，则跳转
                // With the box unticked nothing happens: no message, no stored flag and no
                // navigation.
                Boolean isChecked = checkbox_pp.isChecked();
                if(isChecked) {
                    //标致隐私政策的选项已读并且关闭！
                    closeShowPolicyTip();
                    // commit() writes synchronously, so the flag is stored before Login starts. If
                    // the write fails, the tip shows again on the next launch. The accepted
                    // agreement finishes, so Back on Login does not return to it.
                    startActivity(new Intent(PrivacyAndPolicy.this, Login.class));//成功跳转到登录界面！！
                    finish();
                }
                break;
        }
    }

    //关闭平台协议提示
    public boolean closeShowPolicyTip() {
        if (sharedPreferences == null) {
            //PreferenceManager用以存取用户轻量级配置和偏好，即键值对，多见于预偏项
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_SHOW_POLICY_TIP, false);//标记协议提示不再显示
        // Stores false, so later calls to isShowPolicyTip return false and onCreate skips straight
        // to Login.
        return editor.commit();
    }

    //判断隐私协议是否显示，即是否属于第一次打开启动界面！
    public boolean isShowPolicyTip() {

        // Same lazy setup as closeShowPolicyTip, because onCreate calls this before any write has
        // happened.
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        //返回持久化的协议提示标志！默认需要显示！
        return sharedPreferences.getBoolean(KEY_IS_SHOW_POLICY_TIP, true);
    }

}
