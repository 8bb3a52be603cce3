/*
 * Stand-in for the app's API server (the server the app posts to is not available). A small working
 * replacement on the JDK's com.sun.net.httpserver with json-lib: state in memory, loopback only.
 * It answers every code the app posts to <address>/Api/<code> with
 * {"status":"success"|"fail","msg":"…","data":[{…}]}, computed from what was sent and what is stored;
 * unknown codes answer fail. It also serves stored uploads (/upload/<name>.png, among them qq_figure.png
 * and banner.png, which it draws itself) and the update apk (/CarterCoin.apk, a small generated body).
 *
 * Paying happens outside the app (a transfer), so the server never approves an order by itself: orders
 * stay pending (未审 / 待审, agent status "0") until a test calls one of these Java-only hooks:
 *   boolean approveCashIn(String recordId)   cash-in 未审 → 已审, adds a CNY log entry of qty
 *   boolean approveCtcBuy(String recordId)   CTC buy 未审 → 已审, adds a CTC log entry of qty
 *   boolean approveUpgrade(String recordId)  upgrade 待审 → 已审, sets the member's type
 *   boolean approveCashOut(String recordId)  withdrawal 未审 → 已审 (the CNY left the wallet when asked)
 *   boolean approveAgent(String memberId)    member's latest agent record: "0" → "2" (reviewed, to pay),
 *                                            or paid "3" → "1" (agent)
 *   void setVersion(int code, String remark) the newest app version app_getversion answers
 * Paid approvals (CTC buy, upgrade, agent) give the payer's introducers 10% / 5% / 2% of totalpay in CNY.
 */
package com.telnovia.cartercoin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * 应用 API 服务器的替身
 */
public class ApiServer {

    /** 服务器自己的设置 */
    static final String DEFAULT_ADDRESS = "http://127.0.0.1:18085";
    static final String RATE = "2.50";                   // 卡特币今日价格（元/CTC）
    static final int TURN = 3600;                        // 表盘转一圈的秒数（totlatimes）
    static final double MINE_RATE = 0.0001;              // 每 M 算力每秒挖到的 CTC
    static final double[] REWARD = {0.10, 0.05, 0.02};   // 三级推荐奖励比例
    static final int PAGE = 10;                          // 流水每页条数
    static final String[] TYPE_NAMES = {"普通会员", "小队长", "中队长", "大队长"};

    /** 会员 */
    static class Member {
        String id, mobile, password, payPassword, nickname, pic, type = "0", introducer, openid = "", joindate;
        double mined;      // 累计挖到的 CTC
        long mineStart;    // 本次挖矿开始时间（毫秒），0 表示未在挖矿
    }

    private final String base;
    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();  // 充值、购买、升级、提现
    private final List<Map<String, String>> agents = new ArrayList<Map<String, String>>();  // 代理申请
    private final List<Map<String, String>> log = new ArrayList<Map<String, String>>();     // CNY / CTC 流水
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int seq = 1;
    private int versionCode = 1;
    private String versionRemark = "当前为最新版本";

    private ApiServer(String address) throws IOException {
        base = address.replaceAll("/+$", "");
        int port = URI.create(base).getPort();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port < 0 ? 80 : port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        files.put("qq_figure.png", png(100, 100, 0x3A8EE6));
        files.put("banner.png", png(720, 240, 0xF08C2E));
    }

