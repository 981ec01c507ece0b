package com.velretor.www.tufangyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velretor.www.tufangyun.activity.login.Login;
import com.velretor.www.tufangyun.utils.JsonData;

import com.velretor.www.tufangyun.utils.HttpConfig;

import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests and the start share: the stand-in server, waiting for answers, following screens. */
public final class AppHost {

    private static StubServer server;
    /** An error no subscriber handled: on a device it ends the app, here waitFor fails with it. */
    private static volatile Throwable crash;

    private AppHost() {
    }

    /** The stand-in server, started once per class loader, with the app's two domains pointed at it. */
    public static StubServer server() {
        if (server == null) server = StubServer.start(0);
        crash = null;
        RxJavaPlugins.setErrorHandler(e -> crash = e);
        HttpConfig.baseUrl = "http://127.0.0.1:" + server.port() + "/api/";
        HttpConfig.update = "http://127.0.0.1:" + server.port() + "/v1/";
        return server;
    }

    /** Points the app at a loopback port where nothing listens, as with no network; server() points it back. */
    public static void offline() {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HttpConfig.baseUrl = "http://127.0.0.1:" + free.getLocalPort() + "/api/";
            HttpConfig.update = "http://127.0.0.1:" + free.getLocalPort() + "/v1/";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Does it with no network, waits for the toast, and points the app back at the server. */
    public static void offline(Runnable action, String toast) {
        offline();
        ShadowToast.reset();
        action.run();
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        server();
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's thread). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (crash != null) throw new AssertionError("the app crashed", crash);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates and shows the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        assertNotNull(intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Arranges state on the server as another user or device would: a request straight to the
     * stand-in, e.g. call("POST", "user/sms", null, "{\"mobile\":\"13800000001\"}").
     */
    public static JsonData call(String method, String path, String token, String json) {
        try {
            String url = HttpConfig.update + path + (token == null ? "" : (path.contains("?") ? "&" : "?") + "access-token=" + token);
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod(method);
            if (json != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = http.getInputStream(); Scanner scan = new Scanner(in, "UTF-8")) {
                return JsonData.create(scan.useDelimiter("\\A").hasNext() ? scan.next() : "");
            }
        } catch (IOException e) {
            throw new AssertionError(path, e);
        }
    }

    /** Registers the phone with the code the server sent it. */
    public static void register(String mobile, String password) {
        call("POST", "user/sms", null, "{\"mobile\":\"" + mobile + "\"}");
        JsonData answer = call("POST", "user/mobile-register", null, "{\"mobile\":\"" + mobile + "\",\"password\":\""
                + password + "\",\"code\":\"" + server().lastSmsCode(mobile) + "\"}");
        assertEquals(answer.toString(), 200000, answer.optInt("code"));
    }

    /** A login straight to the server; returns the token. */
    public static String token(String mobile, String password) {
        JsonData answer = call("POST", "user/mobile-login", null, "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}");
        return JsonData.create(answer.optJson("data").optJson("userinfo").optString("authinfo")).optString("auth_token");
    }

    /** A manager: registered, applied, approved by the operator. Returns the token. */
    public static String manager(String mobile, String password) {
        register(mobile, password);
        call("POST", "user/applay-to-become-manager", token(mobile, password), "{}");
        server().approveManager(mobile);
        return token(mobile, password);
    }

    /** Logs in through the app's Login screen, which stores the session, and returns Home's intent. */
    public static Intent logIn(String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return waitForStart(login);
    }

    /** Lets queued work and the next frames run (layout, drawing). */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The text of that view, or null while it is not there. */
    public static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    public static void assertStarted(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first view below this one that shows exactly that text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The action ends the process with status 0 (System.exit, caught here before it happens). */
    @SuppressWarnings("removal")
    public static void assertEndsTheProcess(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            fail("the process did not end");
        } catch (SecurityException ended) {
            assertEquals("exit 0", ended.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Every text shown below the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
