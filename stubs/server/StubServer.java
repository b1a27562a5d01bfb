// StubServer: a stand-in for three services the Android app com.galnelix.aihealth talks to and
// which can't be had here: the app's backend (/health-system/health-system/...), WeChat's OAuth
// token API (/sns/oauth2/access_token) and the sleep device's Wi-Fi hotspot API (/do_cmd_en.html).
// It keeps real state in memory (captchas, SMS codes, accounts, tokens, used WeChat codes, hotspot
// settings) and answers from that state; there are no canned answers. The console stands in for
// the SMS gateway: codes are printed there.
//
// Run (JDK 17, single-file launch, JDK classes only):
//   java stubs/server/StubServer.java PORT [RELEASE.properties]
// RELEASE.properties keys: version, versionCode, appType (default Android), updateContent (HTML),
// apk (file to serve; a relative path resolves against the properties file's folder), id (optional).

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final String API = "/health-system/health-system/";
    static final Random RND = new SecureRandom();
    static int port;
    static Properties release; // null when no release was given
    static File apk;

    // All state below is guarded by the StubServer class lock.
    static final Map<String, String> captchas = new HashMap<>();   // captchaId -> 4-digit code
    static final Map<String, String> smsCodes = new HashMap<>();   // phone -> 6-digit code
    static final Map<String, Account> accounts = new LinkedHashMap<>(); // phone -> account
    static final Map<String, String> wxOpenIds = new HashMap<>();  // unionid -> openid seen at WeChat
    static final Set<String> usedWxCodes = new HashSet<>();
    static final Map<String, String> hotspot = new LinkedHashMap<>(); // last value of each field
    static int restarts, nextAccount = 1;
    static String configuredSsid = ""; // the ssid the device runs with after its last restart

    static class Account { String phone, password, accountId, memberId, unionId = "", token = ""; }
    record Reply(int status, String type, byte[] body) {}

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        if (args.length < 1) { System.err.println("usage: java StubServer.java PORT [RELEASE.properties]"); System.exit(2); }
        port = Integer.parseInt(args[0]);
        if (args.length > 1) loadRelease(new File(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        say("StubServer listening on http://127.0.0.1:" + port + "/");
    }

    static void loadRelease(File props) throws IOException {
        release = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(props), UTF_8)) { release.load(r); }
        File f = new File(release.getProperty("apk", ""));
        apk = f.isAbsolute() ? f : new File(props.getAbsoluteFile().getParentFile(), f.getPath());
        if (!apk.isFile()) throw new FileNotFoundException("release apk not found: " + apk);
    }

    static void say(String line) { System.out.println(line); System.out.flush(); }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply r;
            try {
                synchronized (StubServer.class) {
                    r = route(ex.getRequestMethod(), path, form(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
                }
            } catch (Exception e) {
                say("ERROR " + path + " " + e);
                r = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e.getMessage()).getBytes(UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            try (OutputStream out = ex.getResponseBody()) { out.write(r.body()); }
        } finally {
            ex.close();
        }
    }

    static Reply route(String method, String path, Map<String, String> q, Headers h, byte[] body) throws IOException {
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (path.startsWith(API)) return backend(method + " " + path.substring(API.length()), q, h, body);
        // Only the code parameter is read: the appid, secret and grant_type that WeChat's endpoint
        // requires are ignored here, and a code never expires, whereas WeChat's lapse after five
        // minutes unused.
        if (get && path.equals("/sns/oauth2/access_token")) return wechatToken(q.getOrDefault("code", ""));
        if (post && path.equals("/do_cmd_en.html")) return hotspotPost(form(new String(body, UTF_8)));
        // Not part of the device's own API: it lets a test read back what was posted to the
        // hotspot and how many restarts were asked for.
        if (get && path.equals("/state/hotspot")) return json(hotspotState());
        // Serves the release APK itself, so the update url from latestVersion points back at this
        // server.
        if (get && path.startsWith("/release/")) return releaseFile(path.substring("/release/".length()));
        return notFound();
    }

    static Reply notFound() { return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8)); }

    // ---------------------------------------------------------------- backend

    static Reply backend(String route, Map<String, String> q, Headers h, byte[] body) throws IOException {
        Map<String, Object> b = Map.of();
        if (route.startsWith("POST ")) {
            if (!route.matches("POST api/member/user/(sms/send|register|login|wxLogin|password/reset)")) return notFound();
            Object parsed;
            try { parsed = new JsonReader(new String(body, UTF_8)).parse(); } catch (RuntimeException e) { parsed = null; }
            if (!(parsed instanceof Map)) return api(400, "请求体不是JSON对象", null);
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) parsed;
            b = m;
        }
        switch (route) {
            case "GET api/member/user/captch/code": return captcha(q.getOrDefault("captchaId", ""));
            case "POST api/member/user/sms/send": return sendSms(str(b, "account"), str(b, "verification"), str(b, "captchaId"));
            case "POST api/member/user/register": return register(b);
            case "POST api/member/user/login": return login(b);
            case "POST api/member/user/wxLogin": return wxLogin(b);
            case "POST api/member/user/password/reset": return resetPassword(b);
            case "GET api/member/account/info": return accountInfo(q.getOrDefault("accountId", ""), h.getFirst("token"));
            case "GET api/member/primary": return primary(q.getOrDefault("memberId", ""), h.getFirst("token"));
            case "GET api/member/agreement": return ok(AGREEMENT);
            case "GET api/app/version/latest": return latestVersion(q.getOrDefault("appType", ""));
            default: return notFound();
        }
    }

    static Reply ok(Object data) { return api(200, "成功", data); }
    static Reply missing() { return api(400, "参数缺失", null); }
    static Reply api(int code, String msg, Object data) { return json(obj("code", code, "msg", msg, "data", data)); }

    static Reply captcha(String id) throws IOException {
        if (id.isEmpty()) return missing();
        String code = digits(4);
        captchas.put(id, code);
        say("CAPTCHA " + id + " " + code);
        return new Reply(200, "image/png", png(code));
    }

    static Reply sendSms(String phone, String given, String captchaId) {
        if (phone.isEmpty() || given.isEmpty() || captchaId.isEmpty()) return missing();
        String expected = captchas.get(captchaId);
        if (expected == null || !expected.equalsIgnoreCase(given.trim())) return api(1001, "验证码错误", null);
        captchas.remove(captchaId);
        String code = digits(6);
        smsCodes.put(phone, code);
        say("SMS " + phone + " " + code);
        return ok(null);
    }

    static boolean smsMatches(String phone, String given) { return !given.isEmpty() && given.equals(smsCodes.get(phone)); }

    static Reply register(Map<String, Object> b) {
        String phone = str(b, "account"), pwd = str(b, "password"), sms = str(b, "smsVerification");
        if (phone.isEmpty() || pwd.isEmpty() || sms.isEmpty()) return missing();
        if (!smsMatches(phone, sms)) return api(1002, "短信验证码错误", null);
        if (accounts.containsKey(phone)) return api(1003, "账号已存在", null);
        smsCodes.remove(phone);
        Account a = new Account();
        int n = nextAccount++;
        a.phone = phone; a.password = pwd;
        a.accountId = String.valueOf(10000 + n); a.memberId = String.valueOf(20000 + n);
        accounts.put(phone, a);
        bindUnionId(a, str(b, "unionId"));
        say("REGISTER " + phone + " unionId=" + a.unionId);
        return ok(null);
    }

    static Reply login(Map<String, Object> b) {
        String type = str(b, "loginType"), phone = str(b, "account");
        if (phone.isEmpty()) return missing();
        Account a = accounts.get(phone);
        if (type.equals("account")) {
            if (str(b, "password").isEmpty()) return missing();
            if (a == null || !a.password.equals(str(b, "password"))) return api(1004, "账号或密码错误", null);
        } else if (type.equals("phone")) {
            if (str(b, "smsVerification").isEmpty()) return missing();
            if (!smsMatches(phone, str(b, "smsVerification"))) return api(1002, "短信验证码错误", null);
            if (a == null) return api(1005, "账号不存在", null);
            smsCodes.remove(phone);
        } else {
            return api(1006, "不支持的登录方式", null);
        }
        bindUnionId(a, str(b, "unionId")); // logging in from the WeChat flow binds the WeChat user
        return loggedIn(a, str(b, "regId"));
    }

    static Reply wxLogin(Map<String, Object> b) {
        String unionId = str(b, "unionId");
        Account a = unionId.isEmpty() ? null : find(x -> x.unionId.equals(unionId));
        if (a == null) return api(20007, "微信账号未注册", null);
        return loggedIn(a, str(b, "regId"));
    }

    static Reply loggedIn(Account a, String regId) {
        a.token = UUID.randomUUID().toString();
        say("LOGIN " + a.phone + " regId=" + regId);
        return ok(obj("account", a.phone, "token", a.token, "accountID", a.accountId));
    }

    static Account find(java.util.function.Predicate<Account> p) {
        return accounts.values().stream().filter(p).findFirst().orElse(null);
    }

    static void bindUnionId(Account a, String unionId) {
        if (unionId.isEmpty()) return;
        for (Account other : accounts.values()) if (other.unionId.equals(unionId)) other.unionId = "";
        a.unionId = unionId;
    }

    static Reply resetPassword(Map<String, Object> b) {
        String phone = str(b, "account"), pwd = str(b, "password"), sms = str(b, "smsVerification");
        if (phone.isEmpty() || pwd.isEmpty() || sms.isEmpty()) return missing();
        if (!smsMatches(phone, sms)) return api(1002, "短信验证码错误", null);
        Account a = accounts.get(phone);
        if (a == null) return api(1005, "账号不存在", null);
        smsCodes.remove(phone);
        a.password = pwd;
        say("RESET " + phone);
        return ok(null);
    }

    static Reply accountInfo(String accountId, String token) {
        if (accountId.isEmpty()) return missing();
        Account a = find(x -> x.accountId.equals(accountId));
        if (a == null) return api(1005, "账号不存在", null);
        if (a.token.isEmpty() || !a.token.equals(token)) return api(401, "未登录", null);
        return ok(obj("account", a.phone, "memberId", a.memberId,
                "openId", wxOpenIds.getOrDefault(a.unionId, ""), "unionId", a.unionId));
    }

    static Reply primary(String memberId, String token) {
        if (memberId.isEmpty()) return missing();
        Account a = find(x -> x.memberId.equals(memberId));
        if (a == null) return api(1005, "账号不存在", null);
        if (a.token.isEmpty() || !a.token.equals(token)) return api(401, "未登录", null);
        return ok(obj("phoneNo", a.phone));
    }

    static final String AGREEMENT = "<h3>用户服务协议</h3>"
            + "<p>欢迎使用本健康应用。注册或登录即表示您同意本协议。</p>"
            + "<p>1. 您应妥善保管账号和密码，因保管不善造成的损失由您自行承担。</p>"
            + "<p>2. 睡眠设备采集的数据仅用于向您提供健康服务，未经您同意不会提供给第三方。</p>"
            + "<p>3. 本应用提供的健康信息仅供参考，不能替代医生的诊断和治疗。</p>";

    static Reply latestVersion(String appType) {
        if (release == null || !release.getProperty("appType", "Android").equalsIgnoreCase(appType)) return ok(null);
        String versionCode = release.getProperty("versionCode", "1").trim();
        double mb = Math.ceil(apk.length() / 104857.6) / 10; // MB rounded up to 0.1
        return ok(obj("id", release.getProperty("id", versionCode), "version", release.getProperty("version", "1.0.0"),
                "versionCode", Integer.parseInt(versionCode), "appSize", mb + "MB",
                "appType", release.getProperty("appType", "Android"),
                "url", "http://127.0.0.1:" + port + "/release/" + apk.getName(),
                "updateContent", release.getProperty("updateContent", "")));
    }

    static Reply releaseFile(String name) throws IOException {
        if (apk == null || !apk.getName().equals(name)) return notFound();
        return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }

    // ---------------------------------------------------------------- captcha image

    // Seven-segment digits (a top, b upper right, c lower right, d bottom, e lower left, f upper
    // left, g middle) drawn with fillRect, so no fonts are needed on a headless machine.
    static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
    static final int[][] BARS = { // x, y, width, height of segments a..g inside a 16x28 digit
        {0, 0, 16, 3}, {13, 0, 3, 14}, {13, 14, 3, 14}, {0, 25, 16, 3}, {0, 14, 3, 14}, {0, 0, 3, 14}, {0, 13, 16, 3}};

    static byte[] png(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 40);
        for (int i = 0; i < 80; i++) { // light noise
            g.setColor(new Color(150 + RND.nextInt(100), 150 + RND.nextInt(100), 150 + RND.nextInt(100)));
            g.fillRect(RND.nextInt(120), RND.nextInt(40), 2, 2);
        }
        g.setColor(new Color(0x203060));
        for (int i = 0; i < code.length(); i++) {
            int x = 12 + i * 26, y = 5 + RND.nextInt(3);
            for (char seg : SEGMENTS[code.charAt(i) - '0'].toCharArray()) {
                int[] r = BARS[seg - 'a'];
                g.fillRect(x + r[0], y + r[1], r[2], r[3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RND.nextInt(10));
        return sb.toString();
    }

    // ---------------------------------------------------------------- WeChat OAuth

    // A code "<name>" or "<name>#<anything>" stands for WeChat user <name>; each code works once.
    static Reply wechatToken(String code) {
        String name = code.split("#", 2)[0];
        if (name.isEmpty() || !usedWxCodes.add(code)) {
            say("WECHAT " + code + " -> invalid code");
            return json(obj("errcode", 40029, "errmsg", "invalid code"));
        }
        String unionId = "union-" + name, openId = "open-" + name;
        wxOpenIds.put(unionId, openId);
        say("WECHAT " + code + " -> " + unionId);
        return json(obj("access_token", UUID.randomUUID().toString(), "expires_in", 7200,
                "refresh_token", UUID.randomUUID().toString(), "openid", openId, "scope", "snsapi_userinfo",
                "unionid", unionId, "errcode", 0, "errmsg", ""));
    }

    // ---------------------------------------------------------------- sleep device hotspot

    static boolean hotspotField(String k) {
        return k.equals("wifi_mode") || k.equals("HF_PROCESS_CMD") || k.matches("(sta|wan|net)_setting_\\w+");
    }

    static Reply hotspotPost(Map<String, String> f) {
        if (f.keySet().stream().noneMatch(StubServer::hotspotField))
            return new Reply(400, "text/html; charset=UTF-8", "<html><body>ERROR: no known field</body></html>".getBytes(UTF_8));
        f.forEach((k, v) -> { if (hotspotField(k) && !k.equals("HF_PROCESS_CMD")) hotspot.put(k, v); });
        // A RESTART only bumps the counter and records the ssid; this server keeps answering as
        // before, whereas the device itself reboots and applies the posted settings.
        if ("RESTART".equals(f.get("HF_PROCESS_CMD"))) {
            restarts++;
            configuredSsid = hotspot.getOrDefault("sta_setting_ssid", "");
        }
        say("HOTSPOT mode=" + hotspot.getOrDefault("wifi_mode", "") + " ssid=" + hotspot.getOrDefault("sta_setting_ssid", "")
                + " restarts=" + restarts);
        return new Reply(200, "text/html; charset=UTF-8", "<html><body>OK</body></html>".getBytes(UTF_8));
    }

    static Map<String, Object> hotspotState() {
        return obj("mode", hotspot.getOrDefault("wifi_mode", ""), "ssid", hotspot.getOrDefault("sta_setting_ssid", ""),
                "password", hotspot.getOrDefault("sta_setting_wpakey", ""), "restarts", restarts,
                "configuredSsid", configuredSsid, "fields", new LinkedHashMap<>(hotspot));
    }

    // ---------------------------------------------------------------- form, JSON

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // A string field of a JSON body; missing or null gives "", a number gives its text.
    static String str(Map<String, Object> b, String key) {
        Object v = b.get(key);
        return v == null ? "" : v.toString().trim();
    }

    static Reply json(Object o) { return new Reply(200, "application/json; charset=UTF-8", write(o).getBytes(UTF_8)); }

    static String write(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(write(k.toString()) + ":" + write(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(write(v)));
            return j.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.append('"').toString();
    }

    // Reads objects, arrays, strings, numbers, booleans and null.
    static class JsonReader {
        final String s;
        int i;
        JsonReader(String s) { this.s = s; }

        Object parse() {
            Object v = value();
            ws();
            if (i != s.length()) throw error();
            return v;
        }

        Object value() {
            ws();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { ws(); String k = string(); if (!eat(':')) throw error(); m.put(k, value()); } while (eat(','));
                if (!eat('}')) throw error();
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                if (!eat(']')) throw error();
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw error();
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        }

        String string() {
            if (i >= s.length() || s.charAt(i) != '"') throw error();
            i++;
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c != '\\') { sb.append(c); continue; }
                if (i >= s.length()) throw error();
                char e = s.charAt(i++);
                if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; continue; }
                sb.append(switch (e) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
            }
            if (i >= s.length()) throw error();
            i++;
            return sb.toString();
        }

        boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        IllegalArgumentException error() { return new IllegalArgumentException("bad JSON at offset " + i); }
    }
}
