/*
 * Robolectric tests cover the driver side. They use the paged, refreshable site list in Home and
 * the Site screen with its join button. publishSite seeds sites and disposal fields straight
 * through the API, and driverAtHome logs a driver in through the app and returns the Home it
 * opens. pull feeds synthetic drags to the refresh layout, and row scrolls a list and runs frames
 * so that a row's view exists before it is read. Offline runs check the failure toasts, and the
 * last test checks that no log line holds the password.
 */
package com.velretor.www.tufangyun;

import static com.velretor.www.tufangyun.AppHost.frames;
import static com.velretor.www.tufangyun.AppHost.offline;
import static com.velretor.www.tufangyun.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velretor.www.tufangyun.activity.information.CarInformation;
import com.velretor.www.tufangyun.activity.waste_residue.Site;
import com.velretor.www.tufangyun.utils.JsonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The site list in Home, and a site's screen with joining its group. */
@RunWith(RobolectricTestRunner.class)
public class SiteListJobsTest {

    static final String PW = "pw123456";

    /** A site published by the manager as the manager's app would, with one disposal field per freight/distance pair. */
    static JsonData publishSite(String managerToken, String name, int settlement, int... freightAndDistance) {
        // The publish answer's data is itself a JSON string, so it is parsed again to read
        // earthwork_id and hash.
        JsonData site = JsonData.create(AppHost.call("POST", "earthwork/publish-earthwork", managerToken,
                "{\"earthwork_name\":\"" + name + "\",\"cargo_type\":\" 1, 3 ,\",\"address\":\"" + name + "路1号\","
                        + "\"contact_name\":\"王经理\",\"tel\":\"07715550001\",\"work_time\":\"8:00-18:00\","
                        + "\"transport_mode\":\"1\",\"settlement_method\":\"" + settlement + "\",\"soil_number\":\"5000\","
                        + "\"car_number\":\"20\",\"gallery_img_1\":\"g1.png\"}").optString("data"));
        // Arguments come in freight and distance pairs, one field per pair. For example, 30, 12,
        // 50, 5 makes fields 1 and 2. An odd count would read past the end of the array.
        for (int k = 0; k < freightAndDistance.length; k += 2) {
            JsonData field = AppHost.call("POST", "disposal-field/create", managerToken, "{\"earthwork_id\":\""
                    + site.optString("earthwork_id") + "\",\"field_name\":\"" + name + "消纳场" + (k / 2 + 1)
                    + "\",\"field_price\":\"10\",\"freight\":" + freightAndDistance[k] + ",\"transport_distance\":"
                    + freightAndDistance[k + 1] + "}");
            // The whole answer serves as the failure message, so a rejected field shows the
            // server's reason.
            assertEquals(field.toString(), "success", field.optString("message"));
        }
        return site;
    }

    /** A registered driver, with a truck saved when a plate is given; logs in through the app and returns Home. */
    static Home driverAtHome(String mobile, String plate) {
        AppHost.register(mobile, PW);
        // The truck is saved only when a plate is given; a driver without one sees the add-a-plate
        // offer on Site.
        if (plate != null) {
            AppHost.call("POST", "car-info/save", AppHost.token(mobile, PW), "{\"car_number\":\"" + plate
                    + "\",\"driver_name\":\"张师傅\",\"carrying_capacity\":\"20\",\"car_region\":\"2\",\"car_number_type\":\"1\"}");
        }
        // logIn returns the Intent that the login screen started, and launch builds that Home.
        return AppHost.launch(AppHost.logIn(mobile, PW));
    }

