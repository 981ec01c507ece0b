/*
 * Covers the launch path: the AppStart splash, the PrivacyAndPolicy agreement and the two terms
 * screens. Activities are built directly with Robolectric, with no server. The @Before clears
 * PrivacyAndPolicy's static preferences reference, so each test's agreement screen reads the
 * preferences afresh. The agreement test relies on that: agreeing stores the "KISPT" flag, and a
 * second PrivacyAndPolicy in the same test must read that flag and forward straight to Login.
 */
package com.velretor.www.tufangyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velretor.www.tufangyun.activity.login.AppStart;
import com.velretor.www.tufangyun.activity.login.Login;
import com.velretor.www.tufangyun.activity.login.PrivacyAndPolicy;
import com.velretor.www.tufangyun.activity.login.TermsPrivace;
import com.velretor.www.tufangyun.activity.login.TermsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Scanner;

/** The splash, the agreement, the terms. */
@RunWith(RobolectricTestRunner.class)
public class StartAndConsentTest {

    @Before
    public void newProcess() throws Exception {
        // PrivacyAndPolicy keeps its preferences in a static field, which lives as long as the process
        Field prefs = PrivacyAndPolicy.class.getDeclaredField("sharedPreferences");
        // The field is opened by reflection; the null receiver in set works because the field is
        // static.
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @Test
    public void splashWarnsWithoutNetworkAndOpensTheAgreementWhenItsFadeEnds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked disconnected, so the splash's network check finds
        // neither.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // The warning is already shown once setup() returns, before any delay.
        assertEquals("当前无网络,请检查!", ShadowToast.getTextOfLatestToast());

        // Advances the main looper by 2500 ms, past the splash's fade. The splash then starts the
        // agreement and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(PrivacyAndPolicy.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void agreeingNeedsTheTickStoresItAndLaterLaunchesGoStraightToLogin() {
        PrivacyAndPolicy policy = Robolectric.buildActivity(PrivacyAndPolicy.class).setup().get();
        // On a first launch the agreement opens nothing by itself.
        assertNull("a first launch stays on the agreement", shadowOf(policy).getNextStartedActivity());
        Button agree = policy.findViewById(R.id.button_pp_yes);

        agree.performClick();
        assertNull("unticked: nothing happens", shadowOf(policy).getNextStartedActivity());

        ((CheckBox) policy.findViewById(R.id.checkbox_pp)).setChecked(true);
        agree.performClick();
        assertEquals(Login.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());
        // Agreeing stores false under "KISPT". The default of true would make a missing key fail
        // this check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(policy).getBoolean("KISPT", true));

        PrivacyAndPolicy again = Robolectric.buildActivity(PrivacyAndPolicy.class).setup().get();
        // A later launch forwards to Login from setup and finishes itself.
        assertEquals(Login.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue("Back on Login must not return to it", again.isFinishing());
    }

    @Test
    public void disagreeingEndsTheApp() {
        PrivacyAndPolicy policy = Robolectric.buildActivity(PrivacyAndPolicy.class).setup().get();
        // AppHost.assertEndsTheProcess runs the tap on "no" and asserts that the process ends. No
        // screen may be started.
        AppHost.assertEndsTheProcess(() -> policy.findViewById(R.id.button_pp_no).performClick());
        assertNull(shadowOf(policy).getNextStartedActivity());
    }

    @Test
    public void theAgreementLinksOpenBothTermsWhichShowTheirTextsAsWritten() throws Exception {
        PrivacyAndPolicy policy = Robolectric.buildActivity(PrivacyAndPolicy.class).setup().get();
        TextView text = policy.findViewById(R.id.text_content);
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        android.text.style.ClickableSpan[] links = spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class);
        // Exactly two clickable spans; the first covers the quoted title.
        assertEquals(2, links.length);
        assertEquals("《土方云用户协议》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // The spans are clicked directly rather than through a touch on the text.
        links[0].onClick(text);
        assertEquals(TermsService.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(text);
        assertEquals(TermsPrivace.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());

        TermsService service = Robolectric.buildActivity(TermsService.class).setup().get();
        // Each terms screen must show its raw resource exactly, character for character.
        assertEquals(raw(service, R.raw.userservice),
                ((TextView) service.findViewById(R.id.tv_ftbe_service)).getText().toString());
        TermsPrivace privace = Robolectric.buildActivity(TermsPrivace.class).setup().get();
        assertEquals(raw(privace, R.raw.userprivace),
                ((TextView) privace.findViewById(R.id.login_tv_privace)).getText().toString());
    }

    /** The whole file, its blank lines included. */
    private static String raw(Context context, int raw) throws Exception {
        try (InputStream in = context.getResources().openRawResource(raw); Scanner scan = new Scanner(in)) {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // stream as one token.
            String text = scan.useDelimiter("\\A").next();
            // The file must contain a blank line, so that the comparison also proves blank lines
            // are shown as they are written.
            assertTrue(text.contains("\n\n"));
            return text;
        }
    }
}
