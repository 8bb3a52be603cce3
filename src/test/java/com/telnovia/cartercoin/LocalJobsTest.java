/*
 * Drives the app's screens under Robolectric for jobs that finish on the device. Each test opens
 * an activity through the inherited helpers (open, follow, tap, type, waitFor) and acts on its
 * views. It then reads the outcome back from visibility, drawables, transformation methods,
 * receivers or the latest toast. Tests that need a current member first call loginNewMember, which
 * registers one through post and stores the login in LoginUser. Each of those tests uses its own
 * mobile number. Idling the main looper after clicks and transactions lets posted work run before
 * the assertions read the views.
 */
package com.telnovia.cartercoin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.telnovia.cartercoin.activity.BandPhoneActivity;
import com.telnovia.cartercoin.activity.ChongZhiXianJinActivity;
import com.telnovia.cartercoin.activity.DaiLiShenQingActivity;
import com.telnovia.cartercoin.activity.HuiyuanshengjiActivity;
import com.telnovia.cartercoin.activity.InterfaceMainActivity;
import com.telnovia.cartercoin.activity.LoginMainActivity;
import com.telnovia.cartercoin.activity.PasswordFindActivity;
import com.telnovia.cartercoin.activity.PhoneLoginActivity;
import com.telnovia.cartercoin.activity.PhoneRegisterActivity;
import com.telnovia.cartercoin.activity.RegisterInfoActivity;
import com.telnovia.cartercoin.activity.SettingDenglumimaActivity;
import com.telnovia.cartercoin.activity.SettingZhifumimaActivity;
import com.telnovia.cartercoin.activity.TiXianActivity;
import com.telnovia.cartercoin.activity.YijiangoumaiActivity;
import com.telnovia.cartercoin.activity.ZhuanChuXuNIBiActivity;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.config.Tools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the screens that need no answer from the server to do them: the start, the tabs (and
 * their views rebuilt), the password eye, the agreement mark, each form's refusal, the kept login, the cents.
 */
public class LocalJobsTest extends AppScreens {

    @Test
    public void startSendsLoggedOutUserToLoginWithoutBack() {
        // With no stored login, the main screen starts the login screen at once, and follow yields
        // that screen. Its hidden back button means the user cannot return to the main screen
        // without logging in.
        InterfaceMainActivity main = open(InterfaceMainActivity.class);
        LoginMainActivity login = follow(main, LoginMainActivity.class);
        assertEquals(View.GONE, login.findViewById(R.id.title_back).getVisibility());
        // opened from elsewhere (canBack not given) the login screen keeps its back
        assertEquals(View.VISIBLE, open(LoginMainActivity.class).findViewById(R.id.title_back).getVisibility());
    }