    /** 在该地址的端口（仅回环）上启动 */
    public static ApiServer start(String address) {
        try {
            ApiServer s = new ApiServer(address);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on " + address, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        String address = args.length > 0 ? args[0] : DEFAULT_ADDRESS;
        start(address);
        System.out.println("ApiServer listening on " + address + " (loopback only)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- 测试钩子（只供 Java 调用）

    public synchronized boolean approveCashIn(String recordId) {
        Map<String, String> o = approve("cashin", recordId);
        if (o != null) addLog(members.get(o.get("member")), "CNY", num(o.get("qty")), "现金充值", "");
        return o != null;
    }

    public synchronized boolean approveCtcBuy(String recordId) {
        Map<String, String> o = approve("ctcbuy", recordId);
        if (o != null) {
            Member m = members.get(o.get("member"));
            addLog(m, "CTC", num(o.get("qty")), "购买卡特币", "");
            reward(m, num(o.get("totalpay")));
        }
        return o != null;
    }

    public synchronized boolean approveUpgrade(String recordId) {
        Map<String, String> o = approve("upgrade", recordId);
        if (o != null) {
            Member m = members.get(o.get("member"));
            m.type = o.get("type");
            reward(m, num(o.get("totalpay")));
        }
        return o != null;
    }

    public synchronized boolean approveCashOut(String recordId) {
        return approve("cashout", recordId) != null;
    }

    public synchronized boolean approveAgent(String memberId) {
        List<Map<String, String>> mine = agentsOf(memberId);
        if (mine.isEmpty()) return false;
        Map<String, String> a = mine.get(mine.size() - 1);
        if (a.get("status").equals("0")) {
            a.put("status", "2");
            a.put("statusname", "审核通过，请付款");
        } else if (a.get("status").equals("3")) {
            a.put("status", "1");
            a.put("statusname", "已成为代理");
            reward(members.get(memberId), num(a.get("totalpay")));
        } else {
            return false;
        }
        return true;
    }

    public synchronized void setVersion(int code, String remark) {
        versionCode = code;
        versionRemark = remark;
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/Api/")) {
                JSONObject answer;
                try {
                    answer = api(path.substring(5), form(ex.getRequestBody()));
                } catch (RuntimeException e) {
                    answer = fail("参数错误");
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/CarterCoin.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("/upload/") && files.containsKey(path.substring(8))) {
                send(ex, 200, "image/png", files.get(path.substring(8)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** 表单参数（UTF-8）；"upfile:" 开头的键带 Base64 图片，存下后值换成图片地址 */
    private Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            String k = URLDecoder.decode(pair.substring(0, i), "UTF-8");
            String v = URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            if (k.startsWith("upfile:")) {
                k = k.substring(7);
                if (!v.isEmpty()) {
                    String name = "pic" + (files.size() + 1) + ".png";
                    files.put(name, Base64.getMimeDecoder().decode(v));
                    v = base + "/upload/" + name;
                }
            }
            p.put(k, v);
        }
        return p;
    }

    // ---------------------------------------------------------------- 接口

    private JSONObject api(String code, Map<String, String> p) {
        String mobile = str(p.get("mobile"));
        switch (code) {   // 不需要登录会员的接口
            case "sms_member_code": {
                if (!mobile.matches("\\d{11}")) return fail("请填入正确的手机号");
                // No text message is sent from this stub: the six-digit code comes back in the
                // answer's data row and is kept only in smsCodes under the mobile.
                // member_modify_password_byname later compares against it, and a second request
                // for the same number replaces the earlier code.
                String sms = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, sms);
                return ok("验证码已发送", row("code", sms));
            }
            case "member_getinfo": {
                Member who = "0".equals(p.get("id")) ? byMobile(mobile) : members.get(p.get("id"));
                return who == null ? fail("用户不存在") : ok("成功", info(who));
            }
            case "member_register":
                return register(p, mobile);
            case "member_login": {
                Member who = byMobile(p.get("name"));
                if (who == null || !who.password.equals(p.get("password"))) return fail("手机号或密码错误");
                return ok("登录成功", info(who));
            }
            case "member_login_third": {
                Member who = byOpenid(str(p.get("code")));
                return who == null ? fail("请先绑定手机号") : ok("登录成功", info(who));
            }
            case "member_modify_password_byname": {
                Member who = byMobile(p.get("name"));
                if (who == null) return fail("该手机号未注册");
                if (!str(p.get("code")).equals(smsCodes.get(who.mobile))) return fail("验证码错误");
                if (str(p.get("password")).isEmpty()) return fail("请输入密码");
                who.password = p.get("password");
                return ok("修改密码成功");
            }
            case "member_mine_end": {   // 退出登录也调用它，未在挖矿时同样成功
                Member who = members.get(p.get("id"));
                if (who != null && who.mineStart != 0) endMining(who);
                return ok("已停止挖矿");
            }
            case "member_rate":
                return ok("成功", row("rate", RATE));
            case "ad_banner":
                return ok("成功", row("pic", base + "/upload/banner.png"));
            case "app_getversion":
                return ok("成功", row("version", String.valueOf(versionCode), "remark", versionRemark));
            case "member_mine_ranking":
            case "member_share_ranking":
                return ranking(code.equals("member_mine_ranking"));
            case "member_cash_in_delete":
                return deleteOrder("cashin", p.get("id"));
            case "member_ctc_buy_delete":
                return deleteOrder("ctcbuy", p.get("id"));
            case "member_upgrade_delete":
                return deleteOrder("upgrade", p.get("id"));
        }
        Member m = members.get(p.get("id"));
        if (m == null) return fail(code.startsWith("mem") ? "用户不存在" : "未知接口");
        String pay = str(p.get("payaccount")), payMode = "1".equals(p.get("paymode")) ? "微信" : "支付宝";
        switch (code) {   // 登录会员的接口，id 为会员 ID
            case "member_modify_password":
                if (!m.password.equals(p.get("oldpassword"))) return fail("旧密码错误");
                if (str(p.get("newpassword")).isEmpty()) return fail("请填写新密码");
                m.password = p.get("newpassword");
                return ok("修改成功");
            case "member_modify_passwordpay":
                if (!m.payPassword.equals(p.get("oldpassword"))) return fail("旧支付密码错误");
                if (str(p.get("newpassword")).isEmpty()) return fail("请填写新密码");
                m.payPassword = p.get("newpassword");
                return ok("修改成功");
            case "member_update_info":
                if (!str(p.get("nickname")).isEmpty()) m.nickname = p.get("nickname");
                if (!str(p.get("pic")).isEmpty()) m.pic = p.get("pic");
                return ok("修改成功", info(m));
            case "member_mine_start":
                if (m.mineStart == 0) m.mineStart = System.currentTimeMillis();
                return ok("开始挖矿");
            case "member_mine_info": {
                long t = minedSeconds(m);
                double total = 0;
                for (Member x : members.values()) if (x.mineStart != 0) total += power(x);
                return ok("成功", row("totlatimes", String.valueOf(TURN), "times", String.valueOf(t),
                        "bonus", ctc(t * power(m) * MINE_RATE), "power", String.valueOf(power(m)),
                        "powertotal", String.valueOf((int) total), "bonustotal", ctc(m.mined)));
            }
            case "member_wallet_total":
                return ok("成功", row("money", cny(balance(m, "CNY")), "ctc", ctc(balance(m, "CTC"))));
            case "member_wallet_cash_log":
            case "member_wallet_ctc_log": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (int i = log.size() - 1; i >= 0; i--) {   // 新的在前
                    Map<String, String> e = log.get(i);
                    if (e.get("member").equals(m.id) && e.get("wallet").equals(code.contains("cash") ? "CNY" : "CTC"))
                        rows.add(row("money", e.get("money"), "createdate", e.get("createdate"), "remark", e.get("remark")));
                }
                int from = (Integer.parseInt(str(p.get("page")).isEmpty() ? "1" : p.get("page")) - 1) * PAGE;
                return ok("成功", from >= rows.size() ? Collections.<JSONObject>emptyList()
                        : rows.subList(Math.max(0, from), Math.min(rows.size(), from + PAGE)));
            }
            case "member_cash_in": {
                double qty = num(p.get("qty"));
                if (qty <= 0 || pay.isEmpty()) return fail("请输入充值金额和付款账号");
                addOrder("cashin", m, "qty", cny(qty), "paymode", payMode, "payaccount", pay);
                return ok("提交成功，请付款");
            }
            case "member_ctc_buy": {
                BigDecimal total = new BigDecimal(str(p.get("totalpay")));
                if (total.signum() <= 0 || pay.isEmpty()) return fail("请输入购买金额和付款账号");
                String qty = total.divide(new BigDecimal(RATE), 3, RoundingMode.HALF_UP).toPlainString();
                addOrder("ctcbuy", m, "totalpay", cny(total.doubleValue()), "qty", qty, "paymode", payMode, "payaccount", pay);
                return ok("提交成功，请付款");
            }
            case "member_upgrade": {
                String type = str(p.get("type"));
                if (level(type) == 0 || level(type) <= level(m.type)) return fail("只能升级到更高的会员级别");
                addOrder("upgrade", m, "type", type, "oldtype", TYPE_NAMES[level(m.type)], "newtype", TYPE_NAMES[level(type)],
                        "totalpay", str(p.get("totalpay")), "paymode", payMode, "payaccount", pay);
                return ok("提交成功，请付款");
            }
            case "member_cash_in_list":
                return listOrders("cashin", m);
            case "member_ctc_buy_log":
                return listOrders("ctcbuy", m);
            case "member_upgrade_list":
                return listOrders("upgrade", m);
            case "member_cash_out": {
                double qty = num(p.get("qty"));
                if (!m.payPassword.equals(p.get("passwordpay"))) return fail("支付密码错误");
                if (qty <= 0 || pay.isEmpty()) return fail("请输入提现金额和收款账号");
                if (qty > balance(m, "CNY") + 1e-9) return fail("余额不足");
                addLog(m, "CNY", -qty, "提现", "");
                addOrder("cashout", m, "qty", cny(qty), "payaccount", pay);
                return ok("提现申请已提交，等待审核");
            }
            case "member_ctc_transfer": {
                double qty = num(p.get("qty"));
                Member to = byMobile(mobile);
                if (!m.payPassword.equals(p.get("passwordpay"))) return fail("支付密码错误");
                if (to == null) return fail("该手机号不是会员");
                if (qty <= 0 || qty > balance(m, "CTC") + 1e-9) return fail("可转卡特币不足");
                addLog(m, "CTC", -qty, "转出给 " + to.mobile, "");
                addLog(to, "CTC", qty, m.mobile + " 转入", "");
                return ok("转出成功");
            }
            case "memmber_agent_add": {
                String type = "10".equals(p.get("agenttype")) ? "副主任" : "20".equals(p.get("agenttype")) ? "主任" : "";
                List<Map<String, String>> mine = agentsOf(m.id);
                boolean raise = mine.size() == 1 && mine.get(0).get("status").equals("1")
                        && mine.get(0).get("agenttype").equals("副主任") && type.equals("主任");
                if (type.isEmpty() || str(p.get("name")).isEmpty()) return fail("申请信息不完整");
                if (!mine.isEmpty() && !raise) return fail("您已提交过代理申请");
                Map<String, String> a = map("member", m.id, "status", "0", "statusname", "审核中", "name", p.get("name"),
                        "sex", p.get("sex"), "birthday", p.get("birthday"), "mobile", mobile,
                        "idnumber", p.get("idnumber"), "agenttype", type, "createdate", now());
                agents.add(a);
                return ok("申请已提交，等待审核");
            }
            case "memmber_agent_info": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (Map<String, String> a : agentsOf(m.id)) rows.add(JSONObject.fromObject(a));
                return ok(rows.isEmpty() ? "未申请" : "成功", rows);
            }
            case "memmber_agent_pay": {
                List<Map<String, String>> mine = agentsOf(m.id);
                Map<String, String> a = mine.isEmpty() ? null : mine.get(mine.size() - 1);
                if (a == null || !a.get("status").matches("[23]")) return fail("没有待付款的代理申请");
                if (pay.isEmpty()) return fail("请输入支付账号");
                a.putAll(map("status", "3", "statusname", "已付款，等待确认", "totalpay", p.get("totalpay"),
                        "paymode", payMode, "payaccount", pay));
                return ok("提交成功，请付款");
            }
            case "member_income_info": {
                List<Member> l1 = below(Collections.singletonList(m)), l2 = below(l1), l3 = below(l2);
                double bonus = 0;
                for (Map<String, String> e : log)
                    if (e.get("member").equals(m.id) && !e.get("from").isEmpty()) bonus += num(e.get("money"));
                return ok("成功", row("Share", String.valueOf(l1.size()), "BonusTotalReal", cny(bonus),
                        "TotalNetPoint", String.valueOf(l1.size() + l2.size() + l3.size()),
                        "TotalNetPoint1", String.valueOf(l1.size()), "TotalNetPoint2", String.valueOf(l2.size()),
                        "TotalNetPoint3", String.valueOf(l3.size()), "power", String.valueOf(power(m))));
            }
            case "member_downline_list": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                List<Member> level = Collections.singletonList(m);
                for (int lv = 1; lv <= REWARD.length; lv++) {
                    level = below(level);
                    for (Member d : level) {
                        double bonus = 0;
                        for (Map<String, String> e : log)
                            if (e.get("member").equals(m.id) && e.get("from").equals(d.id)) bonus += num(e.get("money"));
                        rows.add(row("id", d.id, "pic", d.pic, "name", d.nickname, "joindate", d.joindate,
                                "level", String.valueOf(lv), "Bonus", cny(bonus)));
                    }
                }
                return ok("成功", rows);
            }
        }
        return fail("未知接口");
    }

    /** 注册；code 为第三方（QQ）openid，手机号注册时为空。QQ 绑定已注册的手机号时密码须相符 */
    private JSONObject register(Map<String, String> p, String mobile) {
        String openid = str(p.get("code")), intro = str(p.get("introducerid")), password = str(p.get("password"));
        if (mobile.isEmpty() || password.isEmpty()) return fail("请填写手机号和密码");
        if (!openid.isEmpty() && byOpenid(openid) != null) return fail("该账号已绑定手机号");
        Member old = byMobile(mobile);
        if (old != null) {
            if (openid.isEmpty() || !old.password.equals(password)) return fail("该手机号已注册");
            old.openid = openid;
            return ok("绑定成功", info(old));
        }
        if (!intro.isEmpty() && !members.containsKey(intro)) return fail("推荐人不存在");
        Member m = new Member();
        m.id = String.valueOf(members.size() + 1);
        m.mobile = mobile;
        m.password = password;
        m.payPassword = str(p.get("passwordpay"));
        m.nickname = str(p.get("nickname"));
        m.pic = str(p.get("pic"));
        m.introducer = intro;
        m.openid = openid;
        m.joindate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        members.put(m.id, m);
        return ok("注册成功", info(m));
    }

    private JSONObject info(Member m) {
        Member intro = members.get(m.introducer);
        return row("ID", m.id, "mobile", m.mobile, "nickname", m.nickname, "pic", m.pic, "type", m.type,
                "introducerid", m.introducer, "introducermobile", intro == null ? "" : intro.mobile, "joindate", m.joindate);
    }

    private JSONObject ranking(boolean byMined) {
        final Map<Member, Double> score = new HashMap<Member, Double>();
        for (Member m : members.values())
            score.put(m, byMined ? m.mined : below(Collections.singletonList(m)).size());
        List<Member> sorted = new ArrayList<Member>(members.values());
        Collections.sort(sorted, new Comparator<Member>() {
            @Override
            public int compare(Member a, Member b) {
                return Double.compare(score.get(b), score.get(a));
            }
        });
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Member m : sorted)
            rows.add(row("id", m.id, "name", m.nickname, "pic", m.pic, byMined ? "bonustotal" : "count",
                    byMined ? ctc(m.mined) : String.valueOf(score.get(m).intValue())));
        return ok("成功", rows);
    }

