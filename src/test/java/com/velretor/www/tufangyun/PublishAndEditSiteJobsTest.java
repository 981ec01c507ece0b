/*
 * Robolectric tests drive the manager's site screens against the server behind AppHost. The first
 * test runs the five-step publishing flow from AddSite to Home. The second test edits a site on
 * EnterpriseProject: cargo kinds, disposal fields and helpers, then deletes it. Steps tap views
 * and answer dialogs through the static helpers at the end, then check the latest toast, the
 * screen texts and what AppHost.call reads back from the server. The dialog helpers act on
 * whichever dialog ShadowDialog reports as latest, so each must run while the dialog it means is
 * the newest one.
 */
package com.velretor.www.tufangyun;

import static com.velretor.www.tufangyun.ManagerScreenJobsTest.PW;
import static com.velretor.www.tufangyun.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.velretor.www.tufangyun.activity.enterprise.AddSite;
import com.velretor.www.tufangyun.activity.enterprise.AddSiteFive;
import com.velretor.www.tufangyun.activity.enterprise.AddSiteFour;
import com.velretor.www.tufangyun.activity.enterprise.AddSiteThree;
import com.velretor.www.tufangyun.activity.enterprise.AddSiteTwo;
import com.velretor.www.tufangyun.activity.enterprise.CheckApplicants;
import com.velretor.www.tufangyun.activity.enterprise.EnterpriseProject;
import com.velretor.www.tufangyun.activity.enterprise.SendSingleActivity;
import com.velretor.www.tufangyun.activity.waste_residue.Site;
import com.velretor.www.tufangyun.activity.waste_residue.SiteExitProject;
import com.velretor.www.tufangyun.utils.JsonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Publishing a site in five steps, and editing one. */
@RunWith(RobolectricTestRunner.class)
public class PublishAndEditSiteJobsTest {

    /**
     * Tests switch AppHost to offline partway through, so each test starts back in server mode.
     */
    @Before
    public void server() {
        AppHost.server();
    }

