/*
 * Drives four manager screens under Robolectric against the server that AppHost.server() starts
 * before each test. Each test first arranges data through direct API calls: site publishes a site
 * with disposal fields, driver registers a driver whose truck joins the site's group, and
 * startOrder creates a work order. Only then does the test log the manager in and open the screen
 * with the extras the app itself passes. Rows are read through row, which scrolls a row into view
 * and returns its texts. Pages are loaded with pull, or with failedPull, which first pulls with
 * the network off. Assertions check both the screen and, through call, what the server now holds.
 */
package com.velretor.www.tufangyun;

import static com.velretor.www.tufangyun.AppHost.call;
import static com.velretor.www.tufangyun.AppHost.texts;
import static com.velretor.www.tufangyun.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velretor.www.tufangyun.activity.enterprise.CheckApplicants;
import com.velretor.www.tufangyun.activity.enterprise.DetailedWorkOrder;
import com.velretor.www.tufangyun.activity.enterprise.DriverInformationActivity;
import com.velretor.www.tufangyun.activity.enterprise.ProjectDetailsActivity;
import com.velretor.www.tufangyun.activity.enterprise.SendSingleActivity;
import com.velretor.www.tufangyun.utils.JsonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A site's sign-ups, today's trips, deleting a trip, the trucks on site. */
@RunWith(RobolectricTestRunner.class)
public class SiteTripsJobsTest {

    /**
     * Every account here, manager or driver, uses this password, so driver can rebuild a token
     * from the mobile number alone.
     */
    static final String PW = "pw123456";

    /**
     * Called before each test. The tests also use separate phone ranges (139500027xx, 28xx, 29xx,
     * 30xx), so no account is registered twice.
     */
    @Before
    public void server() {
        AppHost.server();
    }