    /** A finger drag down (refresh at the top) or up (load more at the end) on a refresh layout. */
    static void pull(View layout, boolean down) {
        // Down drags y from 40 to 300 and up drags the reverse, through four even moves: 40, 105,
        // 170, 235, 300.
        float from = down ? 40 : 300, to = down ? 300 : 40;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int step = 1; step <= 4; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, 100,
                    from + (to - from) * step / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** The row at that position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The scroll takes effect only after a layout pass, so without frames the holder lookup
        // would find no holder for an off-screen row.
        frames();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Before
    public void server() {
        AppHost.server();
    }

    @Test
    public void siteListPagesByTenRefreshesShowsSettlementAndOpensSite() {
        String manager = AppHost.manager("13920000001", PW);
        String[] hashes = new String[11];
        // Settlement codes run 0 to 4 again over the eleven sites, e.g. site 7 gets 7 % 5 = 2.
        for (int i = 0; i < 11; i++) hashes[i] = publishSite(manager, "列表工地" + i, i % 5, 40, 8).optString("hash");
        // Asking for one item per page still gives totalCount for every site, and this count ends
        // the paging loop below.
        int total = AppHost.call("GET", "earthwork/list?per-page=1", manager, null).optJson("_meta").optInt("totalCount");

        Home home = driverAtHome("13920000002", null);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        View refresh = home.findViewById(R.id.refreshLayout_wasteresidue);
        // The first page holds ten rows, though eleven sites exist.
        AppHost.waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);

        // newest first: rows 0..4 are sites 10..6, settlement codes 0, 4, 3, 2, 1
        String[] labels = {"结算：其他", "结算：七天一结", "结算：五天一结", "结算：三天一结", "结算：日结"};
        for (int p = 0; p < 5; p++) {
            assertEquals(Arrays.asList("列表工地" + (10 - p), "地址：列表工地" + (10 - p) + "路1号", labels[p], "立即报名"),
                    AppHost.texts(row(list, p)));
        }

        // A load more is only asked for from the end of the list, so the last row is scrolled into
        // view first.
        row(list, 9);
        offline(() -> pull(refresh, false), "加载失败");   // the next load more asks for the same page
        // After the failed load, child 2 of the refresh layout is back to GONE and no longer shows
        // progress.
        assertEquals(View.GONE, ((ViewGroup) refresh).getChildAt(2).getVisibility());
        int loaded = 10;
        while (loaded < total) {
            row(list, loaded - 1);
            pull(refresh, false);
            // Each load adds at most ten rows, capped at the total: with 11 sites, 10 becomes
            // min(20, 11) = 11.
            int expected = loaded = Math.min(loaded + 10, total);
            AppHost.waitFor("the next page", () -> list.getAdapter().getItemCount() == expected);
        }
        // Row 10 is the oldest site, 列表工地0, since the list is newest first.
        assertEquals("列表工地0", AppHost.texts(row(list, 10)).get(0));

        row(list, 0);
        pull(refresh, true);
        // The pull-down refresh reloads only the first page, so the count drops back to ten.
        AppHost.waitFor("the refreshed first page", () -> list.getAdapter().getItemCount() == 10);

        row(list, 3).findViewById(R.id.ztll_content).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Site.class.getName(), open.getComponent().getClassName());
        // Row 3 is site 7, because rows count down from site 10.
        assertEquals(hashes[7], open.getStringExtra("hash"));
    }

    @Test
    public void siteShowsRangesBannerAndFieldsDialsAndJoinsWithTheStoredPlate() {
        String manager = AppHost.manager("13920000011", PW);
        // Three fields are created with (freight, distance) pairs (30, 12), (50, 5) and (40, 8).
        // Settlement code 2 is 三天一结.
        String hash = publishSite(manager, "加入工地", 2, 30, 12, 50, 5, 40, 8).optString("hash");

        Site noPlate = openNewestSite(driverAtHome("13920000012", null));
        noPlate.findViewById(R.id.site_btn_apply).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("去添加车牌", shadowOf(offer).getTitle());
        // The positive button of the add-a-plate offer opens CarInformation.
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CarInformation.class.getName(), shadowOf(noPlate).getNextStartedActivity().getComponent().getClassName());

        Site site = openNewestSite(driverAtHome("13920000013", "桂A12345"));
        // An empty price label means the details have not arrived; frames then lets the banner and
        // grid lay out.
        AppHost.waitFor("the site's details", () -> ((TextView) site.findViewById(R.id.site_tv_price)).length() > 0);
        frames();
        // The price and distance show min-max ranges over the three fields: freights 30 to 50 and
        // distances 5 to 12.
        assertEquals("30-50元", text(site, R.id.site_tv_price));
        assertEquals("5-12公里", text(site, R.id.site_tv_distance));
        assertEquals("三天一结", text(site, R.id.site_tv_settlement_method));
        // Transport code 1 from publishSite is shown as 地面.
        assertEquals("地面", text(site, R.id.site_tv_mode));
        assertEquals("联系人:王经理", text(site, R.id.site_tv_contact_name));
        assertEquals(3, ((ViewPager) ((ViewGroup) site.findViewById(R.id.site_banner_resule)).getChildAt(0)).getAdapter().getCount());
        assertEquals(Arrays.asList("加入工地消纳场1", "加入工地消纳场2", "加入工地消纳场3"),
                AppHost.texts(site.findViewById(R.id.site_gridview_content)));

        site.findViewById(R.id.site_btn_callphone).performClick();
        Intent dial = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:07715550001", dial.getDataString());

        site.findViewById(R.id.site_btn_apply).performClick();
        // The offer dialog from the driver without a plate is still the latest alert, so this
        // waits for a new alert to replace it.
        AppHost.waitFor("the join answer", () -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog joined = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("加入成功", shadowOf(joined).getMessage());
        press(joined, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Home.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
        // The server now counts one joined driver.
        assertEquals("1", AppHost.call("GET", "earthwork/view?hash=" + hash, manager, null).optJson("data").optString("join_count"));

        site.findViewById(R.id.site_btn_apply).performClick();
        AppHost.waitFor("the second join answer", () -> ShadowAlertDialog.getLatestAlertDialog() != joined);
        // A second join is refused with its own title instead of a second success.
        assertEquals("您已经是该组成员", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Both offline runs must show their toasts: loading the screen again, and applying.
        offline(() -> AppHost.launch(site.getIntent()), "加载失败");
        offline(() -> site.findViewById(R.id.site_btn_apply).performClick(), "申请失败");

        // applied, then left before the answer: no dialog on the finished screen
        ActivityController<Site> left = Robolectric.buildActivity(Site.class, site.getIntent()).setup();
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // The apply is sent and the screen is destroyed before any answer can arrive.
        left.get().findViewById(R.id.site_btn_apply).performClick();
        left.pause().stop().destroy();
        long t = System.currentTimeMillis();
        // Half a second gives the answer time to come back, and still no new alert may appear.
        AppHost.waitFor("the answer's time", () -> System.currentTimeMillis() - t > 500);
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());

        AppHost.logIn("13920000013", PW);   // a join leaves request logging off: the password stays out of the log
        // Each log line is checked for the password and is named in the failure message when it
        // holds it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(PW));
    }

    /** Taps the first row of the site list (the newest site) and opens the Site screen it asks for. */
    static Site openNewestSite(Home home) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so this waits for its first row before tapping it.
        AppHost.waitFor("the site list", () -> list.getAdapter().getItemCount() > 0);
        row(list, 0).findViewById(R.id.ztll_content).performClick();
        return AppHost.launch(shadowOf(home).getNextStartedActivity());
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // frames lets the posted button handling run before the caller checks the next started
        // activity.
        frames();
    }
}