    @Test
    public void publishingTakesFiveStepsRefusesEmptyFieldsAndListsTheNewSite() {
        // The token is kept for direct API calls that check what the screens saved. The app
        // session itself comes from the logIn on the next line.
        String token = AppHost.manager("13940000301", PW);
        AppHost.logIn("13940000301", PW);
        AppHost.offline();   // the option rows before their lists have come open nothing
        // While offline, this AddSite cannot fetch its option lists, so tapping the three option
        // rows must open no AlertDialog.
        AddSite early = Robolectric.buildActivity(AddSite.class).setup().get();
        for (int row : new int[]{R.id.add_rl_cargo_type, R.id.add_rl_transport_mode, R.id.add_rl_settlement_method}) tap(early, row);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AppHost.server();
        // A fresh AddSite is built once the server is back, because the offline one never received
        // its lists.
        AddSite one = Robolectric.buildActivity(AddSite.class).setup().get();
        // The three lists are private fields that nothing on screen shows, so the test polls them
        // by reflection before tapping any option row.
        waitForLoaded(one, "list_name", "TransportMode_list_name", "SettlementMethod_list_name");

        // The launch button checks fields in order and toasts the first that is missing: name,
        // then cargo kind, and later, after the soil number, the car count.
        refused(one.findViewById(R.id.add_tv_launch_site), "请填写工地名称");
        type(one, R.id.add_et_earthwork_name, "五步工地");
        refused(one.findViewById(R.id.add_tv_launch_site), "请选择物料类型");

        tap(one, R.id.add_rl_cargo_type);
        // Ticking items 0 and 2 chooses 渣土 and 砂石, which the label shows as " 渣土  砂石 ", each name
        // with spaces around it, and the server later lists as [渣土, 砂石].
        check(0);
        check(2);
        confirm();
        assertEquals(" 渣土  砂石 ", text(one, R.id.add_tv_cargo_type));
        type(one, R.id.add_et_address, "五步路1号");
        type(one, R.id.add_et_contact_name, "孙经理");
        type(one, R.id.add_et_tel, "07715550301");
        type(one, R.id.add_et_descrpition, "地铁站基坑");
        type(one, R.id.add_et_work_time, "8:00-20:00");
        tap(one, R.id.add_iv_start_at);
        // DatePicker months count from zero, so (2024, 2, 1) is shown as 2024/3/1 and (2024, 10,
        // 30) as 2024/11/30.
        pickDate(2024, 2, 1);
        tap(one, R.id.add_iv_end_at);
        pickDate(2024, 10, 30);
        tap(one, R.id.add_rl_transport_mode);
        // Transport list position 1 is 地下室, which the server stores as code 2. Settlement position
        // 3 is 五天一结, stored as code 3 (see the view check below).
        pick(1);
        tap(one, R.id.add_rl_settlement_method);
        pick(3);
        assertEquals("2024/3/1 2024/11/30 地下室  五天一结", String.join("", text(one, R.id.add_tv_start_at), " ",
                text(one, R.id.add_tv_end_at), text(one, R.id.add_tv_transport_mode), text(one, R.id.add_tv_settlement_method)));
        type(one, R.id.add_et_soil_number, "6000");
        refused(one.findViewById(R.id.add_tv_launch_site), "请填写车辆数量");
        type(one, R.id.add_et_car_number, "15");
        tap(one, R.id.add_tv_launch_site);

        // waitForStart returns the Intent that AddSite starts once the server answers, and launch
        // builds step two from it.
        AddSiteTwo two = AppHost.launch(AppHost.waitForStart(one));
        assertBackBlocked(two);
        tap(two, R.id.addsite_two_tv_release);
        // By the time step two starts step three, the site exists on the server, and its
        // earthwork_id travels in that Intent.
        Intent toThree = AppHost.waitForStart(two);
        // This manager has published only this site, so the first work-order entry is the new one.
        JsonData site = AppHost.call("GET", "earthwork/workorder-list", token, null).optJson("data").toArrayList().get(0);
        assertEquals("五步工地", site.optString("earthwork_name"));
        assertEquals(site.optString("earthwork_id"), toThree.getStringExtra("earthwork_id"));
        String hash = site.optString("hash");
        assertEquals("[渣土, 砂石]", names(AppHost.call("GET", "earthwork/cargo-type?hash=" + hash, token, null), "name").toString());
        JsonData view = AppHost.call("GET", "earthwork/view?hash=" + hash, token, null).optJson("data");
        // The price is 0 while the site still has no disposal field, and the dates come back in
        // the same y/m/d form the screen showed.
        assertEquals("2|3|2024/3/1|2024/11/30|0", view.optString("transport_mode") + "|" + view.optString("settlement_method")
                + "|" + view.optString("start_at") + "|" + view.optString("end_at") + "|" + view.optString("price"));

        AddSiteThree three = AppHost.launch(toThree);
        assertBackBlocked(three);
        // Step three refuses a missing field name, then distance, then freight, one toast at a
        // time.
        refused(three.findViewById(R.id.addthree_tv_release), "请填写消纳场名称");
        type(three, R.id.addthree_et_field_name, "北郊消纳场");
        refused(three.findViewById(R.id.addthree_tv_release), "请填写运输距离");
        type(three, R.id.addthree_et_transport_distance, "12");
        refused(three.findViewById(R.id.addthree_tv_release), "请填写运费");
        type(three, R.id.addthree_et_freight, "55");
        // Sent offline, the release fails with a toast, and the dialog opened for the request must
        // be closed again so that the retry below can proceed.
        AppHost.offline(() -> tap(three, R.id.addthree_tv_release), "发布失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(three, R.id.addthree_tv_release);

        AddSiteFour four = AppHost.launch(AppHost.waitForStart(three));
        // Step three's values are stored as the site's first disposal field.
        JsonData field = AppHost.call("GET", "earthwork/view?hash=" + hash, token, null).optJson("data")
                .optJson("disposal_field").toArrayList().get(0);
        assertEquals("北郊消纳场 55 12", field.optString("field_name") + " " + field.optString("freight") + " "
                + field.optString("transport_distance"));
        assertBackBlocked(four);
        tap(four, R.id.addfour_tv_next);
        // Step four starts step five without waiting on the server, so the next started activity
        // is read directly instead of through waitForStart.
        AddSiteFive five = AppHost.launch(shadowOf(four).getNextStartedActivity());
        assertBackBlocked(five);
        tap(five, R.id.addfive_tv_return_home);

        Home home = AppHost.launch(shadowOf(five).getNextStartedActivity());
        RecyclerView sites = home.findViewById(R.id.recyclerView);
        // The Home list loads asynchronously, so the test polls until a row shows the new site's
        // name.
        AppHost.waitFor("the new site in the list", () -> AppHost.texts(sites).contains("五步工地"));
    }

    @Test
    public void enterpriseProjectShowsEditsAndDeletesItsSite() {
        String token = AppHost.manager("13940000401", PW);
        // The two extra accounts must exist before they can be made helpers. 402 is added through
        // the API below, and 403 is added later through the helper dialog.
        AppHost.register("13940000402", PW);
        AppHost.register("13940000403", PW);
        JsonData site = ManagerScreenJobsTest.publishSite(token, "编辑工地", 30);
        String id = site.optString("earthwork_id"), hash = site.optString("hash");
        // This makes 13940000402 a helper before the screen opens, so the helper grid starts with
        // that one number.
        AppHost.call("POST", "earthwork-admin/save", token, "{\"mobile\":\"13940000402\",\"earthwork_id\":\"" + id + "\"}");
        AppHost.logIn("13940000401", PW);
        AppHost.offline();   // nothing loaded: the failure shows, and the editors open no lists
        EnterpriseProject bare = Robolectric.buildActivity(EnterpriseProject.class, new Intent()
                .putExtra("hash", hash).putExtra("earthwork_id", id)).setup().get();
        AppHost.waitFor("the failure", () -> ShadowToast.showedToast("加载失败"));
        // With nothing loaded, tapping the three editors and picking items must not crash or
        // change anything.
        tap(bare, R.id.ep_iv_editor);
        tap(bare, R.id.ep_iv_editor_content);
        pick(1);
        tap(bare, R.id.ep_iv_admin_editor);
        pick(1);
        AppHost.server();
        // The name extra is only forwarded: it reappears on the CheckApplicants Intent below.
        EnterpriseProject screen = Robolectric.buildActivity(EnterpriseProject.class, new Intent()
                .putExtra("hash", hash).putExtra("earthwork_id", id).putExtra("earthwork_name", "编辑工地")).setup().get();

        // The price text is the last value set from the site's details, so its "30元" marks the
        // details as loaded.
        AppHost.waitFor("the site", () -> "30元".equals(text(screen, R.id.ep_tv_price)));
        AppHost.waitFor("its helpers", () -> grid(screen, R.id.ep_gridview_admin).equals("[13940000402]"));
        waitForLoaded(screen, "list_name", "mGridviewListMaterial");
        // The labels add fixed prefixes and units to the stored values, e.g. 8000 becomes "8000方"
        // and the description becomes "项    目:编辑工地基坑".
        assertEquals("5公里|地下室|8000方|12台|五天一结|7:00-19:00|项    目:编辑工地基坑|地    址:编辑工地路8号|联系人:赵经理|07715550008",
                String.join("|", text(screen, R.id.ep_tv_distance), text(screen, R.id.ep_tv_mode), text(screen, R.id.ep_tv_soil_number),
                        text(screen, R.id.ep_tv_car_number), text(screen, R.id.ep_tv_settlement_method),
                        text(screen, R.id.ep_details_work_time), text(screen, R.id.ep_tv_descrpition),
                        text(screen, R.id.ep_tv_address), text(screen, R.id.ep_tv_contact_name),
                        text(screen, R.id.ep_tv_contact_phone)));
        assertEquals("[编辑工地场1]", grid(screen, R.id.ep_gridview_content));
        assertEquals("[渣土, 砂石]", grid(screen, R.id.ep_gridview_material));

        // cargo kinds: tick 黏土 and 淤泥 instead
        tap(screen, R.id.ep_iv_editor);
        check(1);
        check(3);
        confirm();
        // The grid shows only the newly ticked kinds, so the confirmed set replaces the old one on
        // the server.
        AppHost.waitFor("the new cargo kinds", () -> grid(screen, R.id.ep_gridview_material).equals("[黏土, 淤泥]"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // a disposal field: the add dialog refuses each missing number, then adds
        tap(screen, R.id.ep_iv_editor_content);
        // In the field editor's menu, item 0 opens the add dialog and item 1 starts a deletion.
        pick(0);
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        // The add dialog refuses a missing name, then distance, then freight, and stays open so
        // that the same button can be pressed again.
        refused(add.findViewById(R.id.my_dialog_btn_sure), "请填写消纳场名称");
        ((EditText) add.findViewById(R.id.my_dialog_et_add_field_name)).setText("南郊消纳场");
        refused(add.findViewById(R.id.my_dialog_btn_sure), "请填写运输距离");
        ((EditText) add.findViewById(R.id.my_dialog_et_transport_distance)).setText("9");
        refused(add.findViewById(R.id.my_dialog_btn_sure), "请填写运费");
        ((EditText) add.findViewById(R.id.my_dialog_et_freight)).setText("60");
        add.findViewById(R.id.my_dialog_btn_sure).performClick();
        // With two fields, price and distance become min-max ranges: freights 30 and 60 give
        // "30-60元", and distances 5 and 9 give "5-9公里".
        AppHost.waitFor("the added field", () -> "30-60元".equals(text(screen, R.id.ep_tv_price)));
        assertEquals("[编辑工地场1, 南郊消纳场]", grid(screen, R.id.ep_gridview_content));
        assertEquals("5-9公里", text(screen, R.id.ep_tv_distance));

        // delete the first field
        tap(screen, R.id.ep_iv_editor_content);
        // Item 1 asks for a deletion, and the second list's item 0 is the first field, 编辑工地场1.
        pick(1);
        pick(0);
        AppHost.waitFor("the field gone", () -> grid(screen, R.id.ep_gridview_content).equals("[南郊消纳场]"));
        // With a single field left, no range is shown: just "60元" and "9公里".
        assertEquals("60元 9公里", text(screen, R.id.ep_tv_price) + " " + text(screen, R.id.ep_tv_distance));

        // delete the last field: no price or distance is left, here nor on the drivers' screens; then add one again
        tap(screen, R.id.ep_iv_editor_content);
        pick(1);
        pick(0);
        AppHost.waitFor("no field left", () -> grid(screen, R.id.ep_gridview_content).equals("[]"));
        // With no field left, both labels are empty, so the joined text is a single space.
        assertEquals(" ", text(screen, R.id.ep_tv_price) + " " + text(screen, R.id.ep_tv_distance));
        Site listed = AppHost.launch(new Intent(screen, Site.class).putExtra("hash", hash));
        SiteExitProject group = AppHost.launch(new Intent(screen, SiteExitProject.class).putExtra("hash", hash));
        // The settlement label marks the drivers' screens as loaded; only then are their empty
        // price and distance compared.
        AppHost.waitFor("the drivers' screens", () -> text(listed, R.id.site_tv_settlement_method).equals("五天一结")
                && text(group, R.id.ste_tv_settlement_method).equals("五天一结"));
        assertEquals(" | ", text(listed, R.id.site_tv_price) + " " + text(listed, R.id.site_tv_distance) + "|"
                + text(group, R.id.ste_tv_price) + " " + text(group, R.id.ste_tv_distance));
        tap(screen, R.id.ep_iv_editor_content);
        pick(0);
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.my_dialog_et_add_field_name)).setText("北郊消纳场");
        ((EditText) again.findViewById(R.id.my_dialog_et_transport_distance)).setText("7");
        ((EditText) again.findViewById(R.id.my_dialog_et_freight)).setText("45");
        again.findViewById(R.id.my_dialog_btn_sure).performClick();
        // One new field after none brings single values back: 45 and 7.
        AppHost.waitFor("the field added again", () -> "45元".equals(text(screen, R.id.ep_tv_price)));
        assertEquals("7公里", text(screen, R.id.ep_tv_distance));

        // helpers: an empty mobile is refused, a registered one is added, then the first is deleted
        tap(screen, R.id.ep_iv_admin_editor);
        pick(0);
        android.app.Dialog helper = ShadowDialog.getLatestDialog();
        // An empty mobile is refused by toast before any request is sent.
        refused(helper.findViewById(R.id.my_dialog_btn_pro_sure), "请输入管理员手机号码");
        ((EditText) helper.findViewById(R.id.my_dialog_et_add_mobile)).setText("13940000403");
        helper.findViewById(R.id.my_dialog_btn_pro_sure).performClick();
        AppHost.waitFor("the new helper", () -> grid(screen, R.id.ep_gridview_admin).equals("[13940000402, 13940000403]"));
        tap(screen, R.id.ep_iv_admin_editor);
        pick(1);
        // Delete, then pick the first helper, 13940000402, which leaves only 13940000403.
        pick(0);
        AppHost.waitFor("the helper gone", () -> grid(screen, R.id.ep_gridview_admin).equals("[13940000403]"));

        tap(screen, R.id.ep_tv_contact_phone);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // The phone label opens the dialer with the contact number typed in, not a direct call.
        assertEquals(Intent.ACTION_DIAL + " tel:07715550008", dial.getAction() + " " + dial.getData());
        refused(screen.findViewById(R.id.ep_tv_add_money), "该功能正在开发当中哦...");
        // The top-up row only toasts a notice and starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(screen, R.id.ep_tv_to_view_sign_up);
        Intent applicants = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckApplicants.class.getName(), applicants.getComponent().getClassName());
        assertEquals(hash + " 编辑工地", applicants.getStringExtra("datahash") + " " + applicants.getStringExtra("earthwork_name"));
        tap(screen, R.id.ep_tv_to_view_send);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendSingleActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(id, send.getStringExtra("earthwork_id"));

        // delete the site: it goes with its fields, and Home opens
        tap(screen, R.id.ep_tv_del_pro);
        // Confirming deletes the site's disposal fields and then the site, each with its own
        // toast, and starts Home.
        confirm();
        assertEquals(Home.class.getName(), AppHost.waitForStart(screen).getComponent().getClassName());
        AppHost.waitFor("both deletions", () -> ShadowToast.showedToast("删除消纳场成功"));
        assertTrue(ShadowToast.showedToast("删除工地成功"));
        // Once deleted, the site's view answers with code 400000 instead of data.
        assertEquals(400000, AppHost.call("GET", "earthwork/view?hash=" + hash, token, null).optInt("code"));
    }

