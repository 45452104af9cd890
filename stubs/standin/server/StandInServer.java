// Local stand-in for the SDK's account and order server (domain list, route probe, app config,
// email sign-in and codes, platform and guest accounts, orders, payment checks, FAQ), for runs and
// tests on this machine; it is not that service. Accounts and orders live in memory. Every payment
// is unpaid unless markPaid is called. It also takes the analytics stand-in's event posts at
// POST /td. Email codes and events are printed to standard output.
// Start: java -cp target/classes standin.server.StandInServer [port]   (default 18090)
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * The stand-in server. Answers are HTTP 200 with {"code", "msg", "data"}; code 0 is success and
 * any other code is the failure the SDK's callers check (e.g. 1002 wrong password, 1007 unknown
 * email, 1008 email in use, 1009 wrong email code, 1011 account bound elsewhere, 1016 unknown
 * order, 1018 cancellation under review).
 */
public class StandInServer {

    /** The same values as src/main/res/values/settings.xml. */
    public static final int DEFAULT_PORT = 18090;
    static final String APP_ID = "10001";
    static final String APP_KEY = "local-app-key";

    private static final int EMAIL = 2;

    private final HttpServer server;
    private final Random random = new Random();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> emailUids = new HashMap<>();
    private final Map<String, String> platformUids = new HashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> roles = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final List<String> events = new ArrayList<>();
    private final Map<String, Object> configChanges = new LinkedHashMap<>();
    private double refundDue;
    private int nextUid = 100001;
    private int nextOrder = 1;

    private static class Account {
        String uid;
        String name;
        String token;
        String email;
        String password;
        long createTime = System.currentTimeMillis() / 1000;
        long cancelTime;
        /** account type -> login name, in bind order */
        final Map<Integer, String> links = new LinkedHashMap<>();
    }

