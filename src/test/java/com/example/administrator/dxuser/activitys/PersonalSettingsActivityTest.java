/*
 * Robolectric tests of the personal settings screen, run against the in-process AppServer stub
 * with user tk-1 logged in. Each test seeds or reads the stub's per-token user record through
 * user(), opens the screen with open(), drives the latest dialog with inDialog(), pick() and
 * saved(), and then checks both the views and what the stub stored. The tests cover the name, sex
 * and area edits, the dialer, logout, the avatar taken by camera or picked from the gallery and
 * sent through the crop step, and how an unknown token, an expired login or a stopped server is
 * reported.
 */
package com.example.administrator.dxuser.activitys;

import static com.example.administrator.dxuser.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.example.administrator.dxuser.MainActivity;
import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.TestBackend;

import dxserver.AppServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsActivityTest {

    /**
     * The stub for the current test; its data JSON holds the users keyed by token, and the tests
     * edit and read it directly.
     */
    private AppServer server;

    /**
     * The order matters: the FileProvider cache is emptied before any test builds a content URI,
     * the stub must run before login and open() talk to it, and toasts are reset so that open(),
     * whose wait ends on any toast, starts with none.
     */
    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots per authority; each test has its own storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it needs setAccessible, and get(null) reads it
        // without an instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = TestBackend.start();
        TestBackend.login("tk-1");
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // Stopping the stub here lets the next test's start() bind a fresh stub on a new free
        // port.
        server.stop();
    }

    /**
     * Returns the stub's live record, so put() before opening changes what the screen receives,
     * and reads after a save show what was stored; it throws a JSONException once the token's user
     * has been removed.
     */
    private JSONObject user(String token) throws Exception {
        return server.data.getJSONObject("users").getJSONObject(token);
    }

    /** Opens the screen and waits for the profile (a name or a toast). */
    private static PersonalSettingsActivity open() throws InterruptedException {
        // setup() runs the create, start and resume steps; the profile then arrives through xutils
        // callbacks, so the wait polls until a name appears or a toast ends it early, which lets
        // the error tests return instead of timing out.
        PersonalSettingsActivity a = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
        idleUntil(() -> a.tvBusinessName.length() > 0 || ShadowToast.getLatestToast() != null);
        return a;
    }

    /**
     * Looks the id up in the dialog shown last; it gives null if that dialog lacks the id and
     * throws a NullPointerException if no dialog has been shown.
     */
    private static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps a row of the open area list. */
    private static void pick(int position) throws InterruptedException {
        // Each level of the area list may appear only after a request, so the wait holds until the
        // dialog shown last contains the list; the position is passed as both the row and its id.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && inDialog(R.id.city_listview) != null);
        ((ListView) inDialog(R.id.city_listview)).performItemClick(null, position, position);
    }

    /** Waits for the save's answer. */
    private static void saved() throws InterruptedException {
        // Ends only on the success toast; a failure toast makes the wait run out after about 10 s
        // and fail the test.
        idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mainScreenButtonOpensTheSettings() {
        // setup() lays the main screen out, so the settings button exists before it is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_settings).performClick();
        assertEquals(PersonalSettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheProfileAndLocksABoundPhone() throws Exception {
        // The record is seeded before opening: sex code 2 must show as the female label, while the
        // name and phone come from the stub's own record.
        user("tk-1").put("sex", "2").put("area", "浙江省杭州市");
        PersonalSettingsActivity a = open();
        assertEquals("个人设置", a.tvTitle.getText().toString());
        assertEquals("小熊", a.tvBusinessName.getText().toString());
        assertEquals("女", a.tvSex.getText().toString());
        assertEquals("浙江省杭州市", a.tvLocation.getText().toString());
        assertEquals("13800000001", a.tvPhoneNummber.getText().toString());
        // The back arrow hides only after the profile callback runs; the extra sleep and idle give
        // any callback still in flight a chance to run before the row's state is checked.
        idleUntil(() -> a.ivPhoneBack.getVisibility() == View.GONE);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.llPhoneNummber.isClickable());
        assertEquals(View.GONE, a.ivPhoneBack.getVisibility());
    }

    @Test
    public void phoneRowOpensBindingWhenNoPhoneIsBound() throws Exception {
        // With an empty phone the row stays clickable, shows its arrow and starts
        // BindingPhoneActivity.
        user("tk-1").put("phone", "");
        PersonalSettingsActivity a = open();
        a.llPhoneNummber.performClick();
        assertTrue(a.llPhoneNummber.isClickable());
        assertEquals(View.VISIBLE, a.ivPhoneBack.getVisibility());
        assertEquals(BindingPhoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savesANewName() throws Exception {
        PersonalSettingsActivity a = open();
        a.llBusinessName.performClick();
        // The input dialog opens pre-filled with the current name.
        EditText input = (EditText) inDialog(R.id.et_input);
        assertEquals("小熊", input.getText().toString());
        // The name plus eight digits is accepted, while the nine digits in the refused case below
        // are over the limit.
        input.setText("小熊12345678");
        inDialog(R.id.tv_sure).performClick();
        saved();
        assertEquals("小熊12345678", a.tvBusinessName.getText().toString());
        assertEquals("小熊12345678", user("tk-1").getString("nickname"));
        // The name save also leaves the stored sex at 0.
        assertEquals("0", user("tk-1").getString("sex"));
    }

    @Test
    public void nameCheckRefusesEmptyBannedAndTooManyDigits() throws Exception {
        PersonalSettingsActivity a = open();
        a.llBusinessName.performClick();
        // The reference is kept to prove that each refusal leaves this same dialog open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each pair gives an input and the toast it must raise: only spaces, a banned phrase, and
        // nine digits.
        String[][] cases = {{"  ", "商户名称不能为空"}, {"加我微信", "您的用户名包含有敏感词汇，请修改！"},
                {"店123456789", "数字超过长度限制，请修改！"}};
        for (String[] c : cases) {
            ((EditText) inDialog(R.id.et_input)).setText(c[0]);
            inDialog(R.id.tv_sure).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // None of the refused inputs reached the screen.
        assertEquals("小熊", a.tvBusinessName.getText().toString());
    }

    @Test
    public void sexDialogSavesTheChoice() throws Exception {
        PersonalSettingsActivity a = open();
        a.llMySex.performClick();
        // For the stub's default sex the secrecy option is preselected; choosing the boy option
        // saves code 1.
        assertTrue(((RadioButton) inDialog(R.id.rb_secrecy)).isChecked());
        ((RadioButton) inDialog(R.id.rb_boy)).setChecked(true);
        inDialog(R.id.tv_sure).performClick();
        saved();
        assertEquals("男", a.tvSex.getText().toString());
        assertEquals("1", user("tk-1").getString("sex"));
    }

    @Test
    public void areaPickerWalksProvinceCityAreaAndSavesTheJoinedName() throws Exception {
        PersonalSettingsActivity a = open();
        a.llLocation.performClick();
        // Row 0 of the provinces, row 0 of the cities and row 1 of the areas give 浙江省, 杭州市 and
        // 余杭区, which are saved joined as one string.
        pick(0);
        pick(0);
        pick(1);
        saved();
        assertEquals("浙江省杭州市余杭区", a.tvLocation.getText().toString());
        assertEquals("浙江省杭州市余杭区", user("tk-1").getString("area"));
    }

    @Test
    public void areaPickerSavesAtALevelWithoutChildren() throws Exception {
        PersonalSettingsActivity a = open();
        a.llLocation.performClick();
        // Row 2 of the provinces, 上海市, has no next level, so the screen shows that toast and saves
        // the province alone.
        pick(2);
        assertEquals("没有可选的下一级", ShadowToast.getTextOfLatestToast());
        saved();
        assertEquals("上海市", user("tk-1").getString("area"));

        ShadowToast.reset();
        a.llLocation.performClick();
        // The dialog shown last at the tap is captured, and the wait holds until a newer one
        // appears, so pick() cannot act on a dialog left from the first round.
        Dialog provinces = ShadowDialog.getLatestDialog();
        idleUntil(() -> ShadowDialog.getLatestDialog() != provinces);
        // Province row 0 and city row 1 give 浙江省舟山市; that city has no next level, so the save
        // follows the second pick.
        pick(0);
        pick(1);
        saved();
        assertEquals("浙江省舟山市", a.tvLocation.getText().toString());
        assertEquals("浙江省舟山市", user("tk-1").getString("area"));
    }

    @Test
    public void serviceRowOpensTheDialer() throws Exception {
        PersonalSettingsActivity a = open();
        a.llSuggestion.performClick();
        // The service dialog shows the number and a call button, which starts ACTION_DIAL with a
        // tel: URI for that number.
        assertEquals("13000000000", ((TextView) inDialog(R.id.tv_hint)).getText().toString());
        assertEquals("呼叫", ((TextView) inDialog(R.id.tv_sure)).getText().toString());
        inDialog(R.id.tv_sure).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13000000000"), dial.getData());
    }

    @Test
    public void logoutClearsTheTokenAndOpensPhoneLogin() throws Exception {
        PersonalSettingsActivity a = open();
        // btnNext is the logout button; confirming removes the stored token, starts phone login
        // and finishes this screen.
        a.btnNext.performClick();
        assertEquals("确定要退出登录吗?", ((TextView) inDialog(R.id.tv_hint)).getText().toString());
        inDialog(R.id.tv_sure).performClick();
        assertNull(a.getSharedPreferences("DXToken", Context.MODE_PRIVATE).getString("token", null));
        assertEquals(InputPhoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void croppedCameraShotIsUploadedAndSavedAsTheAvatar() throws Exception {
        // Both permissions are granted up front so the camera path does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The controller is kept so the screen can be recreated the way it would be while the
        // camera and crop apps are in front.
        ActivityController<PersonalSettingsActivity> screen = Robolectric.buildActivity(PersonalSettingsActivity.class).setup();
        screen.get().llAboutDaXiong.performClick();
        inDialog(R.id.chos_camera).performClick();
        Intent camera = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a FileProvider content URI under the app's authority.
        assertEquals("com.example.administrator.dxuser.ipc.provider", shot.getAuthority());
        // the camera and crop apps in front may each cost this screen its instance
        screen.recreate();
        // The result reaches the recreated instance, so the shot's URI must outlast the instance
        // that started the camera; the crop request below must carry the same URI.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(shot, crop.getData());
        // The crop output is a file path, and a 48x48 PNG is written there to act as the cropped
        // picture.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", cropped);
        screen.recreate();
        // The recreated instance loads the profile again before the crop result is delivered to
        // it.
        idleUntil(() -> screen.get().tvBusinessName.length() > 0);
        shadowOf(screen.get()).receiveResult(crop, Activity.RESULT_OK, null);
        saved();
        String avatar = user("tk-1").getString("avatar");
        // The upload went to the stub, and the URL it returned, on the stub's host and port,
        // became tk-1's avatar.
        assertTrue(avatar, avatar.startsWith("http://127.0.0.1:" + server.port() + "/"));

        PersonalSettingsActivity again = open();
        // On reopening, Glide loads the saved avatar URL into the head image.
        idleUntil(() -> again.ivBusinessHead.getDrawable() instanceof GlideDrawable);

        // after logout, the next user's save keeps their own (empty) avatar
        again.btnNext.performClick();
        inDialog(R.id.tv_sure).performClick();
        // Logs in a second user after the logout; saving that user's sex must not carry tk-1's
        // uploaded avatar over.
        TestBackend.login("tk-2");
        ShadowToast.reset();
        open().llMySex.performClick();
        inDialog(R.id.tv_sure).performClick();
        saved();
        assertEquals("", user("tk-2").getString("avatar"));
    }

    @Test
    public void galleryPickIsCroppedThroughTheProviderAndRefusalsAreTold() throws Exception {
        // Only storage is mounted here; no permission is granted, so the permission results are
        // delivered by hand.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonalSettingsActivity a = open();
        a.llAboutDaXiong.performClick();
        inDialog(R.id.pic_lib).performClick();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request code 2 is the storage request and code 1 the camera request; each denial gets
        // its own toast.
        a.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请允许打操作SDCard！！", ShadowToast.getTextOfLatestToast());
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请允许打开相机！！", ShadowToast.getTextOfLatestToast());

        // Once storage is granted, the gallery pick starts.
        a.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/a.png");
        // The picked file URI is passed on to the crop step as a content URI from the app's
        // provider, with the same path.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.administrator.dxuser.ipc.provider", crop.getData().getAuthority());
        assertTrue(crop.getData().getPath().endsWith("/DCIM/a.png"));
    }

    @Test
    public void unknownTokenExpiredLoginAndServerDownAreTold() throws Exception {
        // An unknown token makes the profile load show the invalid-login toast and the
        // expired-login alert dialog.
        TestBackend.login("nobody");
        open();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals("登录已过期", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        TestBackend.login("tk-1");
        ShadowToast.reset();
        PersonalSettingsActivity a = open();
        // The user is removed after the profile has loaded, so the next save gets the same toast
        // and dialog.
        server.data.getJSONObject("users").remove("tk-1");
        a.llMySex.performClick();
        inDialog(R.id.tv_sure).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("登录已过期", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // With the stub stopped, the save fails with the retry toast instead.
        server.stop();
        ShadowToast.reset();
        a.llMySex.performClick();
        inDialog(R.id.tv_sure).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("修改失败,请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