    /**
     * The cast fails if the latest dialog is not a support AlertDialog, e.g. a DatePickerDialog.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the open dialog's OK button, whose click arrives through the main looper. */
    static void confirm() {
        // The click is posted to the main looper, so idling it runs the dialog's handler before
        // the caller's next assertion.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the open list dialog. */
    static void pick(int item) {
        // The position doubles as the item id. The null view is accepted because the dialog's
        // handler works only from the position.
        dialog().getListView().performItemClick(null, item, item);
    }

    /** Ticks an item of the open multiple-choice dialog. */
    static void check(int item) {
        // Clicking toggles the tick, so calling this on an item that is already ticked would
        // untick it and fail the assertion.
        pick(item);
        assertTrue(dialog().getListView().isItemChecked(item));
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in DatePicker. OK is then pressed and the looper idled, as
        // in confirm.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button and expects that refusal (or notice) as the latest toast. */
    static void refused(View button, String toast) {
        button.performClick();
        // Only the latest toast is compared, so the button must toast something on every press for
        // the check to mean anything.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void assertBackBlocked(Activity screen) {
        // Both the down and the up key must be consumed, and the screen must not start finishing,
        // for back to count as blocked.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
    }

    /** The texts a grid shows, in order. */
    static String grid(Activity screen, int id) {
        return AppHost.texts(screen.findViewById(id)).toString();
    }

    static List<String> names(JsonData answer, String key) {
        List<String> out = new ArrayList<>();
        // Reads the answer's data array and keeps one string per item, in server order.
        for (JsonData item : answer.optJson("data").toArrayList()) out.add(item.optString(key));
        return out;
    }

    /** Waits until the screen holds the lists it asked the server for (nothing on screen shows them). */
    static void waitForLoaded(Activity screen, String... fields) {
        for (String name : fields) {
            AppHost.waitFor(name, () -> {
                try {
                    // getDeclaredField looks only at the screen's own class, so a field inherited
                    // from a superclass fails at once instead of being waited for.
                    Field field = screen.getClass().getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(screen) != null;
                } catch (ReflectiveOperationException e) {
                    // A misspelt field name fails the test straight away instead of waiting for a
                    // time-out.
                    throw new AssertionError(e);
                }
            });
        }
    }
}
