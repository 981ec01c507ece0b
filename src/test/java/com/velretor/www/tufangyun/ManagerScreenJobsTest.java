/*
 * Tests the manager's Me tab and the site management list against the AppHost server. Sites,
 * trucks and orders are built through direct API calls modelled on what the app's screens send.
 * publishSite creates a site and then one disposal field per freight given. runOrder registers a
 * driver, saves a truck, joins a site and starts an order there, so that site gets a running
 * order. assertOpens checks which screen a tap starts, and assertRow checks a row's name and order
 * icon.
 */
package com.velretor.www.tufangyun;

import static com.velretor.www.tufangyun.AppHost.frames;
import static com.velretor.www.tufangyun.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretor.www.tufangyun.activity.enterprise.AddSite;
import com.velretor.www.tufangyun.activity.enterprise.EnterpriseProject;
import com.velretor.www.tufangyun.activity.enterprise.EnterpriseQualification;
import com.velretor.www.tufangyun.activity.enterprise.Pay;
import com.velretor.www.tufangyun.activity.enterprise.ProjectDetailsActivity;
import com.velretor.www.tufangyun.activity.enterprise.ProjectManagement;
import com.velretor.www.tufangyun.activity.information.About;
import com.velretor.www.tufangyun.activity.information.SetActivity;
import com.velretor.www.tufangyun.utils.JsonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The manager's Me tab, and site management. */
@RunWith(RobolectricTestRunner.class)
public class ManagerScreenJobsTest {

    static final String PW = "pw123456";

    /** A site the manager publishes as AddSite and AddSiteThree would, with a disposal field per freight given. */
    static JsonData publishSite(String token, String name, int... freights) {
        // The body is hand-built JSON with the name concatenated in, so a name must hold no double
        // quote. The returned data gives the earthwork_id and hash used further on.
        JsonData site = AppHost.call("POST", "earthwork/publish-earthwork", token, "{\"earthwork_name\":\"" + name
                + "\",\"cargo_type\":\" 1, 3 ,\",\"address\":\"" + name + "路8号\",\"contact_name\":\"赵经理\","
                + "\"tel\":\"07715550008\",\"descrpition\":\"" + name + "基坑\",\"work_time\":\"7:00-19:00\","
                + "\"start_at\":\"2024/3/1\",\"end_at\":\"2024/9/30\",\"transport_mode\":\"2\",\"settlement_method\":\"3\","
                + "\"soil_number\":\"8000\",\"car_number\":\"12\",\"price\":\"0\"}").optJson("data");
        // Each field is named after the site with a 1-based suffix, and its transport distance
        // starts at 5: three freights give fields 1, 2, 3 at distances 5, 6, 7.
        for (int i = 0; i < freights.length; i++) {
            AppHost.call("POST", "disposal-field/create", token, "{\"earthwork_id\":\"" + site.optString("earthwork_id")
                    + "\",\"field_name\":\"" + name + "场" + (i + 1) + "\",\"field_price\":\"0\",\"freight\":\""
                    + freights[i] + "\",\"transport_distance\":\"" + (5 + i) + "\"}");
        }
        return site;
    }

    /** A registered driver with a truck who joins the site and starts an order at its first field. */
    static void runOrder(String mobile, JsonData site) {
        AppHost.register(mobile, PW);
        String token = AppHost.token(mobile, PW);
        // The plate is the prefix followed by the mobile from index 7, which for an 11-digit
        // number is its last four digits: 13940000202 gives 0202.
        saveTruck(token, "桂A" + mobile.substring(7), "钱师傅");
        String hash = site.optString("hash");
        AppHost.call("POST", "earthwork-group/join", token, "{\"hash\":\"" + hash + "\",\"car_number\":\"\"}");
        // Here disposal_field is read directly with optJson before the id of the first field is
        // taken.
        String field = AppHost.call("GET", "earthwork/view?hash=" + hash, token, null).optJson("data")
                .optJson("disposal_field").toArrayList().get(0).optString("id");
        JsonData order = AppHost.call("POST", "work-order/create", token, "{\"earthwork_hash\":\"" + hash
                + "\",\"cargo_type\":\"1\",\"field_id\":\"" + field + "\",\"remark\":\"\"}");
        // The order must come back with code 200000; otherwise the whole answer is shown as the
        // failure.
        assertEquals(order.toString(), 200000, order.optInt("code"));
    }

    /** The user's truck and name, as CarInformation saves them. */
    static void saveTruck(String token, String plate, String name) {
        // Saves a truck with a fixed capacity of 20 together with the given driver name.
        AppHost.call("POST", "car-info/save", token, "{\"car_number\":\"" + plate + "\",\"driver_name\":\"" + name
                + "\",\"carrying_capacity\":\"20\",\"car_region\":\"1\",\"car_number_type\":\"1\"}");
    }

