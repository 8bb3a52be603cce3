/*
 * Drives the account screens end to end under Robolectric, against the server that AppScreens
 * starts for the class. Each test seeds members through direct API posts, types into fields and
 * taps handlers. It then checks both the activity the screen starts next and what the server and
 * LoginUser hold afterwards. The private helpers find views by their android:onClick handler name
 * through View internals, read the SMS code the screen stored, mark external storage as mounted,
 * and write PNG files where the gallery or crop screen would. The server lives for the whole
 * class, so each test uses its own mobile numbers, and the update test resets the version it
 * changes.
 */
package com.telnovia.cartercoin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnovia.cartercoin.activity.BandPhoneActivity;
import com.telnovia.cartercoin.activity.FenxiangErweimaActivity;
import com.telnovia.cartercoin.activity.InterfaceMainActivity;
import com.telnovia.cartercoin.activity.LoginMainActivity;
import com.telnovia.cartercoin.activity.PasswordFindActivity;
import com.telnovia.cartercoin.activity.PhoneLoginActivity;
import com.telnovia.cartercoin.activity.PhoneRegisterActivity;
import com.telnovia.cartercoin.activity.RegisterInfoActivity;
import com.telnovia.cartercoin.activity.SettingActivity;
import com.telnovia.cartercoin.activity.SettingDenglumimaActivity;
import com.telnovia.cartercoin.activity.SettingZhifumimaActivity;
import com.telnovia.cartercoin.activity.UpdateInfoActivity;
import com.telnovia.cartercoin.config.LoginUser;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs against the stand-in server: registration, login, password recovery, QQ login,
 * password changes, logout, profile update, the share QR code and the update download.
 */
public class AccountJobsTest extends AppScreens {

