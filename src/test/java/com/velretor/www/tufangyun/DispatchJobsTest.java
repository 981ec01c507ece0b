/*
 * Tests the helper flow. A manager creates sites and adds a registered user as their helper; the
 * helper logs in; then MyProject, SeekCar, SendSingleActivity and CheckApplicants run under
 * Robolectric against the server. Sites, drivers, orders and row reading come from
 * SiteTripsJobsTest's helpers. Extra state is set up with direct server calls as the manager. Each
 * screen is first loaded with the app pointed at a closed port to check the failure toast, then
 * loaded again for real. The last test subscribes to two API observables directly and idles until
 * each answers.
 */
package com.velretor.www.tufangyun;

import static com.velretor.www.tufangyun.AppHost.call;
import static com.velretor.www.tufangyun.AppHost.offline;
import static com.velretor.www.tufangyun.AppHost.texts;
import static com.velretor.www.tufangyun.AppHost.waitFor;
import static com.velretor.www.tufangyun.SiteTripsJobsTest.PW;
import static com.velretor.www.tufangyun.SiteTripsJobsTest.app;
import static com.velretor.www.tufangyun.SiteTripsJobsTest.driver;
import static com.velretor.www.tufangyun.SiteTripsJobsTest.openTrips;
import static com.velretor.www.tufangyun.SiteTripsJobsTest.row;
import static com.velretor.www.tufangyun.SiteTripsJobsTest.site;
import static com.velretor.www.tufangyun.SiteTripsJobsTest.startOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velretor.www.tufangyun.activity.auxiliary_administrator.MyProject;
import com.velretor.www.tufangyun.activity.auxiliary_administrator.SeekCar;
import com.velretor.www.tufangyun.activity.enterprise.CheckApplicants;
import com.velretor.www.tufangyun.activity.enterprise.SendSingleActivity;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.reactivex.Observable;

/** The helper's sites, dispatching from SeekCar, the two API calls no screen uses. */
@RunWith(RobolectricTestRunner.class)
public class DispatchJobsTest {

    /**
     * Before each test, this points the app back at the server and clears any recorded crash.
     */
    @Before
    public void server() {
        AppHost.server();
    }

    @Test
    public void theHelpersSitesListEachSiteOnceAndOpenSeekCarWithNameIdAndHash() {
        // manager registers, applies and is approved, and returns the owner's token for the calls
        // below.
        String boss = AppHost.manager("13950003100", PW);
        String[][] sites = new String[30][];
        String[] ids = new String[30];
        // site returns an array with the id at index 0 and the hash at index 1, as the SeekCar
        // extras below show.
        for (int i = 0; i < 30; i++) ids[i] = (sites[i] = site(boss, "兴宁协管" + (i + 1) + "号"))[0];
        // A site the helper is not added to, which must stay out of the list.
        site(boss, "别人管的工地");
        AppHost.register("13950003101", PW);
        helper("13950003101", boss, ids);

        AppHost.logIn("13950003101", PW);
        // A load with nothing listening must toast 加载失败. Afterwards offline points the app back at
        // the server.
        offline(() -> Robolectric.buildActivity(MyProject.class).setup(), "加载失败");
        MyProject screen = Robolectric.buildActivity(MyProject.class).setup().get();   // as MyInfoDriverFragment opens it
        RecyclerView list = screen.findViewById(R.id.myproject);
        // Done once the adapter holds exactly the 30 sites; the owner's other site is not among
        // them.
        waitFor("the helper's sites", () -> list.getAdapter().getItemCount() == 30);
        // Newest first: position i shows site 30 − i, so position 0 is 30号 and position 29 is 1号.
        for (int i = 0; i < 30; i++) assertEquals(List.of("兴宁协管" + (30 - i) + "号"), row(list, i));   // to the end
        // The same check in reverse order, going back from the last row.
        for (int i = 29; i >= 0; i--) assertEquals(List.of("兴宁协管" + (30 - i) + "号"), row(list, i));  // and back

        // Row 29 is read first so it is laid out, because findViewHolderForAdapterPosition gives
        // null for a position with no bound view.
        row(list, 29);
        list.findViewHolderForAdapterPosition(29).itemView.findViewById(R.id.rv_tv_earthwork_name).performClick();
        Intent seek = shadowOf(screen).getNextStartedActivity();
        assertEquals(SeekCar.class.getName(), seek.getComponent().getClassName());
        // Row 29 is the first site made, so its name, id and hash are what reach SeekCar.
        assertEquals("兴宁协管1号", seek.getStringExtra("earth_work_name"));
        assertEquals(sites[0][0], seek.getStringExtra("id"));
        assertEquals(sites[0][1], seek.getStringExtra("hash"));
    }

