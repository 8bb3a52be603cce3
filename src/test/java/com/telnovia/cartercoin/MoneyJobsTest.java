/*
 * Runs the money features end to end. Each test registers members through post or data, stores a
 * login in LoginUser, opens real screens, and checks both what the screens show and what the
 * server answers afterwards. Approvals are made directly on the inherited server object, through
 * approveCashIn, approveCtcBuy, approveAgent and approveCashOut, so a test can watch a screen
 * react once a record is past review. Replies arrive asynchronously, so each check waits with
 * waitFor, waitForToast or idleFor before reading the views. The main field keeps the controller
 * of the last screen built by tab, so a test can pause, resume or destroy that screen.
 */
package com.telnovia.cartercoin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.telnovia.cartercoin.activity.CNYLogActivity;
import com.telnovia.cartercoin.activity.ChongZhiXianJinActivity;
import com.telnovia.cartercoin.activity.ChongzhiXianJinjiluActivity;
import com.telnovia.cartercoin.activity.ChongzhijiluActivity;
import com.telnovia.cartercoin.activity.CurrentDaiLiShengQingLevel;
import com.telnovia.cartercoin.activity.DaiLiShenQingActivity;
import com.telnovia.cartercoin.activity.DaiLiShenQing_Pay_Activity;
import com.telnovia.cartercoin.activity.HuiYuanJiLuActivity;
import com.telnovia.cartercoin.activity.HuiyuanshengjiActivity;
import com.telnovia.cartercoin.activity.InterfaceMainActivity;
import com.telnovia.cartercoin.activity.SettingActivity;
import com.telnovia.cartercoin.activity.TiXianActivity;
import com.telnovia.cartercoin.activity.WaKuangRankingActivity;
import com.telnovia.cartercoin.activity.WeixinzhifuActivity;
import com.telnovia.cartercoin.activity.YijiangoumaiActivity;
import com.telnovia.cartercoin.activity.ZhifubaozhifuActivity;
import com.telnovia.cartercoin.activity.ZhuanChuXuNIBiActivity;
import com.telnovia.cartercoin.config.LoginUser;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.hamcrest.CoreMatchers.endsWith;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The money jobs through the app's own screens against the stand-in server: mining (and its clock
 * across a rebuilt view and a closed screen), the personal tab's replies after it closed, the wallet and
 * its logs, one-click buy, cash-in, member upgrade, the agent application, the share tab, the banner,
 * withdrawal, CTC transfer and the two rankings. Every member has its own mobile (the server keeps
 * its state for the whole class).
 */
public class MoneyJobsTest extends AppScreens {

    /**
     * Payment password given to every member at registration and typed into the withdrawal and
     * transfer forms, which need it to go through.
     */
    private static final String PAY = "246810";
    /**
     * Each tab call replaces this controller, so it always drives the most recently built main
     * screen.
     */
    private ActivityController<InterfaceMainActivity> main;

