/*
 * Drives the driver's groups tab and the screens it opens against the server that AppHost.server()
 * sets up before each test. A manager account publishes sites through the API, and a driver joins
 * them. The tests then check lists, dialogs, toasts and started intents. The helpers join a group
 * with the app's stored token, start an order purely through the API, and open a screen from a
 * group row. groupsTab has to run before any pull to refresh, because it waits for the tab's first
 * page to land.
 */
package com.velretor.www.tufangyun;

import static com.velretor.www.tufangyun.AppHost.frames;
import static com.velretor.www.tufangyun.AppHost.text;
import static com.velretor.www.tufangyun.AppHost.withText;
import static com.velretor.www.tufangyun.SiteListJobsTest.PW;
import static com.velretor.www.tufangyun.SiteListJobsTest.driverAtHome;
import static com.velretor.www.tufangyun.AppHost.offline;
import static com.velretor.www.tufangyun.SiteListJobsTest.press;
import static com.velretor.www.tufangyun.SiteListJobsTest.publishSite;
import static com.velretor.www.tufangyun.SiteListJobsTest.pull;
import static com.velretor.www.tufangyun.SiteListJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.velretor.www.tufangyun.activity.information.OrderInformation;
import com.velretor.www.tufangyun.activity.waste_residue.SiteDetails;
import com.velretor.www.tufangyun.activity.waste_residue.SiteExitProject;
import com.velretor.www.tufangyun.fragment.EngineeringFragment;
import com.velretor.www.tufangyun.utils.JsonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** My groups, leaving a group, working at a site, my orders. */
@RunWith(RobolectricTestRunner.class)
public class GroupAndOrderJobsTest {

    @Before
    public void server() {
        AppHost.server();
    }

    @Test
    public void myGroupsShowTheHintThenTheGroupsNewestFirstAndOpenBothScreens() {
        String manager = AppHost.manager("13920000021", PW);
        String[] hashes = new String[3];
        // Three sites are published in order 0, 1, 2, and their hashes are kept so they can be
        // matched against rows and intent extras later.
        for (int i = 0; i < 3; i++) hashes[i] = publishSite(manager, "组工地" + i, 1, 40, 8).optString("hash");
        Home home = driverAtHome("13920000022", "桂A20001");
        RecyclerView list = groupsTab(home);
        // Before any join the list is empty and the hint view carries its empty-list message.
        AppHost.waitFor("the empty hint", () -> text(home, R.id.tv_hint).equals("您还没有加入工程组哦"));

        // Each pass joins one more site and pulls to refresh, so the item count must rise to 1, 2
        // and then 3. Each refresh must therefore reflect exactly the joins made so far.
        for (int joined = 1; joined <= 3; joined++) {
            // joined keeps changing, so its value is copied into an effectively final local that
            // the lambda can capture.
            int count = joined;
            join(home, hashes[joined - 1]);
            pull(home.findViewById(R.id.refreshLayout_engineering), true);
            AppHost.waitFor("the groups after a refresh", () -> list.getAdapter().getItemCount() == count);
        }
        // Rows run newest first, compared by each row's first text: row 0 holds site 2 and row 2
        // holds site 0.
        for (int p = 0; p < 3; p++) assertEquals("组工地" + (2 - p), AppHost.texts(row(list, p)).get(0));
        // Once groups are present, the hint is cleared to the empty string.
        assertEquals("", text(home, R.id.tv_hint));
        View refresh = home.findViewById(R.id.refreshLayout_engineering);
        // A refresh pulled while offline must show its failure message and still stop the spinner,
        // which leaves the layout's child at index 1 GONE.
        offline(() -> pull(refresh, true), "加载失败");
        assertEquals(View.GONE, ((ViewGroup) refresh).getChildAt(1).getVisibility());

        // Tapping the content text of row 1, the middle site, opens SiteExitProject with hashes[1]
        // as its extra.
        row(list, 1).findViewById(R.id.rvpro_tv_content).performClick();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(SiteExitProject.class.getName(), exit.getComponent().getClassName());
        assertEquals(hashes[1], exit.getStringExtra("hash"));
        // Tapping the image of row 2, the oldest site and so hashes[0], opens SiteDetails instead.
        row(list, 2).findViewById(R.id.rvpro_iv_project).performClick();
        Intent work = shadowOf(home).getNextStartedActivity();
        assertEquals(SiteDetails.class.getName(), work.getComponent().getClassName());
        assertEquals(hashes[0], work.getStringExtra("hash"));
    }

