/*
 * Covers the driver's own details: CarInformation for the truck and its two licence pictures,
 * AccuntInformation for the bank details, and MyComprehensiveInformation. Each test registers and
 * logs in through AppHost, builds the screen with Robolectric and drives its views. It then checks
 * the server through call and the "UserInfo" preferences that hold the session. Picture flows are
 * completed by the test acting as the other apps: it serves the album picture from the content
 * resolver, writes the camera shot and the crop to the URIs the screen provides, and returns
 * results. MediaScanner provides the file URI the camera is given. choose, refused and crop drive
 * the list dialogs, the save button and the crop app.
 */
package com.velretor.www.tufangyun;

import static com.velretor.www.tufangyun.AppHost.call;
import static com.velretor.www.tufangyun.AppHost.logIn;
import static com.velretor.www.tufangyun.AppHost.register;
import static com.velretor.www.tufangyun.AppHost.texts;
import static com.velretor.www.tufangyun.AppHost.token;
import static com.velretor.www.tufangyun.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velretor.www.tufangyun.activity.information.AccuntInformation;
import com.velretor.www.tufangyun.activity.information.CarInformation;
import com.velretor.www.tufangyun.activity.information.MyComprehensiveInformation;
import com.velretor.www.tufangyun.utils.JsonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** The truck, the bank details, my details. */
@RunWith(RobolectricTestRunner.class)
public class TruckAndBankJobsTest {