    // ---------------------------------------------------------------- 挖矿、流水、订单

    /** 本次挖矿已进行的秒数；挖矿中至少为 1（0 表示未在挖矿） */
    private static long minedSeconds(Member m) {
        return m.mineStart == 0 ? 0 : Math.max(1, (System.currentTimeMillis() - m.mineStart) / 1000);
    }

    /** 算力（M）：随会员级别和直推人数增加 */
    private int power(Member m) {
        return 10 * (1 + level(m.type)) + 2 * below(Collections.singletonList(m)).size();
    }

    private void endMining(Member m) {
        double bonus = minedSeconds(m) * power(m) * MINE_RATE;
        m.mineStart = 0;
        m.mined += bonus;
        addLog(m, "CTC", bonus, "挖矿收益", "");
    }

    /** 推荐奖励：付款会员的三级推荐人按比例得到人民币 */
    private void reward(Member payer, double amount) {
        Member up = members.get(payer.introducer);
        for (int lv = 0; lv < REWARD.length && up != null && amount > 0; lv++, up = members.get(up.introducer))
            addLog(up, "CNY", amount * REWARD[lv], (lv + 1) + "级推荐奖励", payer.id);
    }

    private void addLog(Member m, String wallet, double money, String remark, String from) {
        log.add(map("member", m.id, "wallet", wallet, "money", wallet.equals("CNY") ? cny(money) : ctc(money),
                "createdate", now(), "remark", remark, "from", from));
    }