    @Test
    public void seekCarFindsAMembersTruckSendsItAndShowsThisSitesTripsAndSignUps() {
        String boss = AppHost.manager("13950003200", PW);
        // Extra names become the site's disposal fields, which the grid later shows in this order.
        String[] site = site(boss, "青秀派单工地", "那洪消纳场", "沙井消纳场");
        String[] other = site(boss, "青秀另一工地", "大塘消纳场");
        // Two drivers are tied to this site's hash. The third is tied to the other site and has an
        // order started there, which this site's screens must not count.
        driver("13950003201", "覃师傅", "桂B32001", "1", "2", site[1]);
        driver("13950003202", "黄师傅", "桂B32002", "2", "2", site[1]);
        startOrder(driver("13950003203", "别处师傅", "桂B32003", "1", "2", other[1]), other[1], other[2]);
        AppHost.register("13950003204", PW);
        // The helper manages both sites, so each screen must keep to the site it was given.
        helper("13950003204", boss, site[0], other[0]);

        AppHost.logIn("13950003204", PW);
        // A launch with only the hash, while offline, must still give the load failure toast.
        offline(() -> AppHost.launch(new Intent(app(), SeekCar.class).putExtra("hash", site[1])), "加载失败");
        SeekCar seek = AppHost.launch(new Intent(app(), SeekCar.class).putExtra("earth_work_name", "青秀派单工地")
                .putExtra("id", site[0]).putExtra("hash", site[1]));                       // as MyProject passes them
        GridView fields = seek.findViewById(R.id.sc_gridview);
        // The grid fills with the site's two fields only after the answer arrives.
        waitFor("the disposal fields", () -> fields.getChildCount() == 2);
        assertEquals("青秀派单工地", ((TextView) seek.findViewById(R.id.tv_the_current_site)).getText().toString());
        assertEquals(List.of("那洪消纳场", "沙井消纳场"), List.of(texts(fields.getChildAt(0)).get(0), texts(fields.getChildAt(1)).get(0)));

        // A send before any search is refused first.
        send(seek, "请输入车牌");
        ((EditText) seek.findViewById(R.id.sc_et_seek)).setText("B3");
        seek.findViewById(R.id.sc_btn_seek).performClick();
        // Two characters are refused before any request, so the toast is checked without waiting.
        assertEquals("车牌输入不能小于3位数", ShadowToast.getTextOfLatestToast());
        search(seek, "32002", "桂B32002");
        // A search with no match puts the not-found text where the plate shows, and the send that
        // follows is refused because no real plate is chosen.
        search(seek, "B39", "没有搜索到相关车牌号码");
        send(seek, "车牌号码有误");
        search(seek, "32002", "桂B32002");
        // A plate is found, but no field is chosen yet.
        send(seek, "请选择消纳场");

        // Taps the second grid entry, which makes 沙井消纳场 the chosen field.
        fields.performItemClick(fields.getChildAt(1), 1, 1);
        assertEquals("沙井消纳场", ((TextView) seek.findViewById(R.id.sc_tv_field)).getText().toString());
        ((EditText) seek.findViewById(R.id.et_seek_car_note)).setText("走南门");
        send(seek, "派单成功");
        // Read from the server as the owner, filtered by this site's hash: exactly one order, for
        // the chosen truck and driver.
        JsonData running = call("GET", "work-order/manager-list?hash=" + site[1], boss, null);
        assertEquals(1, running.optJson("_meta").optInt("totalCount"));
        JsonData order = running.optJson("items").toArrayList().get(0);
        assertEquals(List.of("桂B32002", "黄师傅"), List.of(order.optString("car_number"), order.optString("driver_name")));
        // A second send for the same truck is refused while its order is running.
        send(seek, "已有进行中的工单，请联系管理员放行");

        seek.findViewById(R.id.sc_btn_toview).performClick();
        SendSingleActivity trips = openTrips(shadowOf(seek).getNextStartedActivity());
        // Only this site's order is counted, not the one running on the other site.
        assertEquals("今日已派发 1 车", ((TextView) trips.findViewById(R.id.tv_today_number)).getText().toString());
        // Columns 1 to 3 of the first row: plate, field and site.
        assertEquals(List.of("桂B32002", "沙井消纳场", "青秀派单工地"), row(trips.findViewById(R.id.send_recyclerview), 0).subList(1, 4));

        seek.findViewById(R.id.sc_btn_toview_user).performClick();
        CheckApplicants signUps = AppHost.launch(shadowOf(seek).getNextStartedActivity());
        RecyclerView members = signUps.findViewById(R.id.content_recycleview);
        // Only the two drivers tied to this site are counted; the third, on the other site, is
        // not.
        waitFor("this site's members", () -> members.getAdapter().getItemCount() == 2);
        assertEquals("青秀派单工地 共 2人报名", ((TextView) signUps.findViewById(R.id.tv_projectname_thenumberof)).getText().toString());
        // The third text of the first row holds the first driver's plate with its label.
        assertEquals("车牌:桂B32001", row(members, 0).get(2));
    }

