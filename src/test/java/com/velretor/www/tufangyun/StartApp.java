/*
 * Runs the app from AppStart against the server from AppHost.server() and prints its HttpConfig
 * addresses. show idles the main looper, prints each screen's activity and texts, and writes a PNG
 * of it. Without the start.mobile property it stops at the screen the splash opens. With that
 * property it ticks the agreement, registers the number using the SMS code read from
 * server.lastSmsCode, logs in, and captures each screen up to the one the login opens. Each step
 * waits for the intent the previous screen started and launches it with AppHost.
 */
package com.velretor.www.tufangyun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velretor.www.tufangyun.activity.login.AppStart;
import com.velretor.www.tufangyun.utils.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start (not a test; the default run leaves it out): the app from its launcher, AppStart, in
 * Robolectric against the stand-in server. It prints each screen it reaches and writes its PNG
 * under target/screens/. With -Dstart.mobile it goes on as a new user: agrees, registers that
 * phone with the code the server logged, logs in and lands on Home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Counts the screens captured so far. It gives the file prefix, so the first file is
     * 01-AppStart.png.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        StubServer server = AppHost.server();
        System.out.println("stand-in server: " + HttpConfig.baseUrl + " and " + HttpConfig.update);
        AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
        show(splash);
        // 2500 ms takes the splash past its delay, so it has started the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Activity screen = show(AppHost.launch(AppHost.waitForStart(splash)));

        String mobile = System.getProperty("start.mobile", "");
        // An empty start.mobile ends the run after the first screen past the splash.
        if (mobile.isEmpty()) return;
        String password = System.getProperty("start.password", "123456");
        ((CheckBox) screen.findViewById(R.id.checkbox_pp)).setChecked(true);
        screen.findViewById(R.id.button_pp_yes).performClick();
        Activity login = show(AppHost.launch(AppHost.waitForStart(screen)));
        login.findViewById(R.id.tv_new_user).performClick();
        Activity register = AppHost.launch(AppHost.waitForStart(login));
        ((EditText) register.findViewById(R.id.et_raa_phone)).setText(mobile);
        register.findViewById(R.id.tv_raa_pw_phone_code).performClick();
        // Polls until the server has a code for this mobile, after the tap that requests one.
        AppHost.waitFor("the SMS code", () -> server.lastSmsCode(mobile) != null);
        ((EditText) register.findViewById(R.id.et_code)).setText(server.lastSmsCode(mobile));
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) register.findViewById(R.id.cb_raa)).setChecked(true);
        show(register);
        register.findViewById(R.id.btn_submit).performClick();
        login = show(AppHost.launch(AppHost.waitForStart(register)));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        show(AppHost.launch(AppHost.waitForStart(login)));
        server.stop();
    }

    /** Prints the screen's activity and texts, and writes its PNG. */
    private <T extends Activity> T show(T activity) throws Exception {
        // Idles the main looper so that pending layout is done before the texts and size are read.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : AppHost.texts(decor)) System.out.println("  " + text.replace('\n', ' '));
        // The @Config qualifiers set 360x640 dp at xhdpi, which is 720x1280 pixels. Drawing into
        // the bitmap needs the NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshot.dir property sets the base folder, which defaults to target.
        File dir = new File(System.getProperty("screenshot.dir", "target"), "screens");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // shown is incremented before formatting, so numbering starts at 01.
        File png = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png);
        return activity;
    }
}