    @Test
    public void tabsShowTheirFragmentAndHideTheOthers() throws Exception {
        loginNewMember("13900000001");
        final InterfaceMainActivity main = open(InterfaceMainActivity.class);
        assertNull("a logged-in start stays on the main screen", shadowOf(main).getNextStartedActivity());
        final BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        // The bottom bar fills in its four tab buttons after the activity starts, so the test
        // waits for exactly four children before clicking any of them.
        waitFor("the tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.getChildCount() == 4;
            }
        });
        // Holds one view id per tab that is found only in that tab's page, indexed by tab
        // position: share, mining, find, mine.
        int[] marks = {R.id.tv_share, R.id.wakuang_bonus, R.id.find_frag_viewpager, R.id.ll_cny};
        assertShows(main, marks[0]);
        // The sequence visits every tab, comes back to the first, and ends on a tab already
        // visited. A page shown a second time must become visible again while the others hide
        // again.
        for (int tab : new int[]{1, 2, 3, 0, 3}) {
            bar.getChildAt(tab).performClick();
            assertShows(main, marks[tab]);
        }
        // After two visits to the find tab its pager still holds one child, so coming back to the
        // tab must not add a second page.
        assertEquals("the find tab holds its page", 1,
                ((ViewGroup) main.findViewById(R.id.find_frag_viewpager)).getChildCount());
        bar.getChildAt(2).performClick();   // the find tab's two buttons: the tapped one is blue
        tap(main, R.id.btn_title_huodong);
        // 0xffcccccc is the unselected colour. Each tap must change both buttons, not only colour
        // the tapped one.
        assertEquals(0xffcccccc, colour(main, R.id.btn_title_news));
        assertEquals(0xff0099ff, colour(main, R.id.btn_title_huodong));
        tap(main, R.id.btn_title_news);
        assertEquals(0xff0099ff, colour(main, R.id.btn_title_news));
        assertEquals(0xffcccccc, colour(main, R.id.btn_title_huodong));
    }

    /**
     * Reads the solid colour of a view's background. The cast throws, failing the test, if the
     * background is anything other than a ColorDrawable.
     */
    private static int colour(Activity screen, int id) {
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void tabsRebuiltKeepOneAvatarReceiverAndTheirPages() throws Exception {
        loginNewMember("13900000004");
        InterfaceMainActivity main = open(InterfaceMainActivity.class);
        // Runs the bar's posted setup before its children are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = main.getSupportFragmentManager();
        List<Fragment> tabs = new ArrayList<Fragment>();
        for (int tab = 1; tab < 4; tab++) {   // mining, find, mine
            ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The container R.id.tb holds the fragment of the tab just clicked, so the list ends
            // up with the mining, find and mine fragments in that order.
            tabs.add(fm.findFragmentById(R.id.tb));
        }
        // Counts the receivers for the "pic" action before the views are rebuilt. An equal count
        // afterwards means that making a view again registered no extra receiver.
        int receivers = avatarReceivers();
        for (Fragment tab : tabs) {   // each tab's view is destroyed and made again, the fragment kept
            // Each commit is idled on its own, so the view is fully destroyed before attach makes
            // it again on the same fragment instance.
            fm.beginTransaction().detach(tab).commit();
            shadowOf(Looper.getMainLooper()).idle();
            fm.beginTransaction().attach(tab).commit();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(receivers, avatarReceivers());
        // After its view was made again, the find tab's pager adapter must still report one page,
        // not one more for each creation.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.find_frag_viewpager)).getAdapter().getCount());
    }

    private static int avatarReceivers() {
        // Asks the shadow application which registered receivers match an Intent with action
        // "pic". Receivers from any component of the app are counted.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("pic")).size();
    }

    /** The one visible page of the tab container is the one that holds the mark. */
    private static void assertShows(Activity main, int mark) {
        // Idles first so that the tab switch's fragment transaction and visibility changes have
        // already run.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.tb);
        View shown = null;
        // Checks direct children only. A second VISIBLE child fails at once with "two pages
        // shown", and no visible child fails at assertNotNull.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertNull("two pages shown", shown);
                shown = pages.getChildAt(i);
            }
        }
        assertNotNull(shown);
        // The mark is looked up inside the visible page alone, so a mark that sits only in a
        // hidden page fails.
        assertNotNull(shown.findViewById(mark));
    }

    @Test
    public void passwordEyeShowsAndHidesTheField() {
        PhoneLoginActivity screen = open(PhoneLoginActivity.class);
        EditText password = (EditText) screen.findViewById(R.id.phone_password);
        // The eye is taken as the field's next sibling, so the test depends on the layout placing
        // it right after the field.
        View eye = ((ViewGroup) password.getParent()).getChildAt(1);
        password.setText("secret");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Once the text is shown, the cursor must sit at its end: "secret" has 6 characters, so
        // the selection ends at 6.
        assertEquals(6, password.getSelectionEnd());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void agreementMarkToggles() {
        PhoneRegisterActivity screen = open(PhoneRegisterActivity.class);
        ArrayList<View> found = new ArrayList<View>();
        // The mark is found by its content description rather than by id, and get(0) takes the
        // first match.
        screen.getWindow().getDecorView().findViewsWithText(found, "同意协议", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ImageView mark = (ImageView) found.get(0);
        // The click goes to the mark's parent, so that container, not the image, must react to
        // taps.
        View box = (View) mark.getParent();
        box.performClick();
        // getCreatedFromResId tells which drawable resource the image now shows. The first tap
        // selects the mark and the second clears it.
        assertEquals(R.drawable.xieyi_sele_yes, shadowOf(mark.getDrawable()).getCreatedFromResId());
        box.performClick();
        assertEquals(R.drawable.xieyi_sele_no, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachFormRefusesItsFirstEmptyOrWrongField() throws Exception {
        // The screens opened below run with this member stored as the current login.
        loginNewMember("13900000002");
        // Each row holds the screen class, the button label, and the toast expected when that
        // button is pressed on a freshly opened, empty form. The toast names the first check that
        // fails, so each screen must check its fields in that order.
        Object[][] forms = {
                {PhoneLoginActivity.class, "登录", "请输入手机号"},
                {PasswordFindActivity.class, "提交", "手机号错误，请重新输入"},
                {PhoneRegisterActivity.class, "下一步", "手机号错误，请重新输入"},
                {RegisterInfoActivity.class, "完成注册", "请填写昵称！"},
                {BandPhoneActivity.class, "绑定并登录", "手机号错误，请重新输入"},
                {SettingDenglumimaActivity.class, "提交", "请填写旧密码！"},
                {SettingZhifumimaActivity.class, "提交", "请填写旧密码！"},
                {ChongZhiXianJinActivity.class, "提交", "请选择支付方式"},
                {YijiangoumaiActivity.class, "提交", "请选择支付方式"},
                {HuiyuanshengjiActivity.class, "提交", "请选择支付方式"},
                {DaiLiShenQingActivity.class, "提交申请", "姓名不能为空"},
                {TiXianActivity.class, "提交", "请输入提现金额"},
                {ZhuanChuXuNIBiActivity.class, "确认转出", "请输入对方手机号"},
        };
        for (Object[] form : forms) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) form[0]);
            // The class's simple name is the assertion message, so a failure names the screen. A
            // null from submit means no toast was shown.
            assertEquals(((Class<?>) form[0]).getSimpleName(), form[2], submit(screen, (String) form[1]));
        }
        // wrong, not empty: a short phone number, a repeat that differs, an ID one character short,
        // an amount past the int range
        PhoneRegisterActivity register = open(PhoneRegisterActivity.class);
        type(register, R.id.phone_number, "1390000");
        assertEquals("请填入正确的手机号!", submit(register, "发送验证码"));
        SettingDenglumimaActivity setting = open(SettingDenglumimaActivity.class);
        type(setting, R.id.setting_jiu, "old");
        type(setting, R.id.setting_xin, "new1");
        type(setting, R.id.setting_chongfu, "new2");
        assertEquals("重复密码与新密码不一致", submit(setting, "提交"));
        DaiLiShenQingActivity agent = open(DaiLiShenQingActivity.class);
        type(agent, R.id.et_name, "张三");
        type(agent, R.id.tv_birthday, "1990-1-1");
        // 17 characters, one short of the 18 of a full ID. The name and birthday are filled in
        // first so that the ID check is the first one to fail.
        type(agent, R.id.et_shenfenzheng_Num, "11010119900101123");
        assertEquals("身份证号输入不合法", submit(agent, "提交申请"));
        ChongZhiXianJinActivity cashIn = open(ChongZhiXianJinActivity.class);
        tap(cashIn, R.id.zhifu_weixin_image);
        // Eleven digits is more than Integer.MAX_VALUE (2147483647). The screen must still answer
        // with the purchase-cap toast. The payment mode is chosen first so that its own check
        // passes.
        type(cashIn, R.id.yijiangoumai_shuru, "12345678901");
        assertEquals("单笔购买不能超过100000人民币", submit(cashIn, "提交"));
    }

    /** Taps the button that reads {@code label} and answers the toast that it shows (null: none). */
    private static String submit(Activity screen, String label) {
        // Resetting the toast shadow ties the answer to this click alone. Without it, a toast from
        // an earlier screen could be returned.
        ShadowToast.reset();
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case. The
        // loop therefore keeps only a Button whose whole text equals the label.
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
                view.performClick();
                return ShadowToast.getTextOfLatestToast();
            }
        }
        // fail throws AssertionError, so the null return after it is never reached.
        fail("no button " + label + " on " + screen.getClass().getSimpleName());
        return null;
    }

    @Test
    public void loginIsKeptAcrossInstancesUntilLoginOut() {
        // Stores the five fields, then reads them through a second getInstantiation call. The
        // values must come back whichever instance that call returns.
        LoginUser.getInstantiation(RuntimeEnvironment.getApplication()).login("7", "http://x/p.png", "小明", "13900000003", "10");
        LoginUser again = LoginUser.getInstantiation(RuntimeEnvironment.getApplication());
        assertTrue(again.isLogin());
        LoginUser.User user = again.getLoginUser();
        // Joining the fields with "|" compares all five in one assertion whose message shows every
        // value.
        assertEquals("7|http://x/p.png|小明|13900000003|10", user.getUserId() + "|" + user.getHeadUrl() + "|"
                + user.getNickName() + "|" + user.getPhoneNum() + "|" + user.getType());
        again.loginOut();
        LoginUser after = LoginUser.getInstantiation(RuntimeEnvironment.getApplication());
        assertFalse(after.isLogin());
        // After loginOut the user id reads as an empty string, not null.
        assertEquals("", after.getLoginUser().getUserId());
    }

    @Test
    public void randomCentsAreTwoDigitsFromTenToNinetyNine() {
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < 3000; i++) {
            // The test treats 99 and 10 as the range's upper and lower ends. Every result must be
            // exactly two digits and at least 10.
            String cents = Tools.getRandomCount(99, 10);
            assertTrue(cents, cents.matches("\\d\\d") && Integer.parseInt(cents) >= 10);
            seen.add(cents);
        }
        // A given value out of 90 is missed in all 3000 draws with chance (89/90)^3000, about
        // 3e-15, so both ends are practically certain to appear.
        assertTrue("both ends are drawn", seen.contains("10") && seen.contains("99"));
    }

    /** Registers a member on the server and keeps its login as the login screens do. */
    private static void loginNewMember(String mobile) throws Exception {
        // Takes data[0].ID from the member_register answer. The login then stores that id with an
        // empty head URL, the same nickname and type "0".
        String id = post("member_register", "mobile", mobile, "password", "pw", "passwordpay", "pay",
                "nickname", "测试").getJSONArray("data").getJSONObject(0).getString("ID");
        LoginUser.getInstantiation(RuntimeEnvironment.getApplication()).login(id, "", "测试", mobile, "0");
    }
}