    @Test
    public void miningStartsPollsAndEndsOnLogout() throws Exception {
        String id = login("13900000001");
        final InterfaceMainActivity a = tab(1);
        // 40 rounds of a 25 ms sleep plus an idle give roughly one second of waiting.
        for (int i = 0; i < 40; i++) {   // a person's pause: the tab's first member_mine_info (idle) is answered
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(a, R.id.biaopan_wakuang_button);
        // 00:00:00 is the idle dial, so any other time shows the session has started on screen.
        waitFor("the mining clock", () -> !"00:00:00".equals(text(a, R.id.wakuang_time)));
        main.pause().resume();   // the screen polls member_mine_info again on resume
        waitFor("the mined bonus", () -> Double.parseDouble(text(a, R.id.wakuang_bonus)) > 0);
        // While the session runs, the server's times field for this member is positive.
        assertTrue(Long.parseLong(data("member_mine_info", "id", id).getString("times")) > 0);

        final SettingActivity setting = open(SettingActivity.class);
        // press finds the button by its exact text anywhere under the decor view.
        press(setting.getWindow().getDecorView(), "退出登录");   // logout ends the session: member_mine_end
        waitFor("logout", () -> !LoginUser.getInstantiation(setting).isLogin());
        JSONObject info = data("member_mine_info", "id", id);
        // After logout the session counter is back to 0 and the accumulated bonus stays positive.
        // The wallet's ctc string must equal bonustotal exactly, formatting included.
        assertEquals("0", info.getString("times"));
        assertTrue(Double.parseDouble(info.getString("bonustotal")) > 0);
        assertEquals(info.getString("bonustotal"), wallet(id, "ctc"));   // mined CTC went to the wallet
        main.pause().resume();   // logged out: the dial goes back to idle
        waitFor("the idle dial", () -> "00:00:00".equals(text(a, R.id.wakuang_time)));
    }

    @Test
    public void miningClockTicksOnceASecondAfterAViewRebuildAndStopsWithTheScreen() throws Exception {
        login("13900000014");
        final InterfaceMainActivity a = tab(1);
        idleFor(1000);   // the tab's first member_mine_info (idle) is answered
        tap(a, R.id.biaopan_wakuang_button);
        waitFor("the mining clock", () -> !"00:00:00".equals(text(a, R.id.wakuang_time)));
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment mining = fm.findFragmentById(R.id.tb);
        // Detaching and reattaching the same fragment destroys its view and makes it again. The
        // clock must go on showing the elapsed time on the new view, not 00:00:00.
        fm.beginTransaction().detach(mining).commit();
        shadowOf(Looper.getMainLooper()).idle();
        fm.beginTransaction().attach(mining).commit();   // the same fragment makes its view again
        waitFor("the clock on the new view", () -> !"00:00:00".equals(text(a, R.id.wakuang_time)));
        long before = seconds(text(a, R.id.wakuang_time));
        idleFor(2500);
        // One tick per second adds 2 or 3 over 2.5 s. A clock ticking twice per second would add
        // about 5 and fail.
        assertTrue("ticks in 2.5 s", seconds(text(a, R.id.wakuang_time)) - before <= 3);

        TextView clock = (TextView) a.findViewById(R.id.wakuang_time);
        // The clock view is kept before destroy so its text can still be read afterwards. Text
        // that stays the same for 1.5 s means nothing ticked after the screen was destroyed.
        main.pause().stop().destroy();
        String left = clock.getText().toString();
        idleFor(1500);
        assertEquals("the clock stops with the screen", left, clock.getText().toString());
    }

    /**
     * Turns HH:MM:SS into seconds, for example 01:02:03 gives 3600 + 120 + 3 = 3723. It expects
     * exactly three numeric fields separated by colons.
     */
    private static long seconds(String clock) {
        String[] hms = clock.split(":");
        return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }

    /**
     * Sleeps in 25 ms steps and idles the main looper after each, so that real time passes and
     * posted main-thread work runs. The last step may end a little after the deadline.
     */
    private static void idleFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void personalTabLeftBeforeItsRepliesStillKeepsTheCtcAndLoadsTheBanner() throws Exception {
        String id = login("13900000015");
        buyCtc(id, "250");   // 100 CTC
        ImageView banner;
        synchronized (server) {   // the server answers one call at a time: none until the screen is gone
            banner = (ImageView) tab(3).findViewById(R.id.iv_banner);
            // Destroying the screen inside the lock means every reply the tab asked for arrives
            // after the screen is gone, which is the case this test covers.
            main.pause().stop().destroy();
        }
        // The transferable CTC is kept in the "kezhuanxunibu" preferences under "xunibi" with
        // three decimals, so 100 CTC reads "100.000".
        final SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("kezhuanxunibu", 0);
        waitFor("the transferable CTC", () -> "100.000".equals(kept.getString("xunibi", null)));
        waitFor("the banner", () -> banner.getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void walletShowsTotalsAndPagesThroughBothLogs() throws Exception {
        String id = login("13900000002");
        // Each round adds one CNY entry of 100+i and one CTC buy costing 2.5×(100+i), which is
        // 100+i CTC. Over i = 0..10 both totals come to 11 × 100 + 55 = 1155.
        for (int i = 0; i < 11; i++) {   // 11 entries in each wallet: a second page of each log
            cashIn(id, String.valueOf(100 + i));
            buyCtc(id, String.valueOf(2.5 * (100 + i)));
        }
        final InterfaceMainActivity a = tab(3);
        // CNY totals show two decimals and CTC totals three.
        waitFor("the totals", () -> "CNY：1155.00".equals(text(a, R.id.renminbi))
                && "CTC：1155.000".equals(text(a, R.id.ctc)));
        tap(a, R.id.ll_cny);
        // Both logs list the newest entry first. With ten rows to a page, page 1 starts at 110,
        // and the eleventh row, loaded through the footer, is the oldest, 100.
        checkLog(follow(a, CNYLogActivity.class), "人民币流水记录", "110.00", "100.00");
        tap(a, R.id.ll_ctc);
        checkLog(follow(a, CNYLogActivity.class), "卡特币流水记录", "110.000", "100.000");
    }

    /**
     * Shared check for both log screens. It verifies the title, a first page of exactly 10 rows
     * led by the newest amount, and then an eleventh row holding the oldest amount after the
     * footer is tapped.
     */
    private static void checkLog(CNYLogActivity log, String title, String newest, String oldest) throws Exception {
        assertEquals(title, text(log, R.id.login_main_title_text));
        final ListView lv = (ListView) log.findViewById(R.id.listview);
        waitFor("page 1", () -> rows(lv) == 10);
        assertThat(texts(row(lv, 0)), startsWith(newest + "|"));
        // The footer sits at the adapter's last position and getView builds it anew. Clicking its
        // first child must load the next page.
        ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        footer.getChildAt(0).performClick();   // "加载更多"
        waitFor("page 2", () -> rows(lv) == 11);
        assertThat(texts(row(lv, 10)), startsWith(oldest + "|"));
    }

    @Test
    public void oneClickBuyOpensThePayScreenAndItsPendingRecordIsCancelled() throws Exception {
        // With the server stopped, the screen's rate request ends in the timeout toast. With no
        // rate known, typing an amount leaves the quantity field empty.
        stopServer();   // no rate today: an amount typed gives no quantity yet
        YijiangoumaiActivity early = open(YijiangoumaiActivity.class);
        waitForToast("链接超时！");
        type(early, R.id.yijiangoumai_shuru, "500");
        assertEquals("", text(early, R.id.yijiangoumai_jieguo));
        startServer();

        String id = login("13900000003");
        final YijiangoumaiActivity buy = open(YijiangoumaiActivity.class);
        waitFor("today's rate", () -> "卡特币今日价格：2.50".equals(text(buy, R.id.yijiangoumai_jiage)));
        type(buy, R.id.yijiangoumai_shuru, "500");
        // At the day's rate of 2.50, 500 CNY gives 500 / 2.50 = 200 CTC, shown without decimals.
        assertEquals("200", text(buy, R.id.yijiangoumai_jieguo));
        tap(buy, R.id.zhifu_zhifubao_image);
        type(buy, R.id.et_pay_account, "buyer@alipay.cn");
        press(buy.getWindow().getDecorView(), "提交");
        // The buy screen finishes once the order is accepted. follow then yields the pay screen it
        // started, which must show the account that was typed.
        waitFor("the pay screen", buy::isFinishing);
        assertEquals("buyer@alipay.cn", text(follow(buy, ZhifubaozhifuActivity.class), R.id.payaccount));

        // The buy-record screen lists the new order as unreviewed with a cancel action. Confirming
        // the cancel must delete it on the server too, leaving both the list and
        // member_ctc_buy_log empty.
        final ListView lv = records(ChongzhijiluActivity.class, 1);
        assertThat(texts(row(lv, 0)), startsWith("500.00|"));
        assertThat(texts(row(lv, 0)), endsWith("|支付宝|未审|取消"));
        cancelRow(lv);
        waitForToast("删除成功");
        assertEquals(0, rows(lv));
        assertEquals(0, post("member_ctc_buy_log", "id", id).getJSONArray("data").size());
    }

    @Test
    public void cashInOpensThePayScreenAndItsRecordFollowsTheReview() throws Exception {
        String id = login("13900000004");
        InterfaceMainActivity a = tab(3);
        cell(a, 6);   // 现金充值
        final ChongZhiXianJinActivity in = follow(a, ChongZhiXianJinActivity.class);
        type(in, R.id.yijiangoumai_shuru, "300");
        tap(in, R.id.zhifu_weixin_image);
        type(in, R.id.et_pay_account, "wx_payer");
        press(in.getWindow().getDecorView(), "提交");
        waitFor("the pay screen", in::isFinishing);
        assertEquals("wx_payer", text(follow(in, WeixinzhifuActivity.class), R.id.payaccount));

        assertThat(texts(row(records(ChongzhiXianJinjiluActivity.class, 1), 0)), endsWith("|微信|未审|取消"));
        // The record id is read from member_cash_in_list data[0]. records opens a new screen, so
        // the list is loaded again after the approval and must show the entry as reviewed, with
        // 300.00 credited to the money wallet.
        assertTrue(server.approveCashIn(data("member_cash_in_list", "id", id).getString("id")));
        ListView lv = records(ChongzhiXianJinjiluActivity.class, 1);
        assertThat(texts(row(lv, 0)), startsWith("300.00|"));
        assertThat(texts(row(lv, 0)), endsWith("|微信|已审"));
        assertEquals("300.00", wallet(id, "money"));
    }

    @Test
    public void memberUpgradeIsListedAndCancelled() throws Exception {
        String id = login("13900000005");
        final HuiyuanshengjiActivity up = open(HuiyuanshengjiActivity.class);
        tap(up, R.id.ll2);
        // The regex accepts any two-digit cents after 100.
        assertTrue(text(up, R.id.tv_money).matches("100\\.\\d\\d元"));
        tap(up, R.id.ll1);   // changed my mind: the first level
        assertEquals("0.00元", text(up, R.id.tv_money));
        tap(up, R.id.zhifu_weixin_image);
        type(up, R.id.et_pay_account, "wx_up");
        press(up.getWindow().getDecorView(), "提交");
        waitForToast("提交成功！");
        // The pay screen is checked through the next started intent. The record that follows names
        // the level change and a total of 0.00, matching the level chosen last.
        assertEquals(WeixinzhifuActivity.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());

        final ListView lv = records(HuiYuanJiLuActivity.class, 1);
        assertThat(texts(row(lv, 0)), startsWith("普通会员|小队长|"));
        assertEquals("0.00", data("member_upgrade_list", "id", id).getString("totalpay"));
        assertThat(texts(row(lv, 0)), endsWith("|待审|取消"));
        cancelRow(lv);
        // Here the cancel is confirmed by the list emptying, not by a toast.
        waitFor("the cancelled record", () -> rows(lv) == 0);
        assertEquals(0, post("member_upgrade_list", "id", id).getJSONArray("data").size());
    }

    @Test
    public void agentApplicationIsReviewedPaidAndShowsItsLevel() throws Exception {
        String id = login("13900000006");
        final DaiLiShenQingActivity form = open(DaiLiShenQingActivity.class);
        type(form, R.id.et_name, "张三");
        type(form, R.id.tv_birthday, "1990-01-01");
        type(form, R.id.et_shenfenzheng_Num, "110101199001011234");
        tap(form, R.id.et_sex);
        // choose clicks inside the latest popup window the shadow application recorded, so the
        // field must be tapped first to open that popup.
        choose(R.id.btn_nan);
        tap(form, R.id.tv_sel_daili_level);
        choose(R.id.photo_popupwindow_item_photo);   // 副主任
        tap(form, R.id.btn_commitshenqing);
        // Once the application is stored, the button reads 审核中. The server record then holds
        // status 0, the chosen level and the ID number.
        waitFor("the application", () -> "审核中".equals(text(form, R.id.btn_commitshenqing)));
        JSONObject agent = data("memmber_agent_info", "id", id);
        assertEquals("0|副主任|110101199001011234", agent.getString("status") + "|" + agent.getString("agenttype")
                + "|" + agent.getString("idnumber"));

        // The first approval lets the member pay. After paying, the server status reads 3, and a
        // second approval lets the personal tab's agent cell open the level screen.
        assertTrue(server.approveAgent(id));
        final DaiLiShenQingActivity reviewed = open(DaiLiShenQingActivity.class);
        waitFor("the review", () -> "审核通过，请付款".equals(text(reviewed, R.id.btn_commitshenqing)));
        tap(reviewed, R.id.btn_commitshenqing);
        final DaiLiShenQing_Pay_Activity pay = follow(reviewed, DaiLiShenQing_Pay_Activity.class);
        assertTrue(text(pay, R.id.tv_money).matches("3000\\.\\d\\d元"));
        tap(pay, R.id.zhifu_zhifubao_image);
        type(pay, R.id.et_pay_account, "agent@alipay.cn");
        tap(pay, R.id.btn_huiyuanshenji);
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity can still
        // read it on the next line.
        waitFor("the pay screen", () -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(ZhifubaozhifuActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", data("memmber_agent_info", "id", id).getString("status"));

        assertTrue(server.approveAgent(id));
        final InterfaceMainActivity a = tab(3);
        waitFor("the agent cell to open the level screen", () -> {   // it tells to retry until the agent info is in
            cell(a, 2);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        CurrentDaiLiShengQingLevel level = follow(a, CurrentDaiLiShengQingLevel.class);
        assertEquals("副主任", text(level, R.id.tv_level));
        assertEquals(View.VISIBLE, level.findViewById(R.id.btn_dailishenqing).getVisibility());
    }

    @Test
    public void shareTabShowsDownlinesAndTheIncomeTheyGave() throws Exception {
        String id = login("13900000007");
        // Builds a tree: b and 丙 are direct downlines of this member and 丁 sits under b, giving
        // three downlines in all, two of them direct.
        String b = member("13900000071", "下线乙", id);
        member("13900000072", "下线丙", id);
        member("13900000073", "下线丁", b);
        // b pays 500 CNY, and 10% of that gives this member 50.00.
        buyCtc(b, "500");   // an approved paid order of a downline: 10% to this member
        final InterfaceMainActivity a = tab(0);
        final View top = a.findViewById(R.id.layout_top);
        // The header reads 2 direct shares, 50.00 earned and 3 friends in all.
        waitFor("the share header", () -> "2|50.00|3".equals(text(top, R.id.tv_share) + "|"
                + text(top, R.id.tv_earn) + "|" + text(top, R.id.tv_friend)));
        final ListView lv = (ListView) a.findViewById(R.id.lv_myearn);
        waitFor("the downlines", () -> rows(lv) == 3);
        // After the 50.00 total, 3 matches all downlines, 2 the direct ones and 1 the second
        // level.
        assertEquals("50.00元|3位|2位|1位|0位", text(a, R.id.header_text_1) + "|" + text(a, R.id.header_text_2) + "|"
                + text(a, R.id.header_text_3) + "|" + text(a, R.id.header_text_4) + "|" + text(a, R.id.header_text_5));
        assertThat(texts(row(lv, 0)), startsWith("下线乙|"));
        // Each row ends with the income given and the downline's level in parentheses: b gave
        // 50.00 at level 1 and 丁 gave 0.00 at level 2.
        assertThat(texts(row(lv, 0)), endsWith("|50.00(1)"));
        assertThat(texts(row(lv, 2)), startsWith("下线丁|"));
        assertThat(texts(row(lv, 2)), endsWith("|0.00(2)"));
    }

    @Test
    public void bannerLoadsFromTheServer() throws Exception {
        login("13900000008");
        final InterfaceMainActivity a = tab(3);
        // The image view is checked for null first, since the tab's view may not be built yet
        // while waiting.
        waitFor("the server's banner", () -> a.findViewById(R.id.iv_banner) != null
                && ((ImageView) a.findViewById(R.id.iv_banner)).getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void withdrawalIsPendingAndReducesTheBalance() throws Exception {
        String id = login("13900000009");
        // cashIn answers the record id so that the withdrawal's id can be worked out from it.
        String cashIn = cashIn(id, "1000");
        final TiXianActivity out = open(TiXianActivity.class);
        type(out, R.id.tixian_qty, "300");
        type(out, R.id.tixian_account, "wx_out");
        type(out, R.id.tixian_password, PAY);
        press(out.getWindow().getDecorView(), "提交");
        waitForToast("提现申请已提交，请等待审核");
        assertTrue(out.isFinishing());
        // The balance drops from 1000.00 to 700.00 as soon as the withdrawal is pending, before
        // any review.
        assertEquals("700.00", wallet(id, "money"));
        // the withdrawal is the order after the cash-in, and it waits for review
        assertTrue(server.approveCashOut(String.valueOf(Integer.parseInt(cashIn) + 1)));
    }

    @Test
    public void ctcTransferMovesCoinsToTheReceiver() throws Exception {
        String id = login("13900000010");
        // The receiver is registered with no introducer. The sender's 100 CTC come from a 250 CNY
        // buy.
        String receiver = member("13900000011", "收款人", "");
        buyCtc(id, "250");   // 100 CTC
        final InterfaceMainActivity a = tab(3);
        waitFor("the CTC total", () -> "CTC：100.000".equals(text(a, R.id.ctc)));
        cell(a, 3);
        ZhuanChuXuNIBiActivity transfer = follow(a, ZhuanChuXuNIBiActivity.class);
        // The transfer screen shows the transferable amount with three decimals.
        assertEquals("100.000", text(transfer, R.id.zhuanchu_kezhuan));
        type(transfer, R.id.zhuanchu_mobile, "13900000011");
        type(transfer, R.id.zhuanchu_qty, "40");
        type(transfer, R.id.zhuanchu_password, PAY);
        press(transfer.getWindow().getDecorView(), "确认转出");
        waitForToast("转出成功");
        // 40 of the 100 CTC move, so the receiver holds 40.000 and the sender 60.000.
        assertEquals("40.000", wallet(receiver, "ctc"));
        assertEquals("60.000", wallet(id, "ctc"));
    }

    @Test
    public void rankingsListMembersByMinedCoinsAndByDownlines() throws Exception {
        String best = member("13900000012", "矿王", "");
        for (int i = 0; i < 5; i++) {
            member("1391000000" + i, "推荐" + i, best);
        }
        String low = member("13900000013", "矿工", "");
        for (String m : new String[]{best, low}) {   // one second each, at 20 M (five downlines) and 10 M
            post("member_mine_start", "id", m);
            post("member_mine_end", "id", m);
        }
        final ListView mined = (ListView) open(WaKuangRankingActivity.class).findViewById(R.id.ranking_listview);
        waitFor("the mining ranking", () -> rows(mined) > 0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < rows(mined); i++) {
            // replaceFirst drops the leading rank number and its "|". Rows can then be compared by
            // name and amount wherever the other tests' members place them.
            rows.add(texts(row(mined, i)).replaceFirst("^\\d+\\|", ""));
        }
        // The member who mined more, 0.002 against 0.001, must appear and come first.
        assertTrue(rows.toString(), rows.indexOf("矿王|0.002") >= 0 && rows.indexOf("矿王|0.002") < rows.indexOf("矿工|0.001"));

        login(best, "13900000012");
        final InterfaceMainActivity a = tab(0);
        tap(a, R.id.id_tab_rank_ll);
        final ListView shared = (ListView) a.findViewById(R.id.ranking_listview);
        waitFor("the share ranking", () -> rows(shared) > 0);
        // Ranked by downline count, the member with five referrals is first, shown as
        // rank|name|count.
        assertEquals("1|矿王|5", texts(row(shared, 0)));
    }

    // ---------------------------------------------------------------- steps

    /** Registers a member on the server and logs it in as the app does. */
    private static String login(String mobile) throws Exception {
        // The nickname is 会员 followed by the mobile from its eighth character on, for example
        // 13900000015 gives 会员0015.
        return login(member(mobile, "会员" + mobile.substring(7), ""), mobile);
    }

    private static String login(String id, String mobile) {
        // Only stores the login on the device. The nickname 会员 and type "0" are fixed here
        // whatever was registered.
        LoginUser.getInstantiation(RuntimeEnvironment.getApplication()).login(id, "", "会员", mobile, "0");
        return id;
    }

    private static String member(String mobile, String nickname, String introducer) throws Exception {
        // PAY is registered as the payment password so that transfers and withdrawals can be
        // confirmed. Tests pass an empty introducer for a member with no upline.
        return data("member_register", "mobile", mobile, "password", "pw123456", "passwordpay", PAY,
                "nickname", nickname, "introducerid", introducer).getString("ID");
    }

    /** An approved cash-in: one CNY log entry. Answers the record id. */
    private static String cashIn(String id, String qty) throws Exception {
        post("member_cash_in", "id", id, "qty", qty, "paymode", "1", "payaccount", "wx");
        // data[0] of member_cash_in_list is taken as the entry just made, and that entry is
        // approved.
        String record = data("member_cash_in_list", "id", id).getString("id");
        assertTrue(server.approveCashIn(record));
        return record;
    }

    /** An approved CTC buy (2.50 per CTC): one CTC log entry. */
    private static void buyCtc(String id, String totalpay) throws Exception {
        post("member_ctc_buy", "id", id, "totalpay", totalpay, "paymode", "2", "payaccount", "ali");
        // The first entry of member_ctc_buy_log is approved, which credits CTC at 2.50 each.
        assertTrue(server.approveCtcBuy(data("member_ctc_buy_log", "id", id).getString("id")));
    }

    private static String wallet(String id, String key) throws Exception {
        return data("member_wallet_total", "id", id).getString(key);
    }

    /** data[0] of a successful answer. */
    private static JSONObject data(String code, String... keysAndValues) throws Exception {
        // Fails with the whole answer as the message when status is not "success", so a refusal
        // shows the server's reply. Otherwise it answers data[0].
        JSONObject answer = post(code, keysAndValues);
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer.getJSONArray("data").getJSONObject(0);
    }

    /** The main screen on a tab (0 share, 1 mining, 2 find, 3 mine), tapped on the bottom bar. */
    private InterfaceMainActivity tab(int position) {
        // setup runs the new activity up to resumed and replaces any earlier controller held in
        // main. The earlier screen is not destroyed here.
        main = Robolectric.buildActivity(InterfaceMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();   // the bar is built in a posted runnable
        // Tab 0 shows after setup, so only the other positions need a click.
        if (position > 0) {
            ((ViewGroup) main.get().findViewById(R.id.bottom_navigation_bar)).getChildAt(position).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main.get();
    }

    /** Taps a cell of the personal tab's tool grid. */
    private static void cell(Activity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.my_gridview);
        // getView builds a fresh cell view. performItemClick hands it to the grid's item listener
        // with the position used as both position and id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static ListView records(Class<? extends Activity> type, final int count) throws Exception {
        final ListView lv = (ListView) open(type).findViewById(R.id.listview);
        // Waits until the list holds exactly count rows, so one extra record keeps the wait from
        // being met.
        waitFor(count + " records", () -> rows(lv) == count);
        return lv;
    }

    /** Taps the row's 取消 and confirms the dialog. */
    private static void cancelRow(ListView lv) {
        press(row(lv, 0), "取消");
        // The confirmation is the latest AlertDialog shown, and its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps a button of the popup window that shows. */
    private static void choose(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private static void press(View root, String label) {
        View view = find(root, label);
        assertNotNull(label, view);
        view.performClick();
    }

    /**
     * Searches depth-first in child order for the first TextView whose text equals the label
     * exactly. Buttons match as well, since they extend TextView. Answers null when nothing
     * matches.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int rows(ListView lv) {
        // Header and footer views take adapter positions too, so they are subtracted: 10 rows plus
        // a load-more footer give a count of 11 but 10 rows. A list with no adapter yet counts as
        // empty.
        return lv.getAdapter() == null ? 0
                : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int i) {
        // Offsets by the header count so that row 0 is the first data row. Each call builds a new
        // view from the adapter.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /** The texts a row shows, in order, joined by "|". */
    private static String texts(View view) {
        // Views that are not VISIBLE add nothing, and empty texts add no separator. A row showing
        // a name, a blank and an amount therefore reads name|amount.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = texts(((ViewGroup) view).getChildAt(i));
            all.append(all.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
        }
        return all.toString();
    }
}