    /**
     * Clicks the view and checks only the class of the next started activity, not its extras.
     */
    static void assertOpens(Activity from, int button, Class<?> expected) {
        from.findViewById(button).performClick();
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Before
    public void server() {
        AppHost.server();
    }

    @Test
    public void managerScreenShowsNameRoleAndSiteCountAndOpensItsScreens() {
        String token = AppHost.manager("13940000101", PW);
        publishSite(token, "计数工地甲", 30);
        publishSite(token, "计数工地乙", 40);
        // Saving a truck is what sets the name that the Me tab shows for this manager.
        saveTruck(token, "桂B00101", "赵经理");
        Home home = AppHost.launch(AppHost.logIn("13940000101", PW));
        home.findViewById(R.id.rb_myf).performClick();
        // The count arrives from the server after the tab opens, so it is awaited rather than
        // asserted straight away.
        AppHost.waitFor("the site count", () -> "共2个".equals(text(home, R.id.mytv_admin_project_count)));
        assertEquals("赵经理", text(home, R.id.mytv_username));
        assertEquals("企业管理员", text(home, R.id.mytv_state));
        assertOpens(home, R.id.myinfo_set, SetActivity.class);
        assertOpens(home, R.id.myiv_userphoto, About.class);
        assertOpens(home, R.id.btn_admin_project, ProjectManagement.class);
        assertOpens(home, R.id.btn_enterprise_qualification, EnterpriseQualification.class);
        assertOpens(home, R.id.btn_site_top_up, Pay.class);
        home.findViewById(R.id.myinfo_notice).performClick();
        // The notice entry is checked only by the toast it shows.
        assertEquals("功能正在开发中......", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void siteManagementListsSitesWithTheirOrderIconReloadsOnReturnAndOpensScreens() {
        String token = AppHost.manager("13940000201", PW);
        publishSite(token, "管理工地静", 30);
        JsonData busy = publishSite(token, "管理工地忙", 45);
        // Only the busy site gets a running order, and that order is what lights its icon.
        runOrder("13940000202", busy);

        AppHost.logIn("13940000201", PW);
        // The controller is kept so the screen can be stopped and restarted later in the test.
        ActivityController<ProjectManagement> controller = Robolectric.buildActivity(ProjectManagement.class).setup();
        ProjectManagement screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.ente_recyclerview);
        AppHost.waitFor("two sites", () -> list.getAdapter().getItemCount() == 2);
        frames();
        // Rows run newest first: the busy site was published second and is row 0 with the lit
        // icon, while the quiet one shows the gray icon.
        assertRow(list, 0, "管理工地忙", R.mipmap.new_fire);
        assertRow(list, 1, "管理工地静", R.mipmap.new_fire_gray);

        // away to another screen, a site added meanwhile, and back: the list reloads
        controller.pause().stop();
        // The site is published while the screen is stopped, so only a reload on restart can bring
        // it into the list.
        JsonData added = publishSite(token, "管理工地新", 50);
        controller.restart().resume();
        AppHost.waitFor("three sites", () -> list.getAdapter().getItemCount() == 3);
        frames();
        assertRow(list, 0, "管理工地新", R.mipmap.new_fire_gray);
        assertRow(list, 1, "管理工地忙", R.mipmap.new_fire);
        assertRow(list, 2, "管理工地静", R.mipmap.new_fire_gray);

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Tapping the name in row 0 opens EnterpriseProject, passing the new site's hash, id and
        // name as extras.
        row.findViewById(R.id.tv_enterprise_earthwork_name).performClick();
        Intent project = shadowOf(screen).getNextStartedActivity();
        assertEquals(EnterpriseProject.class.getName(), project.getComponent().getClassName());
        assertEquals(added.optString("hash"), project.getStringExtra("hash"));
        assertEquals(added.optString("earthwork_id"), project.getStringExtra("earthwork_id"));
        assertEquals("管理工地新", project.getStringExtra("earthwork_name"));

        // The click area of row 1 opens ProjectDetailsActivity for the busy site's hash.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_enterprise_onclick).performClick();
        Intent trucks = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProjectDetailsActivity.class.getName(), trucks.getComponent().getClassName());
        assertEquals(busy.optString("hash"), trucks.getStringExtra("hash"));

        assertOpens(screen, R.id.btn_add_site, AddSite.class);
        SiteTripsJobsTest.failedPull(screen.findViewById(R.id.pro_manage_smartre), list, 1);
    }

    static void assertRow(RecyclerView list, int position, String name, int icon) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_enterprise_earthwork_name)).getText().toString());
        ImageView fire = row.findViewById(R.id.iv_enterprise_workorder_count);
        // The name doubles as the failure message, so a wrong icon names its row. The icon is
        // identified by the resource its drawable was created from.
        assertEquals(name, icon, shadowOf(fire.getDrawable()).getCreatedFromResId());
    }
}
