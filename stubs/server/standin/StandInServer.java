// Stand-in for the game's account, order and customer-service server and for the report server (outside
// servers that can't be had here). It answers every host name of stubs/hosts on this machine over HTTPS only,
// on 127.0.0.1:443 (key store: -Djavax.net.ssl.trustStore, made by the build). Its state
// lives in memory and every answer is worked out from the request: accounts and passwords, the tokens it
// issued, bound phones, the codes it "sent" (logged and kept in sentCodes), real-name checks, orders and the
// reports it received. As a billing stand-in it answers every order unpaid; only code among the tests marks
// one paid (paidOrders).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer implements AutoCloseable {
    public static final String GAME_ID = "1001";
    public static final String REPORT_APP_KEY = "jd-report-demo-key";

    public static class Account {
        public final String name;
        public final String userId;
        public String password;
        public String phone = "";
        public boolean certified;
        public boolean loggedInBefore;

        public Account(String name, String password, String userId) {
            this.name = name;
            this.password = password;
            this.userId = userId;
        }
    }

    public static class Order {
        public final String orderNo;
        public final String username;
        public final Map<String, String> fields;

        Order(String orderNo, String username, Map<String, String> fields) {
            this.orderNo = orderNo;
            this.username = username;
            this.fields = fields;
        }
    }

    /** Service contact and download address that game/setting hands out. */
    public volatile String kf = "800012345";
    public volatile String download = "https://api.sdk-server.example/download/game.apk";
    /** Whether the game asks its players for the real-name check. */
    public volatile boolean realNameRequired = true;
    /** While above 0, the report server answers this many reports "fail" (a busy report server). */
    public final AtomicInteger failNextReports = new AtomicInteger();

    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> roleReports = new CopyOnWriteArrayList<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final HttpsServer https;

    public StandInServer() throws Exception {
        String ksPath = System.getProperty("javax.net.ssl.trustStore");
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksPath)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", this::handle);
        https.start();
    }

    @Override
    public void close() {
        https.stop(0);
    }

    /** Creates an account as user/register does. */
    public Account addAccount(String name, String password) {
        Account account = new Account(name, password, String.valueOf(ids.incrementAndGet()));
        accounts.put(name, account);
        return account;
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        requests.add(host + " " + ex.getRequestURI());
        String body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.endsWith("/jdtrack.php")) {
                body = track(q).toString();
            } else if (path.equals("/custom/question_list.php")) {
                body = questions().toString();
            } else if (path.startsWith("/custom/") || path.startsWith("/pay/")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><h1>" + path + "</h1></body></html>";
            } else {
                body = route(q.getOrDefault("r", ""), q).toString();
            }
        } catch (Exception e) {
            body = "{\"code\":0,\"message\":" + JSONObject.quote("bad request: " + e) + ",\"result\":{}}";
        }
        System.out.println("stand-in: " + host + " " + path + " " + q.get("r") + " -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject route(String r, Map<String, String> q) throws Exception {
        Account byToken = accountOf(q.get("access_token"));
        switch (r) {
            case "game/setting":
                return setting(q);
            case "user/register":
                return register(q);
            case "auth/authorize":
                return authorize(q);
            case "user/callphonenumbyusername": {
                Account a = accounts.get(q.getOrDefault("username", ""));
                return a == null ? answer(0, "用户不存在", new JSONObject())
                        : answer(1, "ok", new JSONObject().put("phone", a.phone));
            }
            case "user/show":
                return byToken == null ? answer(0, "登录已失效，请重新登录", new JSONObject())
                        : answer(1, "ok", new JSONObject().put("name", byToken.name).put("user_id", byToken.userId));
            case "user/forgetsPhone":
                return sendCode(q);
            case "user/forgets":
                return resetPassword(q);
            case "user/binding":
                return bind(byToken, q.get("value"));
            case "user/quickRegister": {
                Account a = accounts.get(q.getOrDefault("username", ""));
                if (a == null || a != byToken || !a.password.equals(q.get("password"))) {
                    return answer(0, "账号信息有误", new JSONObject().put("binding_username", ""));
                }
                return bind(a, q.get("phone"));
            }
            case "user/unbind":
                return unbind(byToken, q.get("resetkey"));
            case "user/changePassword":
                if (byToken == null) {
                    return answer(0, "登录已失效，请重新登录", new JSONObject());
                }
                if (!byToken.password.equals(q.get("old_password"))) {
                    return answer(0, "旧密码错误", new JSONObject());
                }
                byToken.password = q.get("new_password");
                return answer(1, "修改成功", new JSONObject());
            case "user/realcertification":
                if (byToken == null) {
                    return answer(0, "登录已失效，请重新登录", new JSONObject());
                }
                if (q.getOrDefault("realname", "").isEmpty() || !validIdNumber(q.getOrDefault("idnumber", ""))) {
                    return answer(0, "姓名或身份证号码有误", new JSONObject());
                }
                byToken.certified = true;
                return answer(1, "认证成功", new JSONObject());
            case "order/orderCreate":
                return createOrder(byToken, q);
            case "order/check": {
                Order order = orders.get(q.getOrDefault("order_no", ""));
                if (byToken == null || order == null || !order.username.equals(byToken.name)) {
                    return answer(0, "订单不存在", new JSONObject());
                }
                boolean paid = paidOrders.contains(order.orderNo);
                return answer(paid ? 1 : 0, paid ? "支付成功" : "订单未支付",
                        new JSONObject().put("order_no", order.orderNo).put("amount", order.fields.get("Amount")));
            }
            case "report/createRole":
            case "report/login":
            case "report/upgrade":
            case "report/playerName":
                if (byToken == null || !GAME_ID.equals(q.get("game_id"))) {
                    return answer(0, "上报参数有误", new JSONObject());
                }
                Map<String, String> report = new LinkedHashMap<>(q);
                report.put("account", byToken.name);
                roleReports.add(report);
                return answer(1, "ok", new JSONObject());
            default:
                return answer(0, "unknown route " + r, new JSONObject());
        }
    }

    private JSONObject setting(Map<String, String> q) throws Exception {
        if (!GAME_ID.equals(q.get("game_id"))) {
            return answer(0, "游戏不存在", new JSONObject());
        }
        JSONArray names;
        synchronized (accounts) {
            names = new JSONArray(accounts.keySet());
        }
        return answer(1, "ok", new JSONObject().put("kf", kf).put("userlists", names)
                .put("game_package", new JSONObject().put("download", download)));
    }

    private JSONObject register(Map<String, String> q) throws Exception {
        String name = q.getOrDefault("username", "");
        String password = q.getOrDefault("password", "");
        if (!name.matches("[A-Za-z0-9]{6,15}") || !password.matches("[A-Za-z0-9]{6,30}")) {
            return answer(0, "账号或密码格式有误", new JSONObject());
        }
        synchronized (accounts) {
            if (accounts.containsKey(name)) {
                return answer(0, "该账号已被注册", new JSONObject());
            }
            addAccount(name, password);
        }
        return answer(1, "注册成功", new JSONObject().put("username", name));
    }

    private JSONObject authorize(Map<String, String> q) throws Exception {
        Account a = accounts.get(q.getOrDefault("username", ""));
        if (a == null || !a.password.equals(q.get("password"))) {
            return answer(0, "账号或密码错误", new JSONObject());
        }
        String token = hex(16);
        tokens.put(token, a.name);
        JSONObject result = new JSONObject().put("user_id", a.userId).put("username", a.name)
                .put("access_token", token).put("gameuserid", a.userId)
                .put("is_new", a.loggedInBefore ? 0 : 1).put("is_certificate", a.certified || !realNameRequired ? 1 : 0);
        a.loggedInBefore = true;
        return answer(1, "登录成功", result);
    }

    private JSONObject sendCode(Map<String, String> q) throws Exception {
        Account a = accounts.get(q.getOrDefault("username", ""));
        String phone = q.getOrDefault("phone", "");
        if (a == null || phone.isEmpty() || !phone.equals(a.phone)) {
            return answer(0, "该手机号未绑定此账号", new JSONObject());
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        sentCodes.put(phone, code);
        System.out.println("stand-in: SMS to " + phone + ": code " + code);
        return answer(1, "验证码已发送", new JSONObject());
    }

    private JSONObject resetPassword(Map<String, String> q) throws Exception {
        Account a = accounts.get(q.getOrDefault("username", ""));
        String phone = q.getOrDefault("phone", "");
        if (a == null || !phone.equals(a.phone) || !q.getOrDefault("value", "").equals(sentCodes.get(phone))) {
            return answer(0, "验证码错误", new JSONObject());
        }
        sentCodes.remove(phone);
        // The new password is 8 hex characters, because hex(4) writes two per random byte, and it
        // is only printed on the next line as a pretend text message, so that log line is the only
        // place a run can learn it.
        a.password = hex(4);
        System.out.println("stand-in: SMS to " + phone + ": account " + a.name + " password " + a.password);
        return answer(1, "密码已重置", new JSONObject());
    }

    private JSONObject bind(Account a, String phone) throws Exception {
        if (a == null) {
            return answer(0, "登录已失效，请重新登录", new JSONObject().put("binding_username", ""));
        }
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return answer(0, "手机号格式有误", new JSONObject().put("binding_username", ""));
        }
        synchronized (accounts) {
            for (Account other : accounts.values()) {
                if (other != a && phone.equals(other.phone)) {
                    return answer(0, "该手机号已绑定其他账号", new JSONObject().put("binding_username", other.name));
                }
            }
            a.phone = phone;
        }
        return answer(1, "绑定成功", new JSONObject());
    }

    private JSONObject unbind(Account a, String code) throws Exception {
        if (a == null || a.phone.isEmpty()) {
            return answer(0, "没有已绑定的手机号", new JSONObject());
        }
        if (code == null || !code.equals(sentCodes.get(a.phone))) {
            return answer(0, "验证码错误", new JSONObject());
        }
        sentCodes.remove(a.phone);
        a.phone = "";
        return answer(1, "解绑成功", new JSONObject());
    }

    private JSONObject createOrder(Account a, Map<String, String> q) throws Exception {
        if (a == null) {
            return answer(0, "登录已失效，请重新登录", new JSONObject());
        }
        double amount;
        try {
            amount = Double.parseDouble(q.getOrDefault("Amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return answer(0, "订单金额有误", new JSONObject());
        }
        String orderNo = "JD" + ids.incrementAndGet();
        orders.put(orderNo, new Order(orderNo, a.name, new LinkedHashMap<>(q)));
        return answer(1, "下单成功", new JSONObject().put("order_no", orderNo)
                .put("session", "https://api.sdk-server.example/pay/session?order_no=" + orderNo));
    }

    private JSONObject track(Map<String, String> q) throws Exception {
        JSONObject report = new JSONObject(q.getOrDefault("params", "{}"));
        if (!REPORT_APP_KEY.equals(report.optString("app_key")) || report.optString("what").isEmpty()) {
            return new JSONObject().put("code", 0).put("message", "app_key error");
        }
        if (failNextReports.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return new JSONObject().put("code", 0).put("message", "fail");
        }
        reports.add(report);
        return new JSONObject().put("code", 1).put("message", "success");
    }

    private JSONObject questions() throws Exception {
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("question", "忘记密码怎么办？").put("answer", "在登录窗口点击忘记密码，用绑定的手机找回。"));
        list.put(new JSONObject().put("question", "充值未到账怎么办？").put("answer", "请稍候片刻，或联系在线客服提供订单号。"));
        list.put(new JSONObject().put("question", "如何绑定手机？").put("answer", "在用户中心点击绑定手机，输入手机号即可。"));
        return new JSONObject().put("question_list", list);
    }

    /** An 18-character resident id number whose last character is the ISO 7064 check of the first 17. */
    static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private Account accountOf(String token) {
        String name = token == null ? null : tokens.get(token);
        return name == null ? null : accounts.get(name);
    }

    private static JSONObject answer(int code, String message, JSONObject result) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("result", result);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
