/*
 * Tests the local API server over real HTTP as plain JUnit. One server on the default address
 * serves the whole class, so state carries over between tests, and each test registers its own
 * members under mobiles that no other test uses. post form-encodes key/value pairs, sends them to
 * /Api/<code> and parses the JSON reply. The server's approve methods mark a record reviewed.
 * cashIn and buyCtc each place one order and approve the newest one, which is how balances are
 * built up.
 */
package com.telnovia.cartercoin.server;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in server's own rules, over HTTP on its default address (plain JUnit): only a pending
 * record can be deleted, the wallet totals are the sums of the logs, a wrong pay password is refused.
 */
public class ApiServerTest {

    /**
     * Pay password set for every member at registration; the success paths send it.
     */
    private static final String PAY = "135790";
    private static ApiServer server;

    @BeforeClass
    public static void start() {
        server = ApiServer.start(ApiServer.DEFAULT_ADDRESS);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void onlyAPendingRecordCanBeDeleted() throws Exception {
        String id = member("13800000001");
        // order code, field, first and second value, list code, delete code, for cash-in, CTC buy and upgrade
        String[][] kinds = {
                {"member_cash_in", "qty", "100", "200", "member_cash_in_list", "member_cash_in_delete"},
                {"member_ctc_buy", "totalpay", "100", "200", "member_ctc_buy_log", "member_ctc_buy_delete"},
                {"member_upgrade", "type", "20", "30", "member_upgrade_list", "member_upgrade_delete"}};
        // Java cannot create a generic array, so a raw Predicate array needs the unchecked cast.
        // Index k lines up with kinds[k].
        @SuppressWarnings("unchecked")
        Predicate<String>[] approve = new Predicate[]{
                (Predicate<String>) server::approveCashIn, (Predicate<String>) server::approveCtcBuy,
                (Predicate<String>) server::approveUpgrade};
        for (int k = 0; k < kinds.length; k++) {
            String[] kind = kinds[k];
            // Places two orders of this kind, first with kind[2] and then with kind[3].
            for (int v = 2; v <= 3; v++) {
                assertEquals("success", post(kind[0], "id", id, kind[1], kind[v], "paymode", "1", "payaccount", "acc")
                        .getString("status"));
            }
            JSONArray list = post(kind[4], "id", id).getJSONArray("data");   // newest first
            // The list is newest first, so index 1 holds the order with the first value and index
            // 0 the one with the second.
            String reviewed = list.getJSONObject(1).getString("id"), pending = list.getJSONObject(0).getString("id");
            assertTrue(approve[k].test(reviewed));
            // After approval, delete refuses the reviewed record and accepts the pending one,
            // which leaves only the reviewed record, with status 已审.
            assertEquals(kind[0], "fail", post(kind[5], "id", reviewed).getString("status"));
            assertEquals(kind[0], "success", post(kind[5], "id", pending).getString("status"));
            list = post(kind[4], "id", id).getJSONArray("data");
            assertEquals(kind[0], 1, list.size());
            assertEquals(kind[0], reviewed + " 已审", list.getJSONObject(0).getString("id") + " "
                    + list.getJSONObject(0).getString("status"));
        }
    }

    @Test
    public void walletTotalsAreTheSumsOfTheirLogs() throws Exception {
        String a = member("13800000002"), b = member("13800000003");
        for (int i = 0; i < 12; i++) {   // 12 entries: two pages of each log
            // Money: cash-ins of 10 through 21 add up to 186, and cashing out 33.33 leaves 152.67.
            // CTC: each buy for 25 credits 10, as the pay-password test also shows, so 12 buys
            // give 120 and the 2.5 transfer leaves 117.500.
            cashIn(a, String.valueOf(10 + i));
            buyCtc(a, "25");
        }
        assertEquals("success", post("member_cash_out", "id", a, "qty", "33.33", "payaccount", "x", "passwordpay", PAY)
                .getString("status"));
        assertEquals("success", post("member_ctc_transfer", "id", a, "mobile", "13800000003", "qty", "2.5",
                "passwordpay", PAY).getString("status"));
        for (String id : new String[]{a, b}) {
            JSONObject total = post("member_wallet_total", "id", id).getJSONArray("data").getJSONObject(0);
            // compareTo is used rather than equals, because BigDecimal.equals also compares scale
            // and the sum's scale need not match that of the total's string.
            assertEquals(0, new BigDecimal(total.getString("money")).compareTo(total(id, "member_wallet_cash_log")));
            assertEquals(0, new BigDecimal(total.getString("ctc")).compareTo(total(id, "member_wallet_ctc_log")));
        }
        JSONObject total = post("member_wallet_total", "id", a).getJSONArray("data").getJSONObject(0);
        assertEquals("152.67 117.500", total.getString("money") + " " + total.getString("ctc"));
    }

    @Test
    public void aWrongPayPasswordIsRefused() throws Exception {
        String a = member("13800000004");
        member("13800000005");
        cashIn(a, "100");
        buyCtc(a, "25");
        assertEquals("支付密码错误", post("member_cash_out", "id", a, "qty", "50", "payaccount", "x",
                "passwordpay", "000000").getString("msg"));
        assertEquals("支付密码错误", post("member_ctc_transfer", "id", a, "mobile", "13800000005", "qty", "5",
                "passwordpay", "000000").getString("msg"));
        // A wrong old password also fails here, so PAY stays valid for the last step.
        assertEquals("fail", post("member_modify_passwordpay", "id", a, "oldpassword", "000000", "newpassword", "111111")
                .getString("status"));
        JSONObject total = post("member_wallet_total", "id", a).getJSONArray("data").getJSONObject(0);
        // These are still the balances from the 100 cash-in and the 10 CTC bought for 25; neither
        // the refused cash-out nor the refused transfer changed them.
        assertEquals("100.00 10.000", total.getString("money") + " " + total.getString("ctc"));
        // the right pay password, still the same one, is taken
        assertEquals("success", post("member_cash_out", "id", a, "qty", "50", "payaccount", "x", "passwordpay", PAY)
                .getString("status"));
    }

    // ---------------------------------------------------------------- steps

    private static String member(String mobile) throws Exception {
        return post("member_register", "mobile", mobile, "password", "pw", "passwordpay", PAY)
                .getJSONArray("data").getJSONObject(0).getString("ID");
    }

    private static void cashIn(String id, String qty) throws Exception {
        post("member_cash_in", "id", id, "qty", qty, "paymode", "1", "payaccount", "wx");
        // Lists are newest first, so index 0 is the order just placed; approval must return true.
        assertTrue(server.approveCashIn(post("member_cash_in_list", "id", id).getJSONArray("data").getJSONObject(0).getString("id")));
    }

    private static void buyCtc(String id, String totalpay) throws Exception {
        post("member_ctc_buy", "id", id, "totalpay", totalpay, "paymode", "2", "payaccount", "ali");
        assertTrue(server.approveCtcBuy(post("member_ctc_buy_log", "id", id).getJSONArray("data").getJSONObject(0).getString("id")));
    }

    /** The sum of a log read page by page. */
    private static BigDecimal total(String id, String code) throws Exception {
        // Reads pages from 1 upward, adding each row's money field, and stops at the first page
        // whose data is empty.
        BigDecimal sum = BigDecimal.ZERO;
        for (int page = 1; ; page++) {
            JSONArray rows = post(code, "id", id, "page", String.valueOf(page)).getJSONArray("data");
            if (rows.isEmpty()) {
                return sum;
            }
            for (int i = 0; i < rows.size(); i++) {
                sum = sum.add(new BigDecimal(rows.getJSONObject(i).getString("money")));
            }
        }
    }

    /**
     * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException when the
     * last key's value is read.
     */
    private static JSONObject post(String code, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.DEFAULT_ADDRESS + "/Api/" + code).openConnection();
        // With output enabled, HttpURLConnection sends the written form as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With the \A delimiter, next() returns the whole body as one token. An HTTP error
            // status makes getInputStream throw IOException instead.
            return JSONObject.fromObject(s.useDelimiter("\\A").next());
        }
    }
}
