/*
 * Drives the register, password reset, login and my-information screens under Robolectric against
 * the local StubServer that AppHost starts. Each test fills EditTexts, taps buttons, and checks
 * toasts, started activities and stored preferences. Checks that fail locally show their toast at
 * once. Answers from the server arrive later, so waitFor and waitForStart idle the main looper
 * until the toast or intent appears. The server starts only once per class loader, so its accounts
 * survive from test to test, and each test uses a phone number of its own.
 */
package com.velretor.www.tufangyun;

import static com.velretor.www.tufangyun.AppHost.assertStarted;
import static com.velretor.www.tufangyun.AppHost.withText;
import static com.velretor.www.tufangyun.AppHost.call;
import static com.velretor.www.tufangyun.AppHost.server;
import static com.velretor.www.tufangyun.AppHost.waitFor;
import static com.velretor.www.tufangyun.AppHost.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velretor.www.tufangyun.activity.information.About;
import com.velretor.www.tufangyun.activity.information.MyComprehensiveInformation;
import com.velretor.www.tufangyun.activity.information.MyInfromation;
import com.velretor.www.tufangyun.activity.information.UserHeadPortrait;
import com.velretor.www.tufangyun.activity.login.ForgetThePassword;
import com.velretor.www.tufangyun.activity.login.Login;
import com.velretor.www.tufangyun.activity.login.RegisterAnAccount;
import com.velretor.www.tufangyun.activity.login.TermsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Register, reset the password, log in, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before each test. It starts the server on first use, clears any recorded crash, and
     * points HttpConfig back at the server.
     */
    @Before
    public void startServer() {
        server();
    }

    @Test
    public void registerCountsDownRefusesGapsAndOpensLoginWithTheServersText() {
        // A number no other test uses, because the server still holds accounts registered by
        // earlier tests.
        String mobile = "13910000001";
        RegisterAnAccount screen = Robolectric.buildActivity(RegisterAnAccount.class).setup().get();
        TextView codeButton = screen.findViewById(R.id.tv_raa_pw_phone_code);
        View submit = screen.findViewById(R.id.btn_submit);

        // An empty phone is refused before any request is sent, so the toast is already there with
        // no wait.
        codeButton.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.et_raa_phone, mobile);
        codeButton.performClick();
        // Sending the code needs the server's answer, so the test idles until the toast shows.
        waitFor("the code to be sent", () -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown starts at 60, and the button takes no taps while it runs.
        assertEquals("(60) 秒后可重新发送", codeButton.getText().toString());
        assertFalse(codeButton.isClickable());
        // Robolectric's paused looper lets virtual time jump ahead. 61 seconds passes the whole
        // countdown, so the button is back to its retry text and takes taps again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());

        // The checks run in a fixed order: phone, code, password, then agreement. Each gap is
        // filled before the next one is tried, so each toast names the first gap left.
        submit.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.et_code, server().lastSmsCode(mobile));
        submit.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.et_password, "pw-4");
        submit.performClick();
        assertEquals("请勾选我已同意用户协议", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.et_raa_phone, "");
        submit.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        set(screen, R.id.et_raa_phone, mobile);
        ((CheckBox) screen.findViewById(R.id.cb_raa)).setChecked(true);
        submit.performClick();
        // With every field set, registration succeeds and the screen opens Login. waitForStart
        // idles until that intent shows.
        assertEquals(Login.class.getName(), waitForStart(screen).getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // A direct login to the server returns a token, which confirms the account exists with
        // this password.
        assertFalse(AppHost.token(mobile, "pw-4").isEmpty());

        submit.performClick();  // the same phone again: the server's refusal is shown
        waitFor("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, no other screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.tv_raa_cbtext).performClick();
        // The terms screen is started at once, with no request, so the intent is read without
        // waiting.
        assertEquals(TermsService.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordGetsACodeRefusesGapsAndTheNewPasswordLogsIn() {
        String mobile = "13910000002";
        // Registered straight through the server, so the test begins at the reset screen.
        AppHost.register(mobile, "old-5");
        ForgetThePassword screen = Robolectric.buildActivity(ForgetThePassword.class).setup().get();
        TextView codeButton = screen.findViewById(R.id.tv_pw_phone_code);
        View submit = screen.findViewById(R.id.btn_pw_submit);

        codeButton.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.et_pw_phone, mobile);
        codeButton.performClick();
        waitFor("the code to be sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog, shown while the code was requested, is closed once the answer
        // arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(codeButton.isClickable());

        set(screen, R.id.et_pw_phone, "");
        // Here the order differs from registration: phone, then new password, then code.
        submit.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.et_pw_phone, mobile);
        submit.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.et_pw_pw1, "new-5");
        submit.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.et_pw_code, "000000".equals(server().lastSmsCode(mobile)) ? "111111" : "000000");
        submit.performClick();
        // The wrong code goes to the server, and its refusal comes back as a toast.
        waitFor("the refusal", () -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));

        set(screen, R.id.et_pw_code, server().lastSmsCode(mobile));
        submit.performClick();
        assertEquals(Login.class.getName(), waitForStart(screen).getComponent().getClassName());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password works through the app's own Login screen, which opens Home.
        assertEquals(Home.class.getName(), AppHost.logIn(mobile, "new-5").getComponent().getClassName());
        // No log line may contain the new password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("new-5"));
    }

    @Test
    public void logInRefusesGapsAndWrongPasswordsStoresTheSessionAndRemembersTheAccount() {
        String mobile = "13910000003";
        AppHost.register(mobile, "pw-6");
        // Saves a vehicle record for the account directly, so the login answer has driver and car
        // fields to store.
        call("POST", "car-info/save", AppHost.token(mobile, "pw-6"), "{\"car_number\":\"桂A12345\",\"driver_name\":\"张三\","
                + "\"carrying_capacity\":\"20\",\"car_region\":\"2\",\"driving_licence\":\"\",\"driving_permit\":\"\",\"car_number_type\":\"1\"}");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // An earlier password is planted so the test can show that login removes it.
        login.getSharedPreferences("UserInfo", 0).edit().putString("passwordsp", "old").commit();
        View button = login.findViewById(R.id.btn_login);

        button.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        set(login, R.id.et_login_phone, mobile);
        button.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        set(login, R.id.et_login_pw, "wrong");
        button.performClick();
        // A wrong password is sent to the server, the refusal arrives later, and no screen is
        // started.
        waitFor("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        set(login, R.id.et_login_pw, "pw-6");
        button.performClick();
        assertEquals(Home.class.getName(), waitForStart(login).getComponent().getClassName());
        SharedPreferences session = login.getSharedPreferences("UserInfo", 0);
        // The session holds the answer's code 200000 and the fields from the saved vehicle record.
        // car_region comes back as the string saved above.
        assertEquals(200000, session.getInt("code", 0));
        assertEquals(mobile, session.getString("username", ""));
        assertEquals("张三", session.getString("driver_name", ""));
        assertEquals("桂A12345", session.getString("car_number", ""));
        assertEquals("2", session.getString("car_region", ""));
        assertEquals(1, session.getInt("role", 0));
        // The stored token is checked with a real request: wallet/view must accept it and answer
        // 200000.
        assertEquals(200000, call("GET", "wallet/view", session.getString("auth_token", ""), null).optInt("code"));
        assertFalse("no password is kept, an older one neither", session.contains("passwordsp"));

        // A new Login screen fills in the remembered phone and leaves the password empty.
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(mobile, ((EditText) next.findViewById(R.id.et_login_phone)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.et_login_pw)).getText().toString());
    }

    @Test
    public void myInformationShowsTheDriverLogsOutAndOpensItsScreens() {
        String mobile = "13910000004";
        AppHost.register(mobile, "pw-7");
        call("POST", "car-info/save", AppHost.token(mobile, "pw-7"), "{\"car_number\":\"桂B54321\",\"driver_name\":\"李四\","
                + "\"carrying_capacity\":\"15\",\"car_region\":\"1\",\"driving_licence\":\"\",\"driving_permit\":\"\",\"car_number_type\":\"2\"}");
        // Logging in through the app stores the session that MyInfromation reads to show the
        // driver's name.
        AppHost.logIn(mobile, "pw-7");
        MyInfromation screen = Robolectric.buildActivity(MyInfromation.class).setup().get();
        assertEquals("李四", ((TextView) screen.findViewById(R.id.tv_username_sz)).getText().toString());

        // Each entry opens its screen at once. assertStarted takes the next started intent off
        // Robolectric's queue, so each check sees only the latest start.
        screen.findViewById(R.id.btn_infrom).performClick();
        assertStarted(screen, MyComprehensiveInformation.class);
        screen.findViewById(R.id.btn_about).performClick();
        assertStarted(screen, About.class);
        // The account settings row is found by its text, by searching the window's views.
        withText(screen.getWindow().getDecorView(), "账号设置").performClick();
        assertStarted(screen, UserHeadPortrait.class);

        // Exit asks first. The negative button closes the dialog, leaves the screen open and
        // starts nothing.
        screen.findViewById(R.id.btn_exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the work posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.btn_exit).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button finishes this screen and opens Login.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertStarted(screen, Login.class);
    }

    /**
     * Replaces the text of the EditText with this id; an empty string clears it.
     */
    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