    @Test
    public void leavingAGroupShowsTheSiteDialsAndLeavesOnConfirmation() {
        String manager = AppHost.manager("13920000031", PW);
        String hash = publishSite(manager, "退出工地", 3, 60, 10, 45, 6).optString("hash");
        Home home = driverAtHome("13920000032", "桂A30001");
        SiteExitProject screen = openFromGroups(home, hash, R.id.rvpro_tv_content);

        AppHost.waitFor("the site", () -> text(screen, R.id.ste_tv_project_name).equals("退出工地"));
        // The dials are shown as low-high ranges built from the two fields' values: 45 and 60 give
        // 45-60 for the price, and 6 and 10 give 6-10 for the distance.
        assertEquals("45-60元", text(screen, R.id.ste_tv_price));
        assertEquals("6-10公里", text(screen, R.id.ste_tv_distance));
        assertEquals("五天一结", text(screen, R.id.ste_tv_settlement_method));
        // The call button starts an intent whose data is a tel: URI holding the site's contact
        // number.
        screen.findViewById(R.id.ste_btn_callphone).performClick();
        assertEquals("tel:07715550001", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.ste_btn_exit).performClick();
        // Pressing the negative button of the confirmation cancels the leave and shows the cancel
        // toast.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("您取消了退出当前工地", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ste_btn_exit).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出当前工地吗?", shadowOf(ask).getMessage());
        // Confirming while offline shows the failure message and starts no screen, so the driver
        // stays where they are.
        offline(() -> press(ask, DialogInterface.BUTTON_POSITIVE), "退出失败");
        assertNull(shadowOf(screen).getNextStartedActivity());
        // leave is run twice: the first run succeeds, and the second is made by a driver who is no
        // longer a member.
        Runnable leave = () -> {
            screen.findViewById(R.id.ste_btn_exit).performClick();
            press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        };
        leave.run();
        // A successful leave sends the driver back to Home.
        assertEquals(Home.class.getName(), AppHost.waitForStart(screen).getComponent().getClassName());
        // The server side is checked through the manager's own view of the site, where join_count
        // must fall to "0".
        AppHost.waitFor("the server to drop the member", () -> AppHost.call("GET", "earthwork/view?hash=" + hash,
                manager, null).optJson("data").optString("join_count").equals("0"));
        leave.run();
        // The second leave is refused by the server with its not-a-member message, and no screen
        // starts.
        AppHost.waitFor("the refusal", () -> "您不是该组成员".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Relaunching the screen's own intent while offline must report the load failure.
        offline(() -> AppHost.launch(screen.getIntent()), "加载失败");
    }

    @Test
    public void siteDetailsRefusesMissingPicksStartsAnOrderAndRefreshesItsState() {
        String manager = AppHost.manager("13920000041", PW);
        String hash = publishSite(manager, "作业工地", 4, 55, 9, 35, 14).optString("hash");
        Home home = driverAtHome("13920000042", "桂A40001");
        SiteDetails screen = openFromGroups(home, hash, R.id.rvpro_iv_project);
        GridView fields = screen.findViewById(R.id.sde_gridview_content), cargo = screen.findViewById(R.id.sde_gridview_material);
        // Waits until both the site name and the two cargo kinds are in place before anything is
        // tapped.
        AppHost.waitFor("the site and its cargo kinds", () -> text(screen, R.id.sd_tv_project_name).equals("作业工地")
                && cargo.getCount() == 2);
        long asked = System.currentTimeMillis();   // it asks twice for the running order: both answers land before a tap
        // This waitFor acts as a sleep of just over 500 ms of wall time. frames() then lets the
        // answers that arrived be applied to the views.
        AppHost.waitFor("both running-order answers", () -> System.currentTimeMillis() - asked > 500);
        frames();
        assertEquals(Arrays.asList("渣土", "砂石"), AppHost.texts(cargo));
        assertEquals("35-55元", text(screen, R.id.sde_tv_price));
        View start = screen.findViewById(R.id.site_btn_state), refresh = screen.findViewById(R.id.et_iv_refresh);
        // With no running order, the start button shows and the refresh icon is hidden.
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());

        // Start checks its picks in order, the disposal field first and then the cargo, and each
        // missing pick stops it with its own toast.
        start.performClick();
        assertEquals("请选择消纳场", ShadowToast.getTextOfLatestToast());
        // performItemClick with position 1 and id 1 picks the second field, whose label is the
        // site name followed by the suffix 2.
        fields.performItemClick(fields.getChildAt(1), 1, 1);
        assertEquals("作业工地消纳场2", text(screen, R.id.tv_mud_mouth));
        start.performClick();
        assertEquals("请选择所拉物料", ShadowToast.getTextOfLatestToast());
        cargo.performItemClick(cargo.getChildAt(1), 1, 1);
        assertEquals("砂石", text(screen, R.id.tv_material));
        ((EditText) screen.findViewById(R.id.et_note)).setText("第一车");
        // With both picks made and a note entered, start creates the order. The buttons then swap:
        // start hides and refresh shows.
        start.performClick();
        AppHost.waitFor("the order", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // The manager's list confirms that its first item carries this driver's plate.
        JsonData order = AppHost.call("GET", "work-order/manager-list?hash=" + hash, manager, null).optJson("items").toArrayList().get(0);
        assertEquals("桂A40001", order.optString("car_number"));

        refresh.performClick();
        // While the order has not been released, a refresh only shows the toast asking the driver
        // to contact the manager.
        AppHost.waitFor("the running state", () -> "请联系管理员放行".equals(ShadowToast.getTextOfLatestToast()));
        // The manager departs the order through the API, so the next refresh returns the screen to
        // its start state.
        AppHost.call("GET", "work-order/depart?hash=" + order.optString("hash"), manager, null);
        refresh.performClick();
        AppHost.waitFor("the released state", () -> start.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refresh.getVisibility());

        // The view is found by its label text, and tapping it opens OrderInformation.
        withText(screen.getWindow().getDecorView(), "我的工单").performClick();
        assertEquals(OrderInformation.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        offline(() -> AppHost.launch(screen.getIntent()), "加载失败");
    }

    @Test
    public void myOrdersShowTheTotalWhetherSettledAndTheTime() {
        String manager = AppHost.manager("13920000051", PW);
        String first = publishSite(manager, "工单工地甲", 1, 70, 9).optString("hash");
        String second = publishSite(manager, "工单工地乙", 1, 65, 7).optString("hash");
        // The driver is set up only through the API, and the truck is saved with capacity 18,
        // which the row later shows.
        AppHost.register("13920000052", PW);
        String driver = AppHost.token("13920000052", PW);
        AppHost.call("POST", "car-info/save", driver, "{\"car_number\":\"桂A50001\",\"driver_name\":\"赵师傅\","
                + "\"carrying_capacity\":\"18\",\"car_region\":\"3\",\"car_number_type\":\"2\"}");
        // The first order is departed and then settled on the server, while the second stays
        // running. The rows therefore show one of each.
        JsonData settled = startOrder(driver, first);
        AppHost.call("GET", "work-order/depart?hash=" + settled.optString("hash"), manager, null);
        AppHost.server().settle(settled.optString("order_no"));
        JsonData running = startOrder(driver, second);
        // Logging in stores the driver's session before OrderInformation is built directly.
        AppHost.logIn("13920000052", PW);

        OrderInformation orders = Robolectric.buildActivity(OrderInformation.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.gd_recyclerView);
        AppHost.waitFor("the orders", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("共2条数据", text(orders, R.id.tv_numberof));
        // The driver's own list supplies created_at. Its items 0 and 1 line up with rows 0 and 1,
        // newest first.
        List<JsonData> items = AppHost.call("GET", "work-order/list", driver, null).optJson("items").toArrayList();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // created_at is in seconds, so it is multiplied by 1000L to get the milliseconds Date
        // takes. The long keeps it from overflowing: 1,700,000,000 times 1000 is far past int's
        // 2,147,483,647.
        assertEquals(Arrays.asList("工单编号:" + running.optString("order_no"), "未结算", "工地名称:工单工地乙",
                "运费价格:65元/车", "车牌号码:桂A50001", "车载方数:18方", "消纳场地:工单工地乙消纳场1", "用户名称:赵师傅",
                "创建时间:" + format.format(new Date(items.get(0).optInt("created_at") * 1000L))), AppHost.texts(row(list, 0)));
        // Only three texts of the older row are compared: the order number at 0, the settled state
        // at 1 and the time at 8.
        List<String> older = AppHost.texts(row(list, 1));
        assertEquals(Arrays.asList("工单编号:" + settled.optString("order_no"), "已结算",
                "创建时间:" + format.format(new Date(items.get(1).optInt("created_at") * 1000L))),
                Arrays.asList(older.get(0), older.get(1), older.get(8)));

        ViewGroup layout = orders.findViewById(R.id.refreshLayout_order);  // a failed refresh says so, ends the spinner and keeps the rows
        // The list is scrolled to the top and frames are run, so the pull starts from the first
        // row.
        list.scrollToPosition(0);
        frames();
        offline(() -> pull(layout, true), "加载失败");
        assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** The driver joins the site's group, as Site's join would, with the session's token. */
    static void join(Activity session, String hash) {
        // Reads the auth token the logged-in app keeps in its UserInfo preferences, so the join is
        // made as the driver who owns this Home.
        String token = session.getSharedPreferences("UserInfo", 0).getString("auth_token", "");
        // hash is concatenated into the JSON body without escaping, so it must hold no double
        // quote or backslash.
        JsonData answer = AppHost.call("POST", "earthwork-group/join", token, "{\"hash\":\"" + hash + "\",\"car_number\":\"\"}");
        // The whole answer is the assertion message, so a refused join shows the server's reason.
        assertEquals(answer.toString(), "加入成功", answer.optString("data"));
    }

    /** Joins the site and starts an order at its first disposal field; returns the order (hash, order_no). */
    static JsonData startOrder(String driver, String hash) {
        // The join's answer is not checked here; a failed join shows up later, when the order is
        // created.
        AppHost.call("POST", "earthwork-group/join", driver, "{\"hash\":\"" + hash + "\",\"car_number\":\"\"}");
        // disposal_field is read as a string and parsed with JsonData.create before the id of the
        // first field is taken.
        String field = JsonData.create(AppHost.call("GET", "earthwork/view?hash=" + hash, driver, null).optJson("data")
                .optString("disposal_field")).toArrayList().get(0).optString("id");
        // The order is created with cargo_type 1 and an empty remark. The data part of the answer
        // holds the new order's hash and order_no.
        return AppHost.call("POST", "work-order/create", driver, "{\"earthwork_hash\":\"" + hash
                + "\",\"cargo_type\":\"1\",\"field_id\":\"" + field + "\",\"remark\":\"\"}").optJson("data");
    }

    /** The driver joins the site, refreshes the groups tab and taps that view of its row; returns the screen it opens. */
    static <T extends Activity> T openFromGroups(Home home, String hash, int view) {
        // groupsTab runs first, so the tab's first page has landed before the refresh below.
        RecyclerView list = groupsTab(home);
        join(home, hash);
        pull(home.findViewById(R.id.refreshLayout_engineering), true);
        // The wait is for exactly one group, so this helper expects a driver who has joined no
        // other site.
        AppHost.waitFor("the group", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(view).performClick();
        // The result is cast to the caller's T. Passing a view id that opens a different screen
        // therefore fails with a ClassCastException where it is assigned.
        return AppHost.launch(shadowOf(home).getNextStartedActivity());
    }

    /** Taps Home's second tab and returns the groups list. */
    static RecyclerView groupsTab(Home home) {
        // rb_ef is Home's second tab, and frames() lets its fragment attach.
        home.findViewById(R.id.rb_ef).performClick();
        frames();
        // the tab's first page must land before a refresh, or its late answer replaces the refresh's
        for (Fragment tab : home.getSupportFragmentManager().getFragments())
            if (tab instanceof EngineeringFragment)
                AppHost.waitFor("the first page of groups", () -> {
                    try {
                        // The fragment's private mListContent is read by reflection, and a
                        // non-null value is taken as the first page having arrived.
                        Field names = EngineeringFragment.class.getDeclaredField("mListContent");
                        names.setAccessible(true);
                        return names.get(tab) != null;
                    } catch (ReflectiveOperationException e) {
                        // A renamed or missing field fails the test at once, instead of leaving
                        // waitFor to poll.
                        throw new AssertionError(e);
                    }
                });
        return home.findViewById(R.id.recyclerView_engineering);
    }
}