    /** A failure answer: its code and message reach the SDK's onFailed. */
    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stand-in server listening on http://localhost:" + port);
    }

    /** Starts a server in this process; port 0 takes a free port. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The last code issued for this email, or null. */
    public synchronized String emailCode(String email) {
        return emailCodes.get(email);
    }

    /** Marks an order id or a purchase token as paid. */
    public synchronized void markPaid(String orderIdOrToken) {
        paid.add(orderIdOrToken);
    }

    /** Changes a field of the /user/init answer (e.g. protocolState, version, communityDiscord). */
    public synchronized void setConfig(String key, Object value) {
        configChanges.put(key, value);
    }

    /** The refund amount /order/refund reports as due. */
    public synchronized void setRefundDue(double money) {
        refundDue = money;
    }

    /** The analytics events posted to /td, in arrival order. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, p);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        int status = 200;
        try {
            Object data;
            synchronized (this) {
                data = route(path, p, body, ex);
            }
            answer.put("code", 0);
            answer.put("msg", "ok");
            if (data != null) {
                answer.put("data", data);
            }
            if ("/domains".equals(path)) {
                // The game servers' fallback IPs: loopback addresses, only handed back to the game.
                answer.put("gameServerIp", "127.0.0.2,127.0.0.3");
            }
        } catch (Failure f) {
            status = f.code == 404 ? 404 : 200;
            answer.put("code", f.code);
            answer.put("msg", f.getMessage());
        } catch (RuntimeException e) {
            answer.put("code", 2);
            answer.put("msg", "bad request: " + e);
        }
        byte[] out = json(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String path, Map<String, String> p, String body, HttpExchange ex) throws Failure {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (path) {
            case "/domains":
                Map<String, Object> urls = new LinkedHashMap<>();
                urls.put("apiUrl", base);
                urls.put("customerUrl", base);
                urls.put("gameStaticUrl", base + "/static");
                urls.put("gameServerUrl", base + "/game");
                return map("local", urls);
            case "/test/uid":
                return new LinkedHashMap<String, Object>();
            case "/td":
                events.add(body.replace('\n', ' '));
                System.out.println("td " + body.replace('\n', ' '));
                return null;
            default:
                break;
        }
        checkSign(p, ex.getRequestHeaders().getFirst("appId"));
        switch (path) {
            case "/user/init":
                return appConfig(base);
            case "/user/emailCode":
                return emailCode(p);
            case "/user/register":
                return register(p);
            case "/user/login":
                return login(p);
            case "/user/resetPassword":
                useCode(p.get("email"), p.get("code"));
                byEmail(p.get("email")).password = p.get("password");
                return null;
            case "/user/autoLogin":
                return user(account(p.get("uid"), p.get("token")), false);
            case "/user/platformLogin":
                return platformLogin(p);
            case "/user/platformBind":
                return platformBind(p);
            case "/user/upgrade":
                return upgrade(p);
            case "/user/detail":
                return detail(p.get("uid"));
            case "/user/ifcancel":
                return checkCancel(p);
            case "/user/cancel":
                return cancel(p);
            case "/user/role/upload":
                roles.put(p.get("uid") + "/" + p.get("roleID"), p);
                return null;
            case "/order/create":
                return createOrder(p);
            case "/order/details":
                Map<String, Object> details = new LinkedHashMap<>(order(p.get("orderID")));
                details.put("orderID", p.get("orderID"));
                return details;
            case "/order/products":
                return products();
            case "/order/refund":
                account(p.get("uid"), p.get("token"));
                Map<String, Object> refund = new LinkedHashMap<>();
                refund.put("money", refundDue);
                refund.put("msg", "");
                return refund;
            case "/order/complete/google":
                return checkState(p, 3);
            case "/order/complete/google/check":
                return checkState(p, 2);
            case "/ticket/v1/getPublicFaqConfig.api":
                return faq();
            default:
                throw new Failure(404, "no such path: " + path);
        }
    }

    /**
     * The SDK signs every request on its API host: md5 of the parameters sorted by name as
     * "k=v&k=v" (the sign itself left out) followed by the app key, in hex.
     */
    private static void checkSign(Map<String, String> p, String appId) throws Failure {
        if (!APP_ID.equals(appId)) {
            throw new Failure(1001, "unknown app " + appId);
        }
        if (!sign(p, APP_KEY).equalsIgnoreCase(p.get("sign"))) {
            throw new Failure(2, "bad sign");
        }
    }

    static String sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((sb + appKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The switches the SDK reads: login, email login, social (guest) login and payment on. */
    private Map<String, Object> appConfig(String base) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("loginMode", 1);
        c.put("loginState", 1);
        c.put("emailLoginState", 1);
        c.put("socialLoginState", 1);
        c.put("socialLoginTypes", "1,2,3,4");
        c.put("payState", 1);
        c.put("protocolState", 0);
        c.put("userProtocolUrl", "");
        c.put("privacyProtocolUrl", "");
        c.put("customerServiceBaseUrl", base + "/support");
        c.put("customerServiceJumpUrl", base + "/support");
        c.put("googleWebClientId", "local-web-client.apps.googleusercontent.com");
        c.put("googleStoreScore", 4.0);
        c.putAll(configChanges);
        return c;
    }

    /** validType 2 (sign-up, link email) needs an unused email, 1 and 0 (reset, delete) a known one. */
    private Object emailCode(Map<String, String> p) throws Failure {
        String email = required(p, "email");
        if ("2".equals(p.get("validType")) && emailUids.containsKey(email)) {
            throw new Failure(1008, "email already used");
        }
        if (!"2".equals(p.get("validType"))) {
            byEmail(email);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        emailCodes.put(email, code);
        System.out.println("email code for " + email + ": " + code);
        return null;
    }

    private void useCode(String email, String code) throws Failure {
        if (code == null || !code.equals(emailCodes.get(email))) {
            throw new Failure(1009, "wrong email code");
        }
        emailCodes.remove(email);
    }

    private Object register(Map<String, String> p) throws Failure {
        String email = required(p, "email");
        if (emailUids.containsKey(email)) {
            throw new Failure(1008, "email already used");
        }
        useCode(email, p.get("code"));
        Account a = newAccount();
        setEmail(a, email, p.get("password"));
        return user(a, true);
    }

    private Object login(Map<String, String> p) throws Failure {
        Account a = byEmail(p.get("email"));
        if (!a.password.equals(p.get("password"))) {
            throw new Failure(1002, "wrong password");
        }
        a.token = UUID.randomUUID().toString();
        return user(a, false);
    }

    private Object platformLogin(Map<String, String> p) throws Failure {
        String key = p.get("accountType") + ":" + required(p, "accountID");
        Account a = accounts.get(platformUids.get(key));
        boolean created = a == null;
        if (created) {
            a = newAccount();
            platformUids.put(key, a.uid);
            a.links.put(Integer.parseInt(p.get("accountType")), loginName(p));
        }
        a.token = UUID.randomUUID().toString();
        return user(a, created);
    }

    private Object platformBind(Map<String, String> p) throws Failure {
        Account a = account(p.get("uid"), p.get("token"));
        String key = p.get("accountType") + ":" + required(p, "accountID");
        String owner = platformUids.get(key);
        if (owner != null && !owner.equals(a.uid)) {
            throw new Failure(1011, "account already bound");
        }
        platformUids.put(key, a.uid);
        a.links.put(Integer.parseInt(p.get("accountType")), loginName(p));
        return user(a, false);
    }

    private Object upgrade(Map<String, String> p) throws Failure {
        Account a = account(p.get("uid"), p.get("token"));
        String email = required(p, "email");
        if (emailUids.containsKey(email)) {
            throw new Failure(1008, "email already used");
        }
        useCode(email, p.get("code"));
        setEmail(a, email, p.get("password"));
        return user(a, false);
    }

    private List<Object> detail(String uid) {
        List<Object> list = new ArrayList<>();
        Account a = accounts.get(uid);
        if (a != null) {
            for (Map.Entry<Integer, String> link : a.links.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", link.getValue());
                item.put("accountType", link.getKey());
                item.put("newAccount", 0);
                list.add(item);
            }
        }
        return list;
    }

    private Object checkCancel(Map<String, String> p) throws Failure {
        Account a = accounts.get(p.get("uid"));
        if (a == null || !a.name.equals(p.get("username"))) {
            throw new Failure(1, "unknown account");
        }
        if (a.cancelTime > 0) {
            throw new Failure(1018, "cancellation under review");
        }
        return times(a);
    }

    private Object cancel(Map<String, String> p) throws Failure {
        Account a = account(p.get("uid"), p.get("sftoken"));
        if (a.cancelTime > 0) {
            throw new Failure(1018, "cancellation under review");
        }
        String email = p.get("email");
        if (email != null && !email.isEmpty()) {
            if (!email.equals(a.email)) {
                throw new Failure(1007, "email not bound to this account");
            }
            useCode(email, p.get("code"));
        }
        a.cancelTime = System.currentTimeMillis() / 1000;
        return times(a);
    }

    private Object createOrder(Map<String, String> p) throws Failure {
        account(p.get("uid"), null);
        required(p, "productID");
        String orderId = String.format("SO%08d", nextOrder++);
        orders.put(orderId, new LinkedHashMap<>(p));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("orderID", orderId);
        r.put("productID", p.get("productID"));
        r.put("realProductID", p.get("productID"));
        r.put("orderResult", "");
        return r;
    }

    private List<Object> products() {
        List<Object> ids = new ArrayList<>();
        for (Map<String, String> o : orders.values()) {
            if (!ids.contains(o.get("productID"))) {
                ids.add(o.get("productID"));
            }
        }
        return ids;
    }

    /** 1 when the order or its purchase token was marked paid, else the unpaid state given. */
    private Object checkState(Map<String, String> p, int unpaid) throws Failure {
        Map<String, String> o = order(p.get("orderID"));
        boolean isPaid = paid.contains(p.get("orderID")) || paid.contains(p.get("purchaseToken"));
        if (isPaid) {
            o.put("purchaseToken", p.get("purchaseToken"));
            o.put("platformOrderID", p.get("platformOrderID"));
        }
        return map("checkState", isPaid ? 1 : unpaid);
    }

    private static List<Object> faq() {
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("name", "I forgot my password");
        login.put("desc", "Use \"Forgot password\" on the email sign-in page; a code is sent to your email.");
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("name", "Account");
        account.put("desc", "");
        account.put("sub", new ArrayList<Object>(Arrays.asList(login)));
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("name", "Payment");
        pay.put("desc", "Items arrive once the store confirms the purchase.");
        return new ArrayList<Object>(Arrays.asList(account, pay));
    }

    private Account newAccount() {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.name = "u" + a.uid;
        a.token = UUID.randomUUID().toString();
        accounts.put(a.uid, a);
        return a;
    }

    private void setEmail(Account a, String email, String password) {
        a.email = email;
        a.password = password;
        a.links.put(EMAIL, email);
        emailUids.put(email, a.uid);
    }

    private Account byEmail(String email) throws Failure {
        Account a = accounts.get(emailUids.get(email));
        if (a == null) {
            throw new Failure(1007, "email not registered");
        }
        return a;
    }

    /** The account of uid; with a token, only when it matches the one last issued. */
    private Account account(String uid, String token) throws Failure {
        Account a = accounts.get(uid);
        if (a == null || (token != null && !token.equals(a.token))) {
            throw new Failure(1, "unknown account or expired token");
        }
        return a;
    }

    private static String loginName(Map<String, String> p) {
        String name = p.get("loginName");
        return name == null || name.isEmpty() ? p.get("accountID") : name;
    }

    private static String required(Map<String, String> p, String key) throws Failure {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Failure(2, key + " is required");
        }
        return v;
    }

    private Map<String, String> order(String orderId) throws Failure {
        Map<String, String> o = orders.get(orderId);
        if (o == null) {
            throw new Failure(1016, "order not found");
        }
        return o;
    }

    private static Map<String, Object> user(Account a, boolean created) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", a.uid);
        u.put("name", a.name);
        u.put("loginName", a.email != null ? a.email : a.name);
        u.put("token", a.token);
        u.put("newAccount", created ? 1 : 0);
        return u;
    }

    private static Map<String, Object> times(Account a) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("createTime", a.createTime);
        t.put("cancelTime", a.cancelTime);
        return t;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String json(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':')
                        .append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
