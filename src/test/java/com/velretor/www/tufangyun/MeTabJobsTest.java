/*
 * Tests the role-based parts of the Me tab: the manager application screen, which fragment Home
 * shows for each role, and the driver's screen with what it opens. Accounts are made and logged in
 * through AppHost. The role comes either from the server's approval or from a value written into
 * the UserInfo preferences. meTab finds the single fragment shown in the tab's container and fails
 * if there is more than one.
 */
package com.velretor.www.tufangyun;

import static com.velretor.www.tufangyun.AppHost.call;
import static com.velretor.www.tufangyun.AppHost.launch;
import static com.velretor.www.tufangyun.AppHost.logIn;
import static com.velretor.www.tufangyun.AppHost.register;
import static com.velretor.www.tufangyun.AppHost.token;
import static com.velretor.www.tufangyun.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.velretor.www.tufangyun.activity.auxiliary_administrator.MyProject;
import com.velretor.www.tufangyun.activity.enterprise.EnterpriseQualification;
import com.velretor.www.tufangyun.activity.information.AccuntInformation;
import com.velretor.www.tufangyun.activity.information.CarInformation;
import com.velretor.www.tufangyun.activity.information.MyInfromation;
import com.velretor.www.tufangyun.activity.information.OrderInformation;
import com.velretor.www.tufangyun.fragment.MyInfoAdminFragment;
import com.velretor.www.tufangyun.fragment.MyInfoDriverFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Becoming a manager, the Me tab, the driver screen. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {

    @Before
    public void server() {
        AppHost.server();
    }

    @Test
    public void qualificationShowsTheStateByRoleAppliesAndStaysUnderReview() {
        register("13930000011", "pw");
        logIn("13930000011", "pw");
        TextView role = qualification();
        assertEquals("司机", role.getText().toString());
        // Tapping the driver label submits the application, and the label turns to the
        // under-review text. Two toasts appear, the submit notice first and then the success text.
        role.performClick();
        waitFor("the application", () -> "审核中".contentEquals(role.getText()));
        assertTrue(ShadowToast.showedToast("申请已提交，请等待审核"));
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());

        // A freshly built screen, and one built after logging in again, both keep the under-review
        // state and cannot be tapped.
        TextView again = qualification();
        assertEquals("审核中", again.getText().toString());
        assertFalse(again.isClickable());
        logIn("13930000011", "pw");
        assertEquals("审核中", qualification().getText().toString());

        // Only after the server approves and the user logs in again does the label report that the
        // user is already a manager.
        AppHost.server().approveManager("13930000011");
        logIn("13930000011", "pw");
        TextView manager = qualification();
        assertEquals("您已是管理员", manager.getText().toString());
        assertFalse(manager.isClickable());
    }

    @Test
    public void meTabShowsTheManagerScreenForRoleTwoAndTheDriverScreenForMinusOne() {
        AppHost.manager("13930000012", "pw");
        Home manager = launch(logIn("13930000012", "pw"));
        assertEquals(MyInfoAdminFragment.class, meTab(manager).getClass());
        manager.findViewById(R.id.rb_wrf).performClick();   // away, so the tab's view goes, and back: still one screen
        assertEquals(MyInfoAdminFragment.class, meTab(manager).getClass());

        register("13930000013", "pw");
        Intent home = logIn("13930000013", "pw");
        // role is overwritten with -1 after logIn and before launch, so Home reads the forced
        // value when it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putInt("role", -1).commit();
        assertEquals(MyInfoDriverFragment.class, meTab(launch(home)).getClass());
    }

    @Test
    public void driverScreenShowsTheNameOrTheAccountAndOpensItsSixScreens() {
        register("13930000014", "pw");
        Home home = launch(logIn("13930000014", "pw"));
        meTab(home);
        // With no truck saved, the name field falls back to the account's mobile number.
        assertEquals("13930000014", ((TextView) home.findViewById(R.id.mytv_username)).getText().toString());
        List<String> opened = new ArrayList<>();
        // Seven views open six screens, because the photo and the name both open MyInfromation.
        for (int id : new int[]{R.id.myiv_userphoto, R.id.mytv_username, R.id.btn_vehicle_information, R.id.btn_account_infomation,
                R.id.btn_documents, R.id.btn_enterprise_apply_for_admin, R.id.btn_enterprise_auxiliary_administrator}) {
            home.findViewById(id).performClick();
            opened.add(shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(Arrays.asList(MyInfromation.class.getName(), MyInfromation.class.getName(), CarInformation.class.getName(),
                AccuntInformation.class.getName(), OrderInformation.class.getName(), EnterpriseQualification.class.getName(),
                MyProject.class.getName()), opened);

        // After a truck is saved with a driver name, a new login shows that name instead of the
        // mobile number.
        call("POST", "car-info/save", token("13930000014", "pw"), "{\"car_number\":\"桂C11111\",\"driver_name\":\"孙七\",\"carrying_capacity\":\"4\","
                + "\"car_region\":\"1\",\"driving_licence\":\"\",\"driving_permit\":\"\",\"car_number_type\":\"1\"}");
        Home named = launch(logIn("13930000014", "pw"));
        meTab(named);
        assertEquals("孙七", ((TextView) named.findViewById(R.id.mytv_username)).getText().toString());
    }

    private static TextView qualification() {
        // Each call builds a new EnterpriseQualification, so the label reflects the state stored
        // at that moment.
        return Robolectric.buildActivity(EnterpriseQualification.class).setup().get().findViewById(R.id.eq_tv_role);
    }

    /** Opens Home's Me tab and returns the one screen it puts inside. */
    private static Fragment meTab(Home home) {
        home.findViewById(R.id.rb_myf).performClick();
        List<Fragment> inside = new ArrayList<>();
        // The list is rebuilt on every poll from the fragments placed directly in fl_fragment_ab
        // plus the child fragments of every top-level fragment. The wait ends once any of them has
        // a shown view.
        waitFor("the Me tab", () -> {
            inside.clear();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.fl_fragment_ab) inside.add(f);
                inside.addAll(f.getChildFragmentManager().getFragments());
            }
            return inside.stream().anyMatch(f -> f.getView() != null && f.getView().isShown());
        });
        // Exactly one fragment must be found, so a stale fragment left over from an earlier visit
        // to the tab fails here.
        assertEquals(1, inside.size());
        return inside.get(0);
    }
}