    @Test
    public void signUpsPageThroughTheMembersWithTheirTrucksAndDialOnTap() {
        String boss = AppHost.manager("13950002700", PW);
        // site returns {earthwork_id, hash, field ids...}. Joining and the sign-up screen use the
        // hash site[1]; the trips screen uses the id site[0].
        String[] site = site(boss, "青秀报名工地", "那洪消纳场");
        // Type "2" and region "4" come back in row 0 as 黄牌 and 西乡塘区, while "1" and "1" give 蓝牌 and
        // 兴宁区 in row 1.
        driver("13950002701", "黄师傅", "桂A27001", "2", "4", site[1]);
        // The %02d mobiles run from 13950002702 to 13950002711, but the plates are not padded
        // (桂A2702 … 桂A27011). This gives 11 sign-ups in all, one more than the first page holds.
        for (int i = 2; i <= 11; i++) driver(String.format("139500027%02d", i), "司机" + i, "桂A270" + i, "1", "1", site[1]);

        AppHost.logIn("13950002700", PW);
        CheckApplicants screen = AppHost.launch(new Intent(app(), CheckApplicants.class)
                .putExtra("datahash", site[1]).putExtra("earthwork_name", "青秀报名工地"));   // as EnterpriseProject passes them
        RecyclerView list = screen.findViewById(R.id.content_recycleview);
        TextView header = screen.findViewById(R.id.tv_projectname_thenumberof);
        // The first page holds 10 of the 11 members, while the header already reports the full 11.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("青秀报名工地 共 11人报名", header.getText().toString());
        // Sign-ups are listed in join order, so the first driver is row 0. The trips and trucks
        // screens below list newest first instead.
        assertEquals(List.of("用户:黄师傅", "13950002701", "车牌:桂A27001", "类型:黄牌", "方数:18方", "区域:西乡塘区"), row(list, 0));
        assertEquals(List.of("用户:司机2", "13950002702", "车牌:桂A2702", "类型:蓝牌", "方数:18方", "区域:兴宁区"), row(list, 1));

        // The pull made offline must leave the list at 10. Only the second pull, made online,
        // fetches page two with the 11th member.
        failedPull(screen.findViewById(R.id.refreshLayout_check), list, -1);
        pull(screen.findViewById(R.id.refreshLayout_check), list, -1);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("车牌:桂A27011", row(list, 10).get(2));

        // Tapping the phone number in a row starts an ACTION_DIAL intent with a tel: URI; it does
        // not place a call.
        list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tv_recycleview_check_phone_number).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13950002711", dial.getDataString());
    }

    @Test
    public void todaysTripsCountThisSitesTripsRefreshLoadFurtherAndOpenTheRowsOrder() {
        String boss = AppHost.manager("13950002800", PW);
        String[] site = site(boss, "江南出车工地", "沙井消纳场");
        // A second site with its own order, so the counts below prove that only this site's trips
        // are counted.
        String[] other = site(boss, "别的工地", "别的消纳场");
        startOrder(driver("13950002801", "李师傅", "桂A28001", "1", "3", site[1]), site[1], site[2]);
        startOrder(driver("13950002899", "周师傅", "桂A28099", "1", "3", other[1]), other[1], other[2]);

        AppHost.logIn("13950002800", PW);
        SendSingleActivity screen = openTrips(trips(site[0]));
        RecyclerView list = screen.findViewById(R.id.send_recyclerview);
        TextView count = screen.findViewById(R.id.tv_today_number);
        // The count is 1 even though the other site also has an order today.
        assertEquals("今日已派发 1 车", count.getText().toString());
        // Column 0 is skipped here; it is the creation time, which the order screen repeats.
        assertEquals(List.of("桂A28001", "沙井消纳场", "江南出车工地"), row(list, 0).subList(1, 4));

        // Eleven more orders are placed after the screen is open, making 12 for this site. The
        // screen keeps showing 1 until it is refreshed.
        for (int i = 2; i <= 12; i++) {
            startOrder(driver(String.format("139500028%02d", i), "司机" + i, String.format("桂A280%02d", i), "1", "3", site[1]), site[1], site[2]);
        }
        // A downward pull (1) from the top reloads page one: 10 rows, and a count of 12.
        pull(screen.findViewById(R.id.refreshLayout_send), list, 1);
        waitFor("the refreshed trips", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("今日已派发 12 车", count.getText().toString());
        failedPull(screen.findViewById(R.id.refreshLayout_send), list, -1);
        pull(screen.findViewById(R.id.refreshLayout_send), list, -1);
        waitFor("the next trips", () -> list.getAdapter().getItemCount() == 12);
        // Newest first, so row i holds plate 12 - i: row 0 is 桂A28012 and row 11 is 桂A28001, the
        // first order.
        for (int i = 0; i < 12; i++) assertEquals(String.format("桂A280%02d", 12 - i), row(list, i).get(1));

        // Row 11 is 李师傅's order. Its field was the first one site created, so its freight is 35.
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        DetailedWorkOrder order = AppHost.launch(shadowOf(screen).getNextStartedActivity());
        List<String> shown = texts(order.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.containsAll(List.of("工地名称:江南出车工地", "运费价格:35",
                "车牌号码:桂A28001", "消纳场地:沙井消纳场", "用户名称:李师傅")));
        // The creation time on the order screen must equal column 0 of the row that opened it.
        assertTrue(shown.toString(), shown.contains("创建时间:" + row(list, 11).get(0)));
    }

    @Test
    public void longPressOnATripOffersDeletionWhichDeletesItOnTheServer() {
        String boss = AppHost.manager("13950002900", PW);
        String[] site = site(boss, "良庆删单工地", "大塘消纳场");
        startOrder(driver("13950002901", "陈师傅", "桂A29001", "2", "5", site[1]), site[1], site[2]);

        AppHost.logIn("13950002900", PW);
        SendSingleActivity list = openTrips(trips(site[0]));
        ((RecyclerView) list.findViewById(R.id.send_recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailedWorkOrder order = AppHost.launch(shadowOf(list).getNextStartedActivity());
        assertTrue(texts(order.findViewById(android.R.id.content)).contains("车牌号码:桂A29001"));

        // A long press, not a tap, is what opens the confirmation.
        order.findViewById(R.id.dwr_ll_delete).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("确认删除该工单吗?"));
        ((android.support.v7.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After deletion the order screen goes back to the trips list and shows a toast.
        assertEquals(SendSingleActivity.class.getName(), AppHost.waitForStart(order).getComponent().getClassName());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The server now has no trips today for that earthwork id.
        JsonData left = call("GET", "work-order/today-list?today=true&earthwork_id=" + site[0], boss, null);
        assertEquals(0, left.optJson("_meta").optInt("totalCount"));
    }

    @Test
    public void trucksOnSitePageByTenOpenTheDriverAndAreReleasedOnTheServer() {
        String boss = AppHost.manager("13950003000", PW);
        String[] site = site(boss, "武鸣在场工地", "双桥消纳场");
        // 韦师傅 (type 2, region 7) is the oldest of 25 orders. He ends up last in the list and shows
        // as 黄牌 and 武鸣区.
        startOrder(driver("13950003001", "韦师傅", "桂A30001", "2", "7", site[1]), site[1], site[2]);
        for (int i = 2; i <= 25; i++) {
            startOrder(driver(String.format("139500030%02d", i), "司机" + i, String.format("桂A300%02d", i), "1", "2", site[1]), site[1], site[2]);
        }

        AppHost.logIn("13950003000", PW);
        ProjectDetailsActivity screen = AppHost.launch(new Intent(app(), ProjectDetailsActivity.class)
                .putExtra("hash", site[1]).putExtra("earthwork_name", "武鸣在场工地"));    // as ProjectManagement passes them
        RecyclerView list = screen.findViewById(R.id.project_recycleview);
        View layout = screen.findViewById(R.id.project_refreshLayout);
        // 25 trucks load in pages of ten: 10, then 20, then 25. The first pull is made offline and
        // must change nothing.
        waitFor("the first trucks", () -> list.getAdapter().getItemCount() == 10);
        failedPull(layout, list, -1);
        pull(layout, list, -1);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 20);
        pull(layout, list, -1);
        waitFor("the last page", () -> list.getAdapter().getItemCount() == 25);
        // Newest first: row i holds 桂A300(25 - i), so row 0 is 桂A30025 and row 24 is 韦师傅's
        // 桂A30001.
        for (int i = 0; i < 25; i++) assertEquals(String.format("桂A300%02d", 25 - i), row(list, i).get(0));

        // Only the row's content view opens the driver. The row also holds a separate release
        // control.
        list.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.project_details_tv_content).performClick();
        DriverInformationActivity driver = AppHost.launch(shadowOf(screen).getNextStartedActivity());
        assertEquals(List.of("用户:韦师傅", "13950003001", "车牌:桂A30001", "类型:黄牌", "方数:18方", "区域:武鸣区"),
                texts(driver.findViewById(android.R.id.content)));
        driver.findViewById(R.id.tv_driver_info_phone_number).performClick();
        assertEquals("tel:13950003001", shadowOf(driver).getNextStartedActivity().getDataString());

        // Scrolls row 0 back into view, because findViewHolderForAdapterPosition returns null for
        // rows that are not laid out.
        row(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.project_details_ll_release).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("确认放行桂A30025吗?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a release the list reloads from page one, so it holds 10 rows rather than the 24
        // left.
        waitFor("the reloaded trucks", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("桂A30025已放行", ShadowToast.getTextOfLatestToast());
        assertEquals("桂A30024", row(list, 0).get(0));
        // On the server 24 orders still run, and the newest is now 桂A30024.
        JsonData running = call("GET", "work-order/manager-list?hash=" + site[1], boss, null);
        assertEquals(24, running.optJson("_meta").optInt("totalCount"));
        assertEquals("桂A30024", running.optJson("items").toArrayList().get(0).optString("car_number"));
    }

    // ------------------------------------------------------------------ arranging, as users would

    /** A published site with its disposal fields (freight 35, 36, ...): {earthwork_id, hash, field ids...}. */
    static String[] site(String token, String name, String... fields) {
        // Every site gets the same details apart from its name.
        JsonData made = call("POST", "earthwork/publish-earthwork", token, "{\"earthwork_name\":\"" + name
                + "\",\"cargo_type\":\" 1, 3 ,\",\"address\":\"南宁\",\"contact_name\":\"张经理\",\"tel\":\"13900000000\","
                + "\"transport_mode\":\"1\",\"settlement_method\":\"1\",\"soil_number\":\"5000\",\"car_number\":\"20\"}");
        String id = made.optJson("data").optString("earthwork_id");
        // Freight is 35 + i, so the first field gets 35 and the second gets 36.
        for (int i = 0; i < fields.length; i++) {
            call("POST", "disposal-field/create", token, "{\"earthwork_id\":\"" + id + "\",\"field_name\":\"" + fields[i]
                    + "\",\"field_price\":\"10\",\"transport_distance\":\"12\",\"freight\":\"" + (35 + i) + "\"}");
        }
        String hash = made.optJson("data").optString("hash");
        List<String> out = new ArrayList<>(List.of(id, hash));
        // Field ids are read back from earthwork/view. They follow the site id and hash in the
        // order the view lists them, so site[2] is the first listed field.
        for (JsonData f : call("GET", "earthwork/view?hash=" + hash, token, null).optJson("data").optJson("disposal_field").toArrayList()) {
            out.add(f.optString("id"));
        }
        return out.toArray(new String[0]);
    }

    /** A registered driver with a truck (18 方) who joined the site's group; returns the token. */
    static String driver(String mobile, String name, String plate, String type, String region, String hash) {
        // Registers, then logs in for a token. Every truck carries 18, which is why each row shows
        // 18方.
        AppHost.register(mobile, PW);
        String token = AppHost.token(mobile, PW);
        call("POST", "car-info/save", token, "{\"car_number\":\"" + plate + "\",\"driver_name\":\"" + name
                + "\",\"carrying_capacity\":\"18\",\"car_region\":\"" + region + "\",\"car_number_type\":\"" + type + "\"}");
        // Code 200000 is the success the join must return; any other code fails the arrangement at
        // once.
        assertEquals(200000, call("POST", "earthwork-group/join", token, "{\"hash\":\"" + hash + "\",\"car_number\":\"" + plate + "\"}").optInt("code"));
        return token;
    }

    /** The driver starts an order at that field, as SiteDetails does. */
    static void startOrder(String token, String hash, String fieldId) {
        assertEquals(200000, call("POST", "work-order/create", token,
                "{\"earthwork_hash\":\"" + hash + "\",\"field_id\":\"" + fieldId + "\"}").optInt("code"));
    }

    /** SendSingleActivity with the extra EnterpriseProject passes. */
    static Intent trips(String earthworkId) {
        // This screen needs only the earthwork id; the other two screens take the hash.
        return new Intent(app(), SendSingleActivity.class).putExtra("earthwork_id", earthworkId);
    }

    /** Opens SendSingleActivity and waits until its first page is shown. */
    static SendSingleActivity openTrips(Intent intent) {
        SendSingleActivity screen = AppHost.launch(intent);
        RecyclerView list = screen.findViewById(R.id.send_recyclerview);
        TextView count = screen.findViewById(R.id.tv_today_number);
        // Waits for the count text and for every adapter item to have a laid-out child, so that no
        // row is still pending.
        waitFor("today's trips", () -> count.getText().length() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return screen;
    }

    /** The texts of the list's row at that position, scrolled into view. */
    static List<String> row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The scroll lays rows out later, so the view holder is polled until it exists.
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** A finger's pull on the refresh layout: down at the list's top (1) or up at its end (-1). */
    static void pull(View layout, RecyclerView list, int direction) {
        // A pull down starts from the top row; a pull up starts from the last row.
        list.scrollToPosition(direction > 0 ? 0 : list.getAdapter().getItemCount() - 1);
        // canScrollVertically(-direction) checks the edge the finger pulls away from. For 1 it
        // asks about scrolling up (-1); for -1 it asks about scrolling down.
        waitFor("the list at its edge", () -> !list.canScrollVertically(-direction));
        // The gesture starts at half the layout's height and moves a third of it. For a height of
        // 900 it goes from 450 to 750 when pulling down, or to 150 when pulling up.
        float from = layout.getHeight() / 2f, to = from + direction * layout.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Three events sharing one timestamp: DOWN at from, then MOVE and UP at to. The second
        // column picks the y position.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent event = MotionEvent.obtain(t, t, e[0], 10, e[1] == 0 ? from : to, 0);
            layout.dispatchTouchEvent(event);
            // Returns the event to MotionEvent's pool once it has been dispatched.
            event.recycle();
        }
    }

    /** The pull with no network: the failure shows and the spinner ends; then the network is back. */
    static void failedPull(View layout, RecyclerView list, int direction) {
        // The pull runs through AppHost.offline, which is handed the expected failure text.
        AppHost.offline(() -> pull(layout, list, direction), "加载失败");
        // The spinner has ended when the layout's texts no longer contain the label for that
        // direction.
        waitFor("the spinner to end", () -> !texts(layout).contains(direction > 0 ? "下拉刷新" : "上拉加载"));
    }

    /**
     * The application context, used to build the intents the screens are launched with.
     */
    static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