    /**
     * This is the same address AppScreens.post calls; the tests use it to check that uploaded
     * picture URLs are rooted at the server.
     */
    private static String address() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_address);
    }

    /**
     * It is fetched anew on each call, so assertions see whatever the screens stored in it.
     */
    private static LoginUser loginUser() {
        return LoginUser.getInstantiation(RuntimeEnvironment.getApplication());
    }

    /** A member made on the server directly (no referee); answers its ID. */
    private static String member(String mobile, String password, String payPassword) throws Exception {
        // The nickname is built from the digits after index 7, e.g. "13900000101" gives "会员0101",
        // so the mobile needs at least 8 characters. The result is the ID of the first record in
        // data.
        return post("member_register", "mobile", mobile, "password", password, "passwordpay", payPassword,
                "nickname", "会员" + mobile.substring(7)).getJSONArray("data").getJSONObject(0).getString("ID");
    }

    private static JSONObject byMobile(String mobile) throws Exception {
        // Passing id "0" makes the lookup go by mobile. The first record in data is returned.
        return post("member_getinfo", "id", "0", "mobile", mobile).getJSONArray("data").getJSONObject(0);
    }

    /** Taps "send code" and answers the code the screen got back (what the SMS would tell the user). */
    private static String sendCode(final Activity activity) throws Exception {
        tap(activity, R.id.btn_send_code);
        // Polls the activity's private code field until it is not the empty string. A null field
        // also ends the wait, since "".equals(null) is false.
        waitFor("the SMS code", () -> !"".equals(ReflectionHelpers.getField(activity, "code")));
        return ReflectionHelpers.getField(activity, "code");
    }

    private static void waitForStart(final Activity from) throws Exception {
        // Uses peek rather than get, so the started intent stays queued for follow or
        // getNextStartedActivity afterwards.
        waitFor("an activity started by " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** Taps the view whose android:onClick names this handler (those views have no id). */
    private static void tapHandler(Activity activity, String handler) {
        // The search starts at the decor view, so it covers every view in the activity's window.
        View view = withHandler(activity.getWindow().getDecorView(), handler);
        assertNotNull("a view with android:onClick=" + handler, view);
        view.performClick();
    }

    private static View withHandler(View view, String handler) {
        // Reads the framework's private listener fields by reflection. A view that never had a
        // listener set has no ListenerInfo, hence the null checks.
        Object info = ReflectionHelpers.getField(view, "mListenerInfo");
        Object listener = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
        // DeclaredOnClickListener is the listener Android creates for android:onClick in layout
        // XML, and mMethodName holds the named method.
        if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && handler.equals(ReflectionHelpers.getField(listener, "mMethodName"))) {
            return view;
        }
        // Depth-first search in child order, so the first matching view wins. The instanceof test
        // in the loop condition skips views that have no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withHandler(((ViewGroup) view).getChildAt(i), handler);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An SD card in the device: the avatar pickers need one (Robolectric's default is "removed"). */
    private static void insertSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A picture file, as the camera or the gallery would leave it. */
    private static void writePicture(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // A 40 by 40 black RGB image; mkdirs above lets the path point into directories that do
        // not exist yet.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", file);
    }

    @Test
    public void phoneRegistrationWithRefereeAndAvatarLogsIn() throws Exception {
        // The referee is seeded directly so its ID can later be compared with the new member's
        // introducerid.
        String referee = member("13900000101", "r123", "111111");
        PhoneRegisterActivity register = open(PhoneRegisterActivity.class);
        type(register, R.id.phone_number, "13900000102");
        String code = sendCode(register);
        // A wrong code goes first so the refusal toast can be checked before the real code is
        // typed.
        type(register, R.id.phone_code, "112233");   // a fixed code is not the one sent
        type(register, R.id.phone_referee, "13900000101");
        tapHandler(register, "onXieyiSeleYes");
        tapHandler(register, "onRegisterInfo");
        waitForToast("请输入正确的验证码");
        type(register, R.id.phone_code, code);
        tapHandler(register, "onRegisterInfo");
        // follow then opens RegisterInfoActivity with the exact intent the register screen
        // started, asserting its class.
        waitForStart(register);
        RegisterInfoActivity info = follow(register, RegisterInfoActivity.class);

        type(info, R.id.register_nick, "小明");
        type(info, R.id.register_password, "p123");
        type(info, R.id.register_zhifu_password, "222222");
        // This has to happen before the photo popup is opened.
        insertSdCard();
        // the avatar: album → crop, the crop screen writing the file it was told to
        tapHandler(info, "onSelectPhoto");
        // The latest popup is the one the handler just opened; its photo item starts an
        // ACTION_PICK.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photo_popupwindow_item_photo).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        String album = Environment.getExternalStorageDirectory() + "/album.png";
        writePicture(album);
        // The album file's URI is returned as the pick result. The screen then starts a crop
        // request, and the picture is written to its EXTRA_OUTPUT path before RESULT_OK comes back
        // with no data.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(album))));
        Intent crop = shadowOf(info).getNextStartedActivity();
        writePicture(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // A non-null drawable shows that the cropped file was loaded into the head image.
        assertNotNull(((ImageView) info.findViewById(R.id.register_head_img)).getDrawable());

        tapHandler(info, "onSubmitInfo");
        waitForStart(info);
        // getNextStartedActivity takes the intent that waitForStart only peeked at.
        assertEquals(InterfaceMainActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loginUser().isLogin());
        assertEquals("小明", loginUser().getLoginUser().getNickName());
        JSONObject made = byMobile("13900000102");
        assertEquals(referee, made.getString("introducerid"));
        // A pic URL under the server's /upload/ path shows the avatar was uploaded, not just
        // shown.
        assertTrue(made.getString("pic").startsWith(address() + "/upload/"));
        // Logging in through the API with the typed password confirms what the server stored.
        assertEquals("success", post("member_login", "name", "13900000102", "password", "p123").getString("status"));
    }

    @Test
    public void phoneLoginRefusesAWrongPasswordAndLandsOnTheMainScreen() throws Exception {
        member("13900000201", "right", "111111");
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        type(login, R.id.phone_number, "13900000201");
        type(login, R.id.phone_password, "wrong");
        tapHandler(login, "onLogin");
        waitForToast("您的登录名或密码错误");
        assertFalse(loginUser().isLogin());

        type(login, R.id.phone_password, "right");
        tapHandler(login, "onLogin");
        waitForStart(login);
        assertEquals(InterfaceMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000201", loginUser().getLoginUser().getPhoneNum());
    }

    @Test
    public void passwordRecoverySetsANewPassword() throws Exception {
        member("13900000301", "old", "111111");
        final PasswordFindActivity find = open(PasswordFindActivity.class);
        type(find, R.id.phone_number, "13900000301");
        // sendCode runs first, as an argument, so the code received is typed straight into the
        // field.
        type(find, R.id.phone_code, sendCode(find));
        type(find, R.id.phone_password, "new");
        tapHandler(find, "onSubmit");
        // The screen finishing is the only success signal waited for.
        waitFor("the recovery screen to close", find::isFinishing);
        assertEquals("success", post("member_login", "name", "13900000301", "password", "new").getString("status"));
        // The old password is refused, so it was replaced rather than kept alongside the new one.
        assertEquals("fail", post("member_login", "name", "13900000301", "password", "old").getString("status"));
    }

    @Test
    public void qqLoginBindsAPhoneFirstThenGoesStraightIn() throws Exception {
        String referee = member("13900000401", "r123", "111111");
        LoginMainActivity main = open(LoginMainActivity.class);
        tapHandler(main, "onQQLogin");
        waitForStart(main);
        BandPhoneActivity band = follow(main, BandPhoneActivity.class);
        // The screen receives the QQ figure's server URL in this extra.
        assertEquals(address() + "/upload/qq_figure.png", band.getIntent().getStringExtra("headImgBase64"));

        type(band, R.id.phone_number, "13900000402");
        String code = sendCode(band);
        type(band, R.id.phone_code, "112233");
        type(band, R.id.register_password, "q123");
        type(band, R.id.register_pay_password, "333333");
        // No member has this mobile, so binding has to be refused.
        type(band, R.id.phone_referee, "13900000499");   // nobody's mobile
        tapHandler(band, "onXieyiSeleYes");
        tapHandler(band, "onLogin");
        waitForToast("请输入正确的验证码");
        type(band, R.id.phone_code, code);
        tapHandler(band, "onLogin");
        waitForToast("您的推荐人不存在");
        // Reads the screen's private progress dialog. The test waits for it to close before
        // asserting that nothing started, so a late start cannot slip past the check.
        final Dialog progress = ReflectionHelpers.getField(band, "mZProgressHUD");
        waitFor("the progress to close", () -> !progress.isShowing());
        assertNull(shadowOf(band).peekNextStartedActivity());
        // The lookup fails, so the refused attempt created no member.
        assertEquals("fail", post("member_getinfo", "id", "0", "mobile", "13900000402").getString("status"));

        type(band, R.id.phone_referee, "13900000401");
        tapHandler(band, "onLogin");
        waitForStart(band);
        assertEquals(InterfaceMainActivity.class.getName(),
                shadowOf(band).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000402", loginUser().getLoginUser().getPhoneNum());
        assertEquals("QQ用户", loginUser().getLoginUser().getNickName());
        // The QQ figure was stored as a new upload whose name starts with "pic".
        assertTrue(byMobile("13900000402").getString("pic").startsWith(address() + "/upload/pic"));
        assertEquals(referee, byMobile("13900000402").getString("introducerid"));

        // After logout, a second QQ login skips binding and lands on the main screen as the same
        // member.
        loginUser().loginOut();
        LoginMainActivity again = open(LoginMainActivity.class);
        tapHandler(again, "onQQLogin");
        waitForStart(again);
        assertEquals(InterfaceMainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000402", loginUser().getLoginUser().getPhoneNum());
    }

    @Test
    public void phoneBindingWithoutAnAvatarSendsThePayPasswordAndReferee() throws Exception {
        String referee = member("13900001201", "r123", "111111");
        // Built by hand with only code and nickname extras, so binding runs without any avatar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BandPhoneActivity.class)
                .putExtra("code", "openid-1201").putExtra("nickname", "无头像");
        BandPhoneActivity band = Robolectric.buildActivity(BandPhoneActivity.class, intent).setup().get();
        type(band, R.id.phone_number, "13900001202");
        type(band, R.id.phone_code, sendCode(band));
        type(band, R.id.register_password, "n123");
        type(band, R.id.register_pay_password, "444444");
        type(band, R.id.phone_referee, "13900001201");
        tapHandler(band, "onXieyiSeleYes");
        tapHandler(band, "onLogin");
        waitForStart(band);
        JSONObject made = byMobile("13900001202");
        assertEquals(referee, made.getString("introducerid"));
        // The typed pay password is passed as the old one, so "success" shows it was stored;
        // reusing it as the new value leaves the member unchanged.
        assertEquals("success", post("member_modify_passwordpay", "id", made.getString("ID"),
                "oldpassword", "444444", "newpassword", "444444").getString("status"));
    }

    @Test
    public void loginPasswordChangeChecksTheOldOne() throws Exception {
        String id = member("13900000501", "old", "111111");
        // Puts the member into LoginUser directly, so the settings screen acts for it without a
        // login screen.
        loginUser().login(id, "", "会员", "13900000501", "0");
        final SettingDenglumimaActivity change = open(SettingDenglumimaActivity.class);
        type(change, R.id.setting_jiu, "bad");
        type(change, R.id.setting_xin, "new");
        type(change, R.id.setting_chongfu, "new");
        tapHandler(change, "onSubmit");
        waitForToast("旧密码错误");
        // After a refusal the screen stays open for another try.
        assertFalse(change.isFinishing());

        type(change, R.id.setting_jiu, "old");
        tapHandler(change, "onSubmit");
        waitFor("the screen to close", change::isFinishing);
        assertEquals("success", post("member_login", "name", "13900000501", "password", "new").getString("status"));
    }

    @Test
    public void payPasswordChangeChecksTheOldOne() throws Exception {
        String id = member("13900000601", "p", "111111");
        loginUser().login(id, "", "会员", "13900000601", "0");
        final SettingZhifumimaActivity change = open(SettingZhifumimaActivity.class);
        type(change, R.id.setting_jiu, "999999");
        type(change, R.id.setting_xin, "222222");
        type(change, R.id.setting_chongfu, "222222");
        tapHandler(change, "onSubmit");
        waitForToast("旧支付密码错误");
        assertFalse(change.isFinishing());

        type(change, R.id.setting_jiu, "111111");
        tapHandler(change, "onSubmit");
        waitFor("the screen to close", change::isFinishing);
        // The new pay password is checked the same way, by using it as the old one.
        assertEquals("success", post("member_modify_passwordpay", "id", id,
                "oldpassword", "222222", "newpassword", "222222").getString("status"));
    }

    @Test
    public void logoutStopsMiningClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        String id = member("13900000701", "p", "111111");
        // Starts mining on the server first, so logout has something to stop; "times" must read
        // "0" afterwards.
        post("member_mine_start", "id", id);
        loginUser().login(id, "", "会员", "13900000701", "0");
        SettingActivity setting = open(SettingActivity.class);
        tapHandler(setting, "onLogout");
        waitForStart(setting);
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertFalse(loginUser().isLogin());
        assertEquals("0", post("member_mine_info", "id", id).getJSONArray("data").getJSONObject(0).getString("times"));
    }

    @Test
    public void updateInfoSavesNicknameAndAvatar() throws Exception {
        String id = member("13900000801", "p", "111111");
        loginUser().login(id, "", "旧昵称", "13900000801", "0");
        final UpdateInfoActivity update = open(UpdateInfoActivity.class);
        // The nickname field is prefilled from LoginUser.
        assertEquals("旧昵称", text(update, R.id.update_nick));
        type(update, R.id.update_nick, "新昵称");
        insertSdCard();
        // the avatar: the popup's gallery button, the gallery cropping into the file it was told to
        tapHandler(update, "onSelectPhoto");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photo_popupwindow_item_photo).performClick();
        // This screen starts a chooser wrapping an ACTION_GET_CONTENT request whose EXTRA_OUTPUT
        // names the file to fill. The result is reported against the chooser intent.
        Intent chooser = shadowOf(update).getNextStartedActivity();
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        writePicture(((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(update).receiveResult(chooser, Activity.RESULT_OK, null);

        tapHandler(update, "onSubmit");
        waitFor("the screen to close", update::isFinishing);
        // The caller receives RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Any broadcast with action "pic" counts; |= keeps the flag true once it is found.
            sent |= "pic".equals(i.getAction());
        }
        assertTrue("the pic broadcast", sent);
        JSONObject saved = post("member_getinfo", "id", id).getJSONArray("data").getJSONObject(0);
        assertEquals("新昵称", saved.getString("nickname"));
        assertTrue(saved.getString("pic").startsWith(address() + "/upload/pic"));
        assertEquals("新昵称", loginUser().getLoginUser().getNickName());
        // LoginUser's head URL must match the pic URL the server saved.
        assertEquals(saved.getString("pic"), loginUser().getLoginUser().getHeadUrl());
    }

    @Test
    public void shareQrCodeShowsTheMembersMobile() throws Exception {
        // Only LoginUser is set here; no member is registered on the server for this test.
        loginUser().login("1", "", "会员", "13900000901", "0");
        FenxiangErweimaActivity share = open(FenxiangErweimaActivity.class);
        assertEquals("13900000901", text(share, R.id.erweima_phone));
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) share.findViewById(R.id.erweima_image)).getDrawable();
        // The QR bitmap is 480 px wide.
        assertEquals(480, qr.getBitmap().getWidth());
    }

    @Test
    public void updateCheckDownloadsTheNewVersion() throws Exception {
        String id = member("13900001001", "p", "111111");
        loginUser().login(id, "", "会员", "13900001001", "0");
        // Version 2 makes the server report an update. The finally block restores version 1,
        // because later tests in this class share the same server.
        server.setVersion(2, "修复了挖矿的问题");
        try {
            final InterfaceMainActivity main = Robolectric.buildActivity(InterfaceMainActivity.class).setup().get();
            // The update check runs when the main activity is created.
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("修复了挖矿的问题", shadowOf(ask).getMessage().toString());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits until the latest dialog is a different one, meaning the download dialog has
            // replaced the question.
            waitFor("the download dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
            final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            waitFor("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
            // By the time the installer is started, the progress text reads 100%.
            assertEquals("100%", text(progress, R.id.tv_pro));
            Intent install = shadowOf(main).getNextStartedActivity();
            // This is the MIME type Android uses for installing an APK.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(install.getData().getPath()).length() > 0);
        } finally {
            server.setVersion(1, "当前为最新版本");
        }
    }

    /**
     * AppScreens.text only reads from an Activity; this overload reads from a dialog instead.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
