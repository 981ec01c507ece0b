/*
 * Robolectric checks on the settings and information screens, without server calls: the password
 * button starts ForgetThePassword, and the feedback dialog refuses empty text but closes once text
 * is sent. The three settings rows start the terms, privacy and About screens, and Pay and
 * SiteTopUp are only checked for an inflated layout.
 */
package com.velretor.www.tufangyun;

import static com.velretor.www.tufangyun.AppHost.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.velretor.www.tufangyun.activity.enterprise.Pay;
import com.velretor.www.tufangyun.activity.enterprise.SiteTopUp;
import com.velretor.www.tufangyun.activity.information.About;
import com.velretor.www.tufangyun.activity.information.SetActivity;
import com.velretor.www.tufangyun.activity.information.UserHeadPortrait;
import com.velretor.www.tufangyun.activity.login.ForgetThePassword;
import com.velretor.www.tufangyun.activity.login.TermsPrivace;
import com.velretor.www.tufangyun.activity.login.TermsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change password and feedback, settings and about, pay and top-up. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndInfoScreensTest {

    @Test
    public void changePasswordOpensForgetThePasswordAndFeedbackRefusesEmptyText() {
        UserHeadPortrait screen = Robolectric.buildActivity(UserHeadPortrait.class).setup().get();
        screen.findViewById(R.id.btn_user_pw).performClick();
        // assertStarted checks that the button started ForgetThePassword.
        assertStarted(screen, ForgetThePassword.class);

        screen.findViewById(R.id.btn_user_yj).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With the text box empty, the dialog toasts a refusal and stays open, so the same dialog
        // can be filled in and sent.
        dialog.findViewById(R.id.tv_fb_sure).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_feedback)).setText("装车点太远");
        dialog.findViewById(R.id.tv_fb_sure).performClick();
        assertEquals("您的信息已提交！", ShadowToast.getTextOfLatestToast());
        // A non-empty text gives the success toast and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsRowsOpenTermsPrivacyAndAbout() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.set_btn_agreement).performClick();
        assertStarted(set, TermsService.class);
        set.findViewById(R.id.set_btn_privacy).performClick();
        assertStarted(set, TermsPrivace.class);
        set.findViewById(R.id.set_btn_about).performClick();
        assertStarted(set, About.class);
        // About is built on its own as well, to check that its layout inflates.
        assertNotNull(Robolectric.buildActivity(About.class).setup().get().findViewById(android.R.id.content));
    }

    @Test
    public void payAndTopUpShowTheirLayouts() {
        Pay pay = Robolectric.buildActivity(Pay.class).setup().get();
        // ll_bg is Pay's background view, so isShown holds only once the layout is attached and
        // visible.
        assertTrue(pay.findViewById(R.id.ll_bg).isShown());
        SiteTopUp topUp = Robolectric.buildActivity(SiteTopUp.class).setup().get();
        // SiteTopUp has no id to look up, so any child under the content frame counts as its
        // layout having been set.
        assertTrue(((android.view.ViewGroup) topUp.findViewById(android.R.id.content)).getChildCount() > 0);
    }
}