    @Before
    public void server() {
        // Called before each test.
        AppHost.server();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void truckRefusesEachMissingFieldTakesBothLicencesAndSavesThenFillsFromTheSession() throws IOException {
        register("13930000001", "pw1");
        logIn("13930000001", "pw1");
        CarInformation car = Robolectric.buildActivity(CarInformation.class).setup().get();
        // The two lists behind the plate-type and region fields load from the server. Until both
        // fields are set, tapping those fields opens nothing, as the offline part at the end
        // shows.
        waitFor("plate types and regions", () -> ReflectionHelpers.getField(car, "list_name") != null
                && ReflectionHelpers.getField(car, "list_car_region") != null);

        // Each refused taps save and expects the toast for the first empty field. Fields are
        // filled in order, so each toast names the next one.
        refused(car, "司机姓名不能为空");
        ((EditText) car.findViewById(R.id.et_driver_name)).setText("李师傅");
        refused(car, "车牌类型不能为空");
        car.findViewById(R.id.mtv_car_number_type).performClick();
        // 蓝牌 is item 0, and it is saved as type "1".
        assertEquals(Arrays.asList("蓝牌", "黄牌"), choose("蓝牌"));
        refused(car, "车牌号不能为空");
        ((EditText) car.findViewById(R.id.et_car_number)).setText("桂A12345");
        refused(car, "车辆装载方数不能为空");
        car.findViewById(R.id.mtv_carrying_capacity).performClick();
        assertEquals(Arrays.asList("2", "4", "6", "8", "10"), choose("6"));
        refused(car, "所在区域不能为空");
        car.findViewById(R.id.mtv_car_area).performClick();
        // 青秀区 is item 1, and it is saved as region "2".
        assertEquals(Arrays.asList("兴宁区", "青秀区", "江南区", "西乡塘区", "良庆区", "邕宁区", "武鸣区"), choose("青秀区"));

        // driving licence: from the album (a picture the media provider serves), then the crop
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers the picture's bytes under the content URI, so the screen can read the album
        // pick through its ContentResolver.
        shadowOf(car.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(photo(600, 400))));
        car.findViewById(R.id.iv_car_drivers_icense).performClick();
        choose("相册选取");
        Intent album = shadowOf(car).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album returns the picked URI as the result's data.
        shadowOf(car).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        crop(car, picked, R.id.iv_car_drivers_icense, 300, 200);

        // vehicle licence: from the camera, once the permissions are granted
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        car.findViewById(R.id.iv_car_vehicle_license).performClick();
        choose("相机拍照");
        String[] asked = shadowOf(car).getLastRequestedPermission().requestedPermissions;
        // The first thing started is the permission request; the camera must wait for the grant.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(car).getNextStartedActivity().getAction());
        assertNull("no camera before the grant", shadowOf(car).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Request code 1, with an all-zero result array: 0 is PERMISSION_GRANTED, so every
        // permission counts as granted.
        car.onRequestPermissionsResult(1, asked, new int[asked.length]);
        Intent camera = shadowOf(car).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output URI comes from MediaScanner, and its path parameter names the file the camera
        // shot is written to.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getQueryParameter("path"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(jpeg(photo(900, 600)));
        }
        // A camera result carries no data; the picture is the file written above.
        shadowOf(car).receiveResult(camera, Activity.RESULT_OK, null);
        crop(car, Uri.fromFile(shot), R.id.iv_car_vehicle_license, 450, 300);

        car.findViewById(R.id.btn_save_carnumber).performClick();
        // Saving opens Home.
        assertEquals("com.velretor.www.tufangyun.Home", AppHost.waitForStart(car).getComponent().getClassName());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // A fresh login reads back what the server stored for this user.
        JsonData held = call("POST", "user/mobile-login", null, "{\"mobile\":\"13930000001\",\"password\":\"pw1\"}")
                .optJson("data").optJson("userinfo");
        // Plate type "1", capacity "6" and region "2" are the codes for 蓝牌, 6 and 青秀区.
        assertEquals(Arrays.asList("李师傅", "桂A12345", "1", "6", "2"), Arrays.asList(held.optString("driver_name"),
                held.optString("car_number"), held.optString("car_number_type"), held.optString("carrying_capacity"), held.optString("car_region")));
        // Each picture is stored as a base64 JPEG data URI at the size of its crop.
        assertPicture(held.optString("driving_licence"), 300, 200);
        assertPicture(held.optString("driving_permit"), 450, 300);

        // the save reached the session: no new login is needed, and a later login leaves the same values
        CarInformation again = Robolectric.buildActivity(CarInformation.class).setup().get();
        assertEquals(Arrays.asList("司机姓名:李师傅", "车牌类型:蓝牌", "车牌号码:桂A12345", "车辆装载方数:6方", "区域:青秀区",
                "李师傅", "蓝牌", "桂A12345", "6", "青秀区"), texts(again.findViewById(android.R.id.content)));
        // With a truck already saved, the screen shows the stored values and hides the save
        // button.
        assertEquals(View.GONE, again.findViewById(R.id.btn_save_carnumber).getVisibility());
        List<String> saved = truck(again);
        logIn("13930000001", "pw1");
        // A later login leaves the session's truck values as the save wrote them.
        assertEquals(saved, truck(again));

        // With no network the two lists never arrive. The latest dialog is recorded first, so the
        // unchanged result below proves that no dialog opened.
        AppHost.offline();  // the lists never come: their fields open nothing
        CarInformation offline = Robolectric.buildActivity(CarInformation.class).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        offline.findViewById(R.id.mtv_car_number_type).performClick();
        offline.findViewById(R.id.mtv_car_area).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bankDetailsRefuseAnEmptyNameOrCardNumberSaveAndAreShownNextVisit() {
        register("13930000002", "pw2");
        logIn("13930000002", "pw2");
        AccuntInformation bank = Robolectric.buildActivity(AccuntInformation.class).setup().get();
        // The name field starts empty for a new user.
        assertEquals("", ((EditText) bank.findViewById(R.id.et_real_name)).getText().toString());
        bank.findViewById(R.id.btn_acc_submit).performClick();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.et_real_name)).setText("王五");
        ((EditText) bank.findViewById(R.id.et_bank_name)).setText("工商银行");
        bank.findViewById(R.id.btn_acc_submit).performClick();
        // With name and bank filled but no card number, the card number is refused next.
        assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.et_bank_number)).setText("6222020000000001");
        ((EditText) bank.findViewById(R.id.et_accunt_alipay)).setText("ww@example.com");
        // Offline, the save must report "保存失败". The next tap, made online, must succeed.
        AppHost.offline(() -> bank.findViewById(R.id.btn_acc_submit).performClick(), "保存失败");
        bank.findViewById(R.id.btn_acc_submit).performClick();
        waitFor("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonData wallet = call("GET", "wallet/view", token("13930000002", "pw2"), null).optJson("data");
        assertEquals("王五 工商银行 6222020000000001 ww@example.com", wallet.optString("real_name") + " " + wallet.optString("bank_name")
                + " " + wallet.optString("bank_number") + " " + wallet.optString("alipay"));

        // the wallet comes into storage through MyComprehensiveInformation; the next visit shows name and bank from there
        MyComprehensiveInformation details = Robolectric.buildActivity(MyComprehensiveInformation.class).setup().get();
        waitFor("my details", () -> details.findViewById(R.id.tv_ba_bank) != null
                && "工商银行".contentEquals(((TextView) details.findViewById(R.id.tv_ba_bank)).getText()));
        AccuntInformation next = Robolectric.buildActivity(AccuntInformation.class).setup().get();
        // Only the name and the bank come back on the next visit. The card number and alipay
        // fields stay empty, although MyComprehensiveInformation stores all four.
        assertEquals(Arrays.asList("王五", "工商银行", "", ""), fields(next, R.id.et_real_name, R.id.et_bank_name, R.id.et_bank_number, R.id.et_accunt_alipay));
    }

    @Test
    public void myDetailsFetchTheBankDetailsShowThemWithTheStoredNameAndPlateAndStoreThem() {
        register("13930000003", "pw3");
        String token = token("13930000003", "pw3");
        // The truck is saved before the login, so the session holds its name and plate.
        call("POST", "car-info/save", token, "{\"car_number\":\"桂B54321\",\"driver_name\":\"赵六\",\"carrying_capacity\":\"8\","
                + "\"car_region\":\"3\",\"driving_licence\":\"\",\"driving_permit\":\"\",\"car_number_type\":\"2\"}");
        logIn("13930000003", "pw3");
        // The wallet is saved after the login, so it reaches the screen only through the screen's
        // own fetch.
        call("POST", "wallet/save", token, "{\"real_name\":\"赵六六\",\"bank_name\":\"建设银行\",\"bank_number\":\"6217000000000002\",\"alipay\":\"zl@example.com\"}");

        MyComprehensiveInformation details = Robolectric.buildActivity(MyComprehensiveInformation.class).setup().get();
        waitFor("my details", () -> details.findViewById(R.id.tv_ba_bank) != null
                && ((TextView) details.findViewById(R.id.tv_ba_bank)).length() > 0);
        // The name shown is the driver's name 赵六 from the truck, not the wallet's real_name 赵六六.
        assertEquals(Arrays.asList("赵六", "桂B54321", "建设银行", "6217000000000002", "zl@example.com"),
                fields(details, R.id.tv_ba_name, R.id.tv_ba_carnumber, R.id.tv_ba_bank, R.id.tv_ba_number, R.id.tv_ba_alipay));
        SharedPreferences stored = details.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The fetched wallet is written to "UserInfo" under its own keys.
        assertEquals(Arrays.asList("赵六六", "建设银行", "6217000000000002", "zl@example.com"), Arrays.asList(stored.getString("real_name", null),
                stored.getString("bank_name", null), stored.getString("bank_number", null), stored.getString("alipay", null)));
    }

    /** The system's media provider, as far as a camera intent needs it: it scans the file into a content URI naming that file. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external").buildUpon().appendQueryParameter("path", path).build());
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The remaining members do nothing; only call is used.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The truck as the session holds it, under Login's keys. */
    private static List<String> truck(Activity screen) {
        SharedPreferences session = screen.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        List<String> out = new ArrayList<>();
        // The seven keys Login stores; any missing key reads as null.
        for (String key : new String[]{"car_number", "driver_name", "carrying_capacity", "car_number_type", "car_region",
                "driving_licence", "driving_permit"}) out.add(session.getString(key, null));
        return out;
    }

    private static void refused(CarInformation car, String why) {
        car.findViewById(R.id.btn_save_carnumber).performClick();
        assertEquals(why, ShadowToast.getTextOfLatestToast());
    }

    /** The items of the list dialog now showing, trimmed; clicks the one that reads choice. */
    private static List<String> choose(String choice) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Idles the main looper so that the dialog's list has its items before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) items.add(list.getItemAtPosition(i).toString().trim());
        int at = items.indexOf(choice);
        // The item is clicked by index. For example, choose("6") on [2, 4, 6, 8, 10] clicks
        // position 2.
        list.performItemClick(list.getChildAt(at), at, at);
        return items;
    }

    /** Acts as the crop app: reads the picture the screen hands over, writes a w x h cut of it where asked, returns OK. */
    private static void crop(CarInformation car, Uri expected, int shownIn, int w, int h) throws IOException {
        Intent crop = shadowOf(car).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(expected, crop.getData());
        // Decodes through the ContentResolver, which serves both the registered content URI and
        // the camera's file URI.
        Bitmap source = BitmapFactory.decodeStream(car.getContentResolver().openInputStream(crop.getData()));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // Cuts w x h from the top-left corner. The sizes used fit their sources: 300x200 of
            // 600x400, and 450x300 of 900x600.
            out.write(jpeg(Bitmap.createBitmap(source, 0, 0, w, h)));
        }
        shadowOf(car).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // After the result, the target ImageView must show a bitmap of the cut's width.
        assertEquals(w, ((BitmapDrawable) ((ImageView) car.findViewById(shownIn)).getDrawable()).getBitmap().getWidth());
    }

    private static void assertPicture(String dataUri, int w, int h) {
        assertTrue(dataUri, dataUri.startsWith("data:image/jpg;base64,"));
        // The MIME decoder accepts base64 that contains line breaks.
        byte[] bytes = Base64.getMimeDecoder().decode(dataUri.substring("data:image/jpg;base64,".length()));
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(w + "x" + h, picture.getWidth() + "x" + picture.getHeight());
    }

    private static Bitmap photo(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A single-colour fill, so any cut decodes to a valid picture.
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        return bitmap;
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static List<String> fields(Activity screen, int... ids) {
        List<String> out = new ArrayList<>();
        // The cast to TextView also reads EditText fields, since EditText extends TextView.
        for (int id : ids) out.add(((TextView) screen.findViewById(id)).getText().toString());
        return out;
    }
}