    @Test
    public void getLoginCodeAndAdminProjectAnswerFromTheServer() {
        // Two sites made in order. With one site per page they fill two pages, and the later site
        // comes first.
        String boss = AppHost.manager("13950003400", PW);
        site(boss, "甲号工地");
        site(boss, "乙号工地");

        JsonData code = answer(API.getloginCode());
        assertEquals(200000, code.optInt("code"));
        // getloginCode needs no token; data.code must be exactly six digits.
        assertTrue(code.toString(), code.optJson("data").optString("code").matches("\\d{6}"));

        // One site per page: totalCount and pageCount are both 2, page 1 holds 乙号 and page 2 holds
        // 甲号.
        JsonData page = answer(API.adminProject(boss, 1, 1));
        assertEquals(200000, page.optInt("code"));
        assertEquals(2, page.optJson("_meta").optInt("totalCount"));
        assertEquals(2, page.optJson("_meta").optInt("pageCount"));
        assertEquals("乙号工地", page.optJson("items").toArrayList().get(0).optString("earthwork_name"));
        assertEquals("甲号工地", answer(API.adminProject(boss, 2, 1)).optJson("items").toArrayList().get(0).optString("earthwork_name"));
    }

    /** The owner adds the registered user as a helper of those sites (EnterpriseProject's earthwork-admin/save). */
    private static void helper(String mobile, String ownerToken, String... earthworkIds) {
        // Adds each id on its own. The server must answer 添加成功 in data.msg; if not, the whole
        // answer becomes the failure message.
        for (String id : earthworkIds) {
            JsonData added = call("POST", "earthwork-admin/save", ownerToken, "{\"mobile\":\"" + mobile + "\",\"earthwork_id\":\"" + id + "\"}");
            assertEquals(added.toString(), "添加成功", added.optJson("data").optString("msg"));
        }
    }

    /** Searches the plate and waits for what SeekCar shows. */
    private static void search(SeekCar seek, String part, String shown) {
        ((EditText) seek.findViewById(R.id.sc_et_seek)).setText(part);
        // Waits until the plate view shows the expected text, either a matched plate or the
        // not-found message.
        seek.findViewById(R.id.sc_btn_seek).performClick();
        TextView found = seek.findViewById(R.id.sc_tv_car_number);
        waitFor(shown, () -> found.getText().toString().equals(shown));
    }

    /** Taps send and waits for the toast. */
    private static void send(SeekCar seek, String toast) {
        // Clears earlier toasts so an old one with the same text cannot end the wait at once.
        ShadowToast.reset();
        seek.findViewById(R.id.sc_btn_send).performClick();
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Subscribes as the screens do and waits for the answer on the main thread. */
    private static JsonData answer(Observable<String> request) {
        // A one-element array lets the lambda hand the body out. The answer reaches the main
        // thread, so it arrives only while waitFor idles the looper.
        String[] body = new String[1];
        request.subscribe(s -> body[0] = s);
        waitFor("the answer", () -> body[0] != null);
        // Text that is not JSON gives an empty JsonData, not an exception.
        return JsonData.create(body[0]);
    }
}