    private double balance(Member m, String wallet) {
        double sum = 0;
        for (Map<String, String> e : log)
            if (e.get("member").equals(m.id) && e.get("wallet").equals(wallet)) sum += num(e.get("money"));
        return sum;
    }

    private static String pending(String kind) {
        return kind.equals("upgrade") ? "待审" : "未审";
    }

    private void addOrder(String kind, Member m, String... kv) {
        Map<String, String> o = map("id", String.valueOf(seq++), "kind", kind, "member", m.id,
                "createdate", now(), "status", pending(kind));
        o.putAll(map(kv));
        orders.add(o);
    }

    private Map<String, String> order(String kind, String id) {
        for (Map<String, String> o : orders) if (o.get("kind").equals(kind) && o.get("id").equals(id)) return o;
        return null;
    }

    private Map<String, String> approve(String kind, String recordId) {
        Map<String, String> o = order(kind, recordId);
        if (o == null || !o.get("status").equals(pending(kind))) return null;
        o.put("status", "已审");
        return o;
    }

    private JSONObject deleteOrder(String kind, String id) {
        Map<String, String> o = order(kind, id);
        if (o == null || !o.get("status").equals(pending(kind))) return fail("只能删除未审核的记录");
        orders.remove(o);
        return ok("删除成功");
    }

    private JSONObject listOrders(String kind, Member m) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = orders.size() - 1; i >= 0; i--)   // 新的在前
            if (orders.get(i).get("kind").equals(kind) && orders.get(i).get("member").equals(m.id))
                rows.add(JSONObject.fromObject(orders.get(i)));
        return ok("成功", rows);
    }

    private List<Map<String, String>> agentsOf(String memberId) {
        List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : agents) if (a.get("member").equals(memberId)) mine.add(a);
        return mine;
    }

    /** 推荐人在 ups 中的会员（下一级下线） */
    private List<Member> below(List<Member> ups) {
        List<Member> found = new ArrayList<Member>();
        for (Member x : members.values())
            for (Member up : ups) if (up.id.equals(x.introducer)) found.add(x);
        return found;
    }

    private Member byMobile(String mobile) {
        for (Member m : members.values()) if (m.mobile.equals(mobile)) return m;
        return null;
    }

    private Member byOpenid(String openid) {
        for (Member m : members.values()) if (!openid.isEmpty() && m.openid.equals(openid)) return m;
        return null;
    }

    // ---------------------------------------------------------------- 小工具

    private static int level(String type) {
        return "10".equals(type) ? 1 : "20".equals(type) ? 2 : "30".equals(type) ? 3 : 0;
    }

    private static String str(String s) {
        return s == null ? "" : s.trim();
    }

    private static double num(String s) {
        return str(s).isEmpty() ? 0 : Double.parseDouble(s.trim());
    }

    private static String cny(double v) {
        return String.format("%.2f", v);
    }

    private static String ctc(double v) {
        return String.format("%.3f", v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    private static JSONObject row(String... kv) {
        return JSONObject.fromObject(map(kv));
    }

    private static JSONObject ok(String msg, JSONObject row) {
        return ok(msg, Collections.singletonList(row));
    }

    private static JSONObject ok(String msg) {
        return ok(msg, Collections.<JSONObject>emptyList());
    }

    private static JSONObject ok(String msg, List<JSONObject> rows) {
        return answer("success", msg, rows);
    }

    private static JSONObject fail(String msg) {
        return answer("fail", msg, Collections.<JSONObject>emptyList());
    }

    private static JSONObject answer(String status, String msg, List<JSONObject> rows) {
        JSONObject a = new JSONObject();
        a.put("status", status);
        a.put("msg", msg);
        a.put("data", JSONArray.fromObject(rows));
        return a;
    }

    /** 一块纯色 PNG 图片 */
    private static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** 更新包：一段小的生成内容，足以让下载进度走完 */
    private byte[] apk() {
        byte[] tag = ("CarterCoin " + versionCode + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[32 * 1024];
        for (int i = 0; i < body.length; i++) body[i] = tag[i % tag.length];
        return body;
    }
}
