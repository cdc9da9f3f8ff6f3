/*
 * Stand-in for the REST backend of the app com.calsalia.app.yiguan, for tests and local runs: the real backend is not
 * available. It is a small working server, not a set of canned answers. Its data (users, roles, tenants, app config,
 * notices, projects, teams, invitations, voice data, app versions...) is loaded at start from
 * stubs/server/backend-data.json, kept in memory (with the tokens and SMS codes it issues), changed by the calls,
 * and every answer is built from it. Only the endpoints the app calls exist. The SMS service is a println:
 * sendAuthCode prints the code on stdout (and lastSmsCode(mobile) returns it to in-process tests).
 *
 * Routing: the request path is cleaned of repeated slashes and matched from "v1/" on, so both base URLs
 * (https://api.example/turbo-biz-edge-prod/biz/ and https://api.example/biz-edge/biz/ with the origin replaced by
 * http://127.0.0.1:PORT) work, and so do ".../biz//v1/..." and "/v1/..." forms. The app-update check matches
 * ".../grayRelease/checkVersion" under any prefix; "GET /download/<file>" serves the file it names (an app version's
 * package: "fileBase64" or "fileContent"; or an entry of "files"); ".../files/upload" (multipart, the web pages' network/upload) adds to "files". The Dxc feedback
 * check matches ".../feedbackRecord/checkEvaluate" under any prefix, Maia WaterMark's upload ".../watermark/insert" too
 * (kept in "watermarks"), Maia Sharp's event upload ".../maia/report/cp"
 * (gzip JSON) and UV request ".../v2/api/uv" too (kept in "sharpReports", "uvVisits"). Mini apps (".../miniapp/mobile/checkVersion",
 * "analysisCode", "whitelist") and offline H5 packages (".../fastGrayRelease/checkVersion") match under any prefix;
 * "GET /packages/<file>" serves their zips (see "mini apps, offline H5" below).
 *
 * Answers use the app's envelope {"code":"200","message":"success","data":...}. A business error is HTTP 200 with
 * another code ("400", "401" no/unknown token, "403", "404") and a message. Only two answers also use the HTTP
 * status: the sign-in lock (HTTP 429, envelope code "429", header Retry-After) and an unknown endpoint (HTTP 404).
 *
 * Run:   java -cp gson-2.10.1.jar:<classes> backend.BackendServer [port, 0 = free] [data.json]   (prints the port),
 *        or from the source: java -cp gson-2.10.1.jar stubs/server/java/backend/BackendServer.java [port] [data.json]
 * Tests: int port = BackendServer.start(0); ... BackendServer.stop();   (each start reloads the data: a fresh state;
 *        requests() lists the requests received)
 * The data file: start(port, file), else system property backend.data, ./stubs/server/backend-data.json,
 * ./backend-data.json, or /backend-data.json on the classpath.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    /** The app's AES settings (LoginViewModel.getAuthCode: AesCrypto("AES_KEY_PLACEHOLDER", 128, "16-Bytes--String")). */
    static final String AES_KEY = "AES_KEY_PLACEHOLDER", AES_IV = "16-Bytes--String";
    static final int MAX_WRONG_CODES = 5;
    static final long LOCK_MILLIS = 3600_000L, CODE_MILLIS = 300_000L;
    static final String LOCK_MESSAGE = "验证码错误次数过多，您的账户已锁定，请1小时后重试";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern NUMBER_SEGMENT = Pattern.compile("/(-?\\d+)(?=/|$)");
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static ExecutorService pool;
    private static State state;
    private static Path dataDir; // the data file's folder: package files named relative to it live beside it

    private BackendServer() {}

    /** Everything the server knows: the data tree is the loaded file, changed in place. */
    private static final class State {
        final JsonObject data;
        final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
        final Map<String, Sms> sms = new HashMap<>();            // mobile -> last code sent
        final Map<String, Integer> wrongCodes = new HashMap<>(); // mobile -> wrong codes in a row
        final Map<String, Long> lockedUntil = new HashMap<>();   // mobile -> end of the lock (epoch ms)
        final List<String> requests = new ArrayList<>();         // "METHOD path" of every request, in order
        State(JsonObject data) {
            this.data = data;
            for (String k : List.of("devices", "pushDevices", "pushRecords", "enterpriseApplications", "miniApps", "miniAppSdks", "offlinePackages", "files", "fastAppDevices"))
                if (!data.has(k)) data.add(k, new JsonArray());
        }
    }

    private record Session(int userId, int roleId, int tenantId, String accessToken, String refreshToken, boolean firstLogin) {}

    private record Sms(String smsId, String code, long expires) {}

    private record Reply(int status, String contentType, byte[] body) {}

    /** One request: merged params, numeric path segments, and (for routes that need it) the session and its user. */
    private record Call(JsonObject in, HttpExchange ex, List<Integer> args, Session s, JsonObject user) {
        String p(String k) { return str(in, k); }
        int n(String k) { return num(in, k); }
    }

    /** A handler answers a Reply, or data that goes into a success envelope. */
    private record Route(boolean auth, Function<Call, Object> handler) {}

    /** A business error, answered as an envelope with this code (HTTP 200 unless status says otherwise). */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code; final int status;
        Fail(String code, String message) { this(code, message, 200); }
        Fail(String code, String message, int status) { super(message); this.code = code; this.status = status; }
    }

    static { // path after ".../biz/"; numeric segments are written {}
        open("POST v1/login/action/sendAuthCode", BackendServer::sendAuthCode);
        open("POST v1/login/authentication/mobile", BackendServer::loginByCode);
        open("POST v1/login/action/oneClickLogin", BackendServer::oneClickLogin);
        open("POST v1/login/refreshAccessToken", BackendServer::refresh);
        open("GET v1/openApi/action/getAppControlConfig", c -> state.data.get("appConfig"));
        open("GET v1/openApi/privacy", c -> Objects.requireNonNullElse(obj(state.data, "privacy").get(c.p("appName")), new JsonArray()));
        // no token needed: the app signs a device out (and de-registers push) with its token already blanked
        open("POST v1/devices/actions/signIn", c -> store("devices", c, "deviceId"));
        open("POST v1/messagePush/saveOrUpdateMessagePushDevice", c -> store("pushDevices", c, "deviceId"));
        open("POST v1/messagePush/updateMessagePushRecord", c -> store("pushRecords", c, null));
        auth("GET v1/users/action/getCurrentUser", c -> o("mobile", str(c.user, "mobile"), "id", num(c.user, "id"),
                "realName", str(c.user, "realName"), "userType", str(c.user, "userType"),
                "verifiedFlag", num(c.user, "verifiedFlag"), "username", str(c.user, "username")));
        auth("GET v1/roles/action/findRolesWithTenants", BackendServer::roles);
        auth("POST v1/roles/action/generateTokenForRole", BackendServer::generateTokenForRole);
        auth("GET v1/addressBook/getInvitationByMobile", BackendServer::invitation);
        auth("POST v1/addressBook/action/acceptInvitation/byApp", BackendServer::acceptInvitation);
        auth("GET v1/noticeCenter/action/getNoticeTotalCountByCurrUser", c -> {
            JsonObject n = noticeCounts(c.s.userId);
            return n.get("taskCount").getAsInt() + n.get("riskCount").getAsInt() + n.get("noticeCount").getAsInt();
        });
        auth("GET v1/noticeCenter/action/getNoticeCountByCurrUser", c -> noticeCounts(c.s.userId));
        auth("GET v1/noticeCenter/action/paginateNotices/{}/{}", BackendServer::noticePage);
        auth("GET v1/noticeCenter/action/getNoticeById/{}", c -> { // reading a notice marks it read
            JsonObject n = notice(c.s, c.args.get(0));
            n.addProperty("read", true);
            return noticeView(n);
        });
        auth("POST v1/noticeCenter/action/batchUpdNoticeRecords", BackendServer::batchUpdateNotices);
        auth("GET v1/homepage/action/homepage", BackendServer::home);
        auth("POST v1/homepage/action/saveEnterpriseApplication", BackendServer::enterpriseApplication);
        auth("GET v1/hotspot/action/getTop5ActiveHotspotList", c -> {
            List<JsonObject> list = sorted(arr("hotspots"), "enabledTime", true);
            return o("jumpAddr", str(state.data, "hotspotUrl"), "hotSpotRespList", list.subList(0, Math.min(5, list.size())));
        });
        auth("GET v1/menus/action/findAppMenuForRole", BackendServer::menus);
        auth("GET v1/menus/action/getLongCoinUrl", c -> state.data.get("longCoinUrl"));
        auth("GET v1/tts/action/getVoiceData", c -> state.data.get("voices"));
        auth("GET v1/teamManage/action/teamManegeList", c -> strip(filter(arr("teams"), t -> num(t, "tenantId") == c.s.tenantId), "tenantId"));
        auth("GET v1/engineeringSchedule/action/getProjectBusinessTypeList", c -> state.data.get("businessTypes"));
        auth("GET v1/engineeringSchedule/action/getBProjectsByCurrentUser", BackendServer::projectsForTab);
        auth("GET v1/projects/action/getProjectByCurrentUser", BackendServer::projectPage);
        auth("POST v1/project/deleteProject/{}", BackendServer::deleteProject);
    }

    private static void open(String key, Function<Call, Object> h) { ROUTES.put(key, new Route(false, h)); }

    private static void auth(String key, Function<Call, Object> h) { ROUTES.put(key, new Route(true, h)); }

    // ------------------------------------------------------------------------------------------------- lifecycle

    public static synchronized int start(int port) { return start(port, null); }

    /** Starts on 127.0.0.1:port (0 = a free port) with fresh data from the file; returns the port. */
    public static synchronized int start(int port, Path dataFile) {
        if (server != null) throw new IllegalStateException("already running on port " + port());
        try {
            state = new State(loadData(dataFile));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            state = null;
            throw new IllegalStateException("cannot start the backend stand-in: " + e, e);
        }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", BackendServer::handle);
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null; pool = null; state = null;
    }

    public static synchronized int port() { return server == null ? -1 : server.getAddress().getPort(); }

    /** The origin that replaces https://api.example (and the update server's origin). */
    public static synchronized String origin() { return "http://127.0.0.1:" + port(); }

    /** The last SMS code sent to a mobile (what the console shows), or null. */
    public static synchronized String lastSmsCode(String mobile) {
        Sms s = state == null ? null : state.sms.get(mobile);
        return s == null ? null : s.code;
    }

    /** "METHOD path" of each request received since the start, e.g. to check that the app sent none. */
    public static synchronized List<String> requests() { return state == null ? null : new ArrayList<>(state.requests); }

    /** Whether this refresh token is still unused, e.g. to know that the app saved the tokens of its last refresh. */
    public static synchronized boolean refreshTokenLive(String token) { return state != null && state.byRefresh.containsKey(token); }

    /** The live data tree, e.g. to check what the app stored under "devices", "pushDevices", "pushRecords". */
    public static synchronized JsonObject data() { return state == null ? null : state.data; }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("backend stand-in on " + origin() + " (base URLs " + origin() + "/turbo-biz-edge-prod/biz/ and "
                + origin() + "/biz-edge/biz/)");
        System.out.println("port " + port);
        Thread.currentThread().join();
    }

    private static JsonObject loadData(Path file) throws IOException {
        List<Path> candidates = new ArrayList<>();
        if (file != null) candidates.add(file);
        else {
            if (System.getProperty("backend.data") != null) candidates.add(Path.of(System.getProperty("backend.data")));
            candidates.add(Path.of("stubs/server/backend-data.json"));
            candidates.add(Path.of("backend-data.json"));
        }
        for (Path p : candidates)
            if (Files.isRegularFile(p)) {
                dataDir = p.toAbsolutePath().getParent();
                return JsonParser.parseString(Files.readString(p)).getAsJsonObject();
            }
        try (InputStream in = file != null ? null : BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in != null) return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        throw new IOException("backend-data.json not found (tried " + candidates + " and the classpath)");
    }

    // ------------------------------------------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            JsonObject in = readParams(ex);
            synchronized (BackendServer.class) {
                if (state == null) throw new Fail("503", "server stopped", 503);
                state.requests.add(ex.getRequestMethod() + " " + path);
                reply = route(ex.getRequestMethod(), path, in, ex);
            }
        } catch (Fail f) {
            reply = json(f.status, envelope(f.code, f.getMessage(), null));
            if (f.status == 429) ex.getResponseHeaders().set("Retry-After", String.valueOf(LOCK_MILLIS / 1000));
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, envelope("500", "server error: " + e, null));
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static Reply route(String method, String path, JsonObject in, HttpExchange ex) {
        if (path.startsWith("/download/") && (method.equals("GET") || method.equals("HEAD"))) return download(path.substring(10));
        if (path.endsWith("/files/upload") && method.equals("POST")) return upload(in);
        if (path.endsWith("/grayRelease/checkVersion") && method.equals("POST")) return checkVersion(in, ex);
        if (path.endsWith("/miniapp/mobile/checkVersion") && method.equals("POST")) return miniAppCheckVersion(in, ex);
        if (path.endsWith("/miniapp/mobile/analysisCode") && method.equals("POST")) return miniAppAnalysisCode(in, ex);
        if (path.endsWith("/miniapp/mobile/whitelist") && method.equals("POST")) return miniAppWhiteList(in);
        if (path.endsWith("/fastGrayRelease/checkVersion") && method.equals("POST")) return offlineCheckVersion(in, ex);
        if (path.endsWith("/fastGrayRelease/registerDevice") && method.equals("POST")) return fastAppDevice(in, true);
        if (path.endsWith("/fastGrayRelease/deleteDevice") && method.equals("POST")) return fastAppDevice(in, false);
        if (path.endsWith("/feedbackRecord/checkEvaluate") && method.equals("POST")) return checkEvaluate(in);
        if (path.endsWith("/watermark/insert") && method.equals("POST")) return watermarkInsert(in);
        if (path.endsWith("/maia/report/cp") && method.equals("POST")) return sharpReport(in, ex);
        if (path.endsWith("/v2/api/uv") && method.equals("GET")) return uvVisit(in);
        if (path.startsWith("/packages/") && method.equals("GET")) return packageFile(path.substring(10));
        int v1 = path.indexOf("/v1/");
        String rest = v1 < 0 ? path : path.substring(v1 + 1).replaceAll("/$", "");
        List<Integer> args = new ArrayList<>();
        Matcher m = NUMBER_SEGMENT.matcher(rest);
        while (m.find()) args.add(Integer.parseInt(m.group(1)));
        Route r = v1 < 0 ? null : ROUTES.get(method + " " + m.replaceAll("/{}"));
        if (r == null) throw new Fail("404", "no such endpoint: " + method + " " + path, 404);
        Session s = r.auth ? session(ex) : null;
        Object result = r.handler.apply(new Call(in, ex, args, s, s == null ? null : user(s.userId)));
        return result instanceof Reply reply ? reply : json(200, envelope("200", "success", result));
    }

    /** Query, form and JSON-object parameters merged into one object (query and form values are strings). */
    private static JsonObject readParams(HttpExchange ex) throws IOException {
        JsonObject in = new JsonObject();
        parseForm(ex.getRequestURI().getRawQuery(), in);
        byte[] bytes;
        try (InputStream body = ex.getRequestBody()) { bytes = body.readAllBytes(); }
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
            try (InputStream gz = new java.util.zip.GZIPInputStream(new ByteArrayInputStream(bytes))) { bytes = gz.readAllBytes(); }
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(bytes, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), in);
            return in;
        }
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.startsWith("[")) {
            in.add("items", JsonParser.parseString(text)); // a JSON array body (Sharp's event batch)
        } else if (text.startsWith("{")) {
            try {
                JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> in.add(e.getKey(), e.getValue()));
            } catch (RuntimeException e) {
                throw new Fail("400", "请求体不是有效的JSON");
            }
        } else parseForm(text, in);
        return in;
    }

    /** multipart/form-data: text fields as strings, file parts into "files" [{fileName, contentType, fileBase64}]. */
    private static void parseMultipart(byte[] body, String boundary, JsonObject into) {
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte: parts cut without changing bytes
        JsonArray files = new JsonArray();
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4).replaceFirst("\r\n$", "");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher ctype = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            byte[] data = value.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) files.add(o("fileName", file.group(1), "contentType", ctype.find() ? ctype.group(1) : "application/octet-stream",
                    "fileBase64", Base64.getEncoder().encodeToString(data)));
            else if (name.find()) into.addProperty(name.group(1), new String(data, StandardCharsets.UTF_8));
        }
        into.add("files", files);
    }

    private static void parseForm(String s, JsonObject into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            into.addProperty(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static JsonObject envelope(String code, String message, Object data) {
        return o("code", code, "message", message, "data", data);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------------- sign-in

    private static Object sendAuthCode(Call c) {
        String[] parts;
        try {
            parts = aesDecrypt(c.p("mobile")).split("\\|");
        } catch (Exception e) {
            throw new Fail("400", "手机号参数无效");
        }
        if (parts.length != 2 || !parts[1].matches("\\d+")) throw new Fail("400", "手机号参数无效");
        String mobile = parts[0];
        if (!mobile.matches("\\d{11}")) throw new Fail("400", "请输入正确的手机号码");
        if (c.p("appName").isEmpty()) throw new Fail("400", "appName不能为空");
        checkLock(mobile);
        if (userByMobile(mobile) == null) throw new Fail("400", "该手机号未注册");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000)), smsId = "sms-" + token(8);
        state.sms.put(mobile, new Sms(smsId, code, System.currentTimeMillis() + CODE_MILLIS));
        System.out.println("[backend] SMS to " + mobile + ": code " + code + " (smsId " + smsId + ")");
        System.out.flush();
        return smsId;
    }

    /** A wrong code counts; the 5th wrong code in a row locks the mobile for an hour (HTTP 429 until then). */
    private static Object loginByCode(Call c) {
        String mobile = c.p("mobile");
        checkLock(mobile);
        JsonObject user = userByMobile(mobile);
        Sms sms = state.sms.get(mobile);
        if (user == null || sms == null || !sms.smsId.equals(c.p("smsId")) || sms.expires < System.currentTimeMillis())
            throw new Fail("400", "验证码已失效，请重新获取");
        if (!sms.code.equals(c.p("authCode"))) {
            int wrong = state.wrongCodes.merge(mobile, 1, Integer::sum);
            if (wrong >= MAX_WRONG_CODES) {
                state.wrongCodes.remove(mobile);
                state.sms.remove(mobile);
                state.lockedUntil.put(mobile, System.currentTimeMillis() + LOCK_MILLIS);
                checkLock(mobile);
            }
            throw new Fail("400", "验证码错误，还可尝试" + (MAX_WRONG_CODES - wrong) + "次");
        }
        state.sms.remove(mobile);
        state.wrongCodes.remove(mobile);
        return loginInfo(signIn(user));
    }

    private static void checkLock(String mobile) {
        Long until = state.lockedUntil.get(mobile);
        if (until != null && until > System.currentTimeMillis()) throw new Fail("429", LOCK_MESSAGE, 429);
        state.lockedUntil.remove(mobile);
    }

    /** The carrier's one-key-login token, looked up in the data's oneClickTokens (token -> mobile). */
    private static Object oneClickLogin(Call c) {
        JsonElement mobile = obj(state.data, "oneClickTokens").get(c.p("accessToken"));
        JsonObject user = mobile == null ? null : userByMobile(mobile.getAsString());
        if (user == null) throw new Fail("400", "一键登录失败，请使用验证码登录");
        return loginInfo(signIn(user));
    }

    /** A sign-in has no role selected yet (the app picks one with generateTokenForRole). */
    private static Session signIn(JsonObject user) {
        boolean first = bool(user, "firstLogin");
        user.addProperty("firstLogin", false);
        return issue(num(user, "id"), 0, 0, first);
    }

    /** A refresh token is good once: it gets a new pair for the same user and role. Access tokens do not expire. */
    private static Object refresh(Call c) {
        Session old = state.byRefresh.remove(c.p("refreshToken"));
        if (old == null) throw new Fail("401", "登录已过期，请重新登录");
        return loginInfo(issue(old.userId, old.roleId, old.tenantId, false));
    }

    private static Session issue(int userId, int roleId, int tenantId, boolean firstLogin) {
        Session s = new Session(userId, roleId, tenantId, "at-" + token(16), "rt-" + token(16), firstLogin);
        state.byAccess.put(s.accessToken, s);
        state.byRefresh.put(s.refreshToken, s);
        return s;
    }

    private static Session session(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Session s = state.byAccess.get(h == null ? "" : h.trim().replaceFirst("(?i)^Bearer\\s*", ""));
        if (s == null) throw new Fail("401", "未登录或登录已失效");
        return s;
    }

    /** LoginUserInfo. */
    private static JsonObject loginInfo(Session s) {
        JsonObject u = user(s.userId), role = role(s.roleId);
        return o("accessToken", s.accessToken, "refreshToken", s.refreshToken, "firstLogin", s.firstLogin,
                "mobile", str(u, "mobile"), "selectedRoleId", s.roleId, "selectedTenantId", s.tenantId, "userId", s.userId,
                "username", str(u, "username"), "realName", str(u, "realName"), "roleCode", str(role, "roleCode"),
                "roleId", s.roleId, "roleName", str(role, "roleName"), "tenantId", s.tenantId,
                "tenantName", str(tenant(s.tenantId), "tenantName"));
    }

    /** Base64 (MIME: android.util.Base64.DEFAULT adds line breaks) of AES/CBC/PKCS5Padding, key and IV made as AesCrypto does. */
    static String aesDecrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 128 / 8), "AES"),
                new IvParameterSpec(Arrays.copyOf(AES_IV.getBytes(StandardCharsets.UTF_8), 16)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------------------------------------- roles, invitations

    /** RoleItemBean list; selected marks the role of the calling token. */
    private static Object roles(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.user.getAsJsonArray("roles")) {
            int roleId = num(e.getAsJsonObject(), "roleId"), tenantId = num(e.getAsJsonObject(), "tenantId");
            out.add(o("roleCode", str(role(roleId), "roleCode"), "roleId", roleId, "roleName", str(role(roleId), "roleName"),
                    "tenantId", tenantId, "tenantName", str(tenant(tenantId), "tenantName"),
                    "selected", roleId == c.s.roleId && tenantId == c.s.tenantId));
        }
        return out;
    }

    /** {roleId, tenantId?}: new tokens for one of the user's roles (without tenantId: the first tenant with that role). */
    private static Object generateTokenForRole(Call c) {
        for (JsonElement e : c.user.getAsJsonArray("roles")) {
            JsonObject ur = e.getAsJsonObject();
            if (num(ur, "roleId") == c.n("roleId") && (c.n("tenantId") == 0 || num(ur, "tenantId") == c.n("tenantId")))
                return loginInfo(issue(c.s.userId, c.n("roleId"), num(ur, "tenantId"), false));
        }
        throw new Fail("403", "当前用户没有该角色");
    }

    private static JsonObject pendingInvitation(String mobile, int id) {
        for (JsonObject inv : arr("invitations"))
            if (str(inv, "mobile").equals(mobile) && "PENDING".equals(str(inv, "status")) && (id == 0 || num(inv, "id") == id)) return inv;
        return null;
    }

    /** The oldest pending invitation for the caller's own mobile as InvitationInfoBean, or data null. */
    private static Object invitation(Call c) {
        String mobile = c.p("mobile").isEmpty() || c.p("mobile").equals("null") ? str(c.user, "mobile") : c.p("mobile");
        if (!mobile.equals(str(c.user, "mobile"))) throw new Fail("403", "只能查询本人的邀请");
        JsonObject inv = pendingInvitation(mobile, 0);
        if (inv == null) return null;
        JsonObject role = role(num(inv, "roleId")), o = o("acceptStatus", false, "appName", str(state.data, "appName"),
                "nickName", str(c.user, "realName"), "roleCode", str(role, "roleCode"), "roleName", str(role, "roleName"),
                "tenantName", str(tenant(num(inv, "tenantId")), "tenantName"), "userId", c.s.userId);
        for (String k : List.of("id", "invitationSenderName", "invitationType", "inviteDesc", "mobile", "processScheduleId",
                "projectName", "roleId", "tenantId")) o.add(k, inv.get(k));
        return o;
    }

    /** {acceptStatus, invitationId}: accepting adds the role to the user and signs into it (new tokens); refusing
     *  answers the caller's current sign-in. */
    private static Object acceptInvitation(Call c) {
        JsonObject inv = c.n("invitationId") == 0 ? null : pendingInvitation(str(c.user, "mobile"), c.n("invitationId"));
        if (inv == null) throw new Fail("400", "邀请不存在或已处理");
        boolean accept = bool(c.in, "acceptStatus");
        inv.addProperty("status", accept ? "ACCEPTED" : "REJECTED");
        if (!accept) return loginInfo(c.s);
        JsonObject granted = o("roleId", num(inv, "roleId"), "tenantId", num(inv, "tenantId"));
        if (!c.user.getAsJsonArray("roles").contains(granted)) c.user.getAsJsonArray("roles").add(granted);
        return loginInfo(issue(c.s.userId, num(inv, "roleId"), num(inv, "tenantId"), false));
    }

    // ------------------------------------------------------------------------------------------------- stores, menus

    /** Keeps what the app sends (replacing an entry with the same non-empty idKey value), with the time and the signed-in user. */
    private static Object store(String list, Call c, String idKey) {
        JsonArray arr = state.data.getAsJsonArray(list);
        if (idKey != null && !c.p(idKey).isEmpty())
            for (int i = arr.size() - 1; i >= 0; i--)
                if (str(arr.get(i).getAsJsonObject(), idKey).equals(c.p(idKey))) arr.remove(i);
        JsonObject rec = c.in.deepCopy();
        Session s = state.byAccess.get(String.valueOf(c.ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("(?i)^Bearer\\s*", ""));
        rec.addProperty("signedInUserId", s == null ? 0 : s.userId);
        rec.addProperty("receivedAt", System.currentTimeMillis());
        arr.add(rec);
        return rec; // the app parses these answers' data as an object (ApiResponse<Any>)
    }

    private static Object enterpriseApplication(Call c) {
        if (c.p("enterpriseName").isEmpty() || c.p("contacts").isEmpty()) throw new Fail("400", "请填写企业名称和联系人");
        if (!c.p("contactsMobile").matches("1\\d{10}")) throw new Fail("400", "请输入正确的联系电话");
        JsonObject rec = c.in.deepCopy();
        rec.addProperty("userId", c.s.userId);
        state.data.getAsJsonArray("enterpriseApplications").add(rec);
        return o("contacts", c.p("contacts"), "contactsMobile", c.p("contactsMobile"), "enterpriseName", c.p("enterpriseName"));
    }

    /** HomeItemBean list for the caller's role (menus whose roleCodes are empty or hold it); with projectId, one of theirs. */
    private static Object menus(Call c) {
        String projectId = c.p("projectId"), code = str(role(c.s.roleId), "roleCode");
        if (!projectId.isEmpty() && filter(myProjects(c.s), p -> str(p, "projectId").equals(projectId)).isEmpty())
            throw new Fail("404", "项目不存在");
        List<JsonObject> list = filter(arr("menus"), m -> !m.has("roleCodes") || m.getAsJsonArray("roleCodes").isEmpty()
                || m.getAsJsonArray("roleCodes").contains(new JsonPrimitive(code)));
        list.sort(Comparator.comparingInt(m -> num(m, "sequence")));
        return strip(list, "roleCodes");
    }

    // ------------------------------------------------------------------------------------------------- notices

    private static List<JsonObject> notices(Session s, int kind) {
        return filter(arr("notices"), n -> num(n, "userId") == s.userId && (kind == 0 || num(n, "kind") == kind));
    }

    /** NoticeBean: pending tasks (kind 1, dealStatus 0), unread risks (kind 2), unread notices (kind 3). */
    private static JsonObject noticeCounts(int userId) {
        int[] c = new int[4];
        for (JsonObject n : arr("notices")) {
            int kind = num(n, "kind");
            if (num(n, "userId") == userId && kind >= 1 && kind <= 3 && (kind == 1 ? num(n, "dealStatus") == 0 : !bool(n, "read"))) c[kind]++;
        }
        return o("taskCount", c[1], "riskCount", c[2], "noticeCount", c[3]);
    }

    /** MessageDetailBean: a pending task gets its two buttons in extCfg (0 ignore, 1 deal); others get none. */
    private static JsonObject noticeView(JsonObject n) {
        boolean pending = num(n, "kind") == 1 && num(n, "dealStatus") == 0;
        List<JsonObject> cfg = !pending ? null : List.of(
                o("action", "ignore", "enable", true, "name", "忽略", "type", "button", "url", "", "value", "2"),
                o("action", "deal", "enable", true, "name", "去处理", "type", "link", "url", str(n, "dealUrl"), "value", "1"));
        JsonObject ext = str(n, "projectName").isEmpty() ? new JsonObject() : o("项目名称", str(n, "projectName"));
        return o("id", num(n, "id"), "title", str(n, "title"), "content", str(n, "content"), "createTime", str(n, "createTime"),
                "extCfg", cfg, "extMap", ext, "dealStatus", num(n, "dealStatus"), "read", bool(n, "read"));
    }

    /** paginateNotices/{kind}/{earliestUnreadFlag}: a PageHelper-style MessageBean, newest first; flag 1 = unread only. */
    private static Object noticePage(Call c) {
        List<JsonObject> all = sorted(filter(notices(c.s, c.args.get(0)), n -> c.args.get(1) == 0 || !bool(n, "read")), "createTime", true);
        int pageNum = Math.max(1, c.n("pageNum")), pageSize = c.n("pageSize") > 0 ? c.n("pageSize") : 10;
        int total = all.size(), pages = (total + pageSize - 1) / pageSize, from = Math.min(total, (pageNum - 1) * pageSize);
        List<JsonObject> page = all.subList(from, Math.min(total, from + pageSize));
        List<JsonObject> list = new ArrayList<>();
        page.forEach(n -> list.add(noticeView(n)));
        List<Integer> nums = new ArrayList<>();
        for (int i = 1; i <= pages; i++) nums.add(i);
        return o("pageNum", pageNum, "pageSize", pageSize, "size", page.size(), "startRow", page.isEmpty() ? 0 : from + 1,
                "endRow", from + page.size(), "total", total, "pages", pages, "list", list,
                "prePage", pageNum > 1 ? pageNum - 1 : 0, "nextPage", pageNum < pages ? pageNum + 1 : 0,
                "isFirstPage", pageNum == 1, "isLastPage", pageNum >= pages, "hasPreviousPage", pageNum > 1,
                "hasNextPage", pageNum < pages, "navigatePages", 8, "navigatepageNums", nums,
                "navigateFirstPage", pages > 0 ? 1 : 0, "navigateLastPage", pages);
    }

    private static JsonObject notice(Session s, int id) {
        for (JsonObject n : notices(s, 0)) if (num(n, "id") == id) return n;
        throw new Fail("404", "消息不存在");
    }

    /** {dealStatus, ids}: all of the caller's notices or none; they are marked read too. */
    private static Object batchUpdateNotices(Call c) {
        JsonArray ids = c.in.has("ids") && c.in.get("ids").isJsonArray() ? c.in.getAsJsonArray("ids") : new JsonArray();
        if (ids.isEmpty()) throw new Fail("400", "ids不能为空");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement id : ids) found.add(notice(c.s, id.getAsInt()));
        for (JsonObject n : found) { n.addProperty("dealStatus", c.n("dealStatus")); n.addProperty("read", true); }
        return true;
    }

    // ------------------------------------------------------------------------------------------------- projects, home

    /** The caller's projects in the selected tenant (none without a selected role, as for a visitor). */
    private static List<JsonObject> myProjects(Session s) {
        return filter(arr("projects"), p -> s.tenantId != 0 && num(p, "tenantId") == s.tenantId
                && p.getAsJsonArray("memberIds").contains(new JsonPrimitive(s.userId)));
    }

    /** ProjectBean list. sortType 0 as stored, 1 by start date, 2 by end date; businessTypeId -1 and projectNature "" = any. */
    private static Object projectsForTab(Call c) {
        String type = c.p("businessTypeId"), nature = c.p("projectNature");
        List<JsonObject> list = filter(myProjects(c.s), p -> (type.isEmpty() || type.equals("-1")
                || p.getAsJsonArray("businessTypeId").contains(new JsonPrimitive(type))) && (nature.isEmpty() || nature.equals(str(p, "projectNature"))));
        if (c.n("sortType") == 1 || c.n("sortType") == 2) list = sorted(list, c.n("sortType") == 1 ? "startDate" : "endDate", false);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list) {
            JsonObject o = o("aprojectId", num(p, "projectId"), "canDeleteFlag", num(p, "createBy") == c.s.userId,
                    "projectDraftAuditStatus", 0, "step", 0, "type", 0);
            for (String k : List.of("attendancePeopleNumToday", "businessTypeId", "businessTypeName", "createBy", "endDate", "imageUrl",
                    "milestoneDate", "milestoneName", "project", "projectId", "projectNature", "projectUrl", "scheduleAchievementRate",
                    "startDate", "tenantId")) o.add(k, p.get(k));
            out.add(o);
        }
        return out;
    }

    /** ApiPagerResponse of AssociatedProjectInfo (pageNum, pageSize). */
    private static Object projectPage(Call c) {
        List<JsonObject> all = myProjects(c.s), list = new ArrayList<>();
        int pageNum = Math.max(1, c.n("pageNum")), pageSize = c.n("pageSize") > 0 ? c.n("pageSize") : 20;
        int from = Math.min(all.size(), (pageNum - 1) * pageSize), to = Math.min(all.size(), from + pageSize);
        for (JsonObject p : all.subList(from, to)) {
            JsonObject o = o("id", str(p, "projectId"), "name", str(p, "project"), "tenantType", str(tenant(num(p, "tenantId")), "tenantType"),
                    "deleted", false, "updateBy", num(p, "createBy"), "contractNo", "HT-" + str(p, "code"), "contractTime", str(p, "startDate"),
                    "businessType", String.join(",", GSON.fromJson(p.get("businessTypeName"), String[].class)),
                    "projectStartTime", str(p, "startDate"), "projectEndTime", str(p, "endDate"), "projectScheduleId", str(p, "projectId"));
            for (String k : List.of("tenantId", "createBy", "createTime", "code", "address", "province", "city", "projectStatus",
                    "projectStatusView", "customerName", "projectTeamId", "projectTeamName", "projectManagerNameList")) o.add(k, p.get(k));
            list.add(o);
        }
        return o("hasNextPage", to < all.size(), "hasPreviousPage", pageNum > 1, "isFirstPage", pageNum == 1,
                "isLastPage", to >= all.size(), "list", list, "pageNum", pageNum, "pageSize", pageSize, "total", all.size());
    }

    /** Only the creator may delete a project. */
    private static Object deleteProject(Call c) {
        for (JsonObject p : myProjects(c.s)) {
            if (num(p, "projectId") != c.args.get(0)) continue;
            if (num(p, "createBy") != c.s.userId) throw new Fail("403", "只能删除自己创建的项目");
            state.data.getAsJsonArray("projects").remove(p);
            return true;
        }
        throw new Fail("404", "项目不存在");
    }

    /** HomeBean: the page template from the data plus the caller's workbench counts, starred projects and (BM3) project board. */
    private static Object home(Call c) {
        JsonObject t = obj(state.data, "home"), counts = noticeCounts(c.s.userId), h = new JsonObject();
        for (String k : List.of("appMenuDTOS", "banners", "findMoreDTO", "rankDTO", "yiguanPublicity", "zhipaiPublicity", "zhipaiPublicityMap"))
            h.add(k, t.has(k) ? t.get(k).deepCopy() : JsonNull.INSTANCE);
        h.add("workbenchDTO", o("messageNum", counts.get("riskCount").getAsInt() + counts.get("noticeCount").getAsInt(),
                "messageUrl", str(t, "messageUrl"), "todoTaskNum", counts.get("taskCount").getAsInt(), "todoTaskUrl", str(t, "todoTaskUrl")));
        List<JsonObject> projects = myProjects(c.s), focus = new ArrayList<>(), infos = new ArrayList<>();
        int people = 0, rateSum = 0, risky = 0;
        for (JsonObject p : projects) {
            int rate = num(p, "scheduleAchievementRate"), today = num(p, "attendancePeopleNumToday");
            boolean risk = !filter(arr("notices"), n -> num(n, "kind") == 2 && str(n, "projectName").equals(str(p, "project"))).isEmpty();
            people += today;
            rateSum += rate;
            risky += risk ? 1 : 0;
            if (bool(p, "starred")) {
                JsonObject d = o("buildingTypeName", p.get("businessTypeName"), "projectId", num(p, "projectId"), "projectName", str(p, "project"));
                for (String k : List.of("attendancePeopleNumToday", "imageUrl", "milestoneDate", "milestoneName", "projectNature",
                        "projectUrl", "scheduleAchievementRate")) d.add(k, p.get(k));
                focus.add(d);
            }
            infos.add(o("asdeviateConstructionPeriodRate", 100 - rate, "attendancePeopleNumToday", today, "attendancePeopleRate",
                    Math.min(100, today), "gapRateGrade", risk ? 2 : 0, "projectActuleRatio", rate, "projectId", num(p, "projectId"),
                    "projectLabel", risk ? 1 : 0, "projectName", str(p, "project"), "projectUrl", str(p, "projectUrl")));
        }
        h.add("focusProjectDTO", o("focusProjectUrl", str(t, "focusProjectUrl"), "projectDetailDTOList", focus));
        boolean board = "BM3".equals(str(role(c.s.roleId), "roleCode"));
        h.add("projectBoardDTO", !board ? JsonNull.INSTANCE : o("projectBoardUrl", str(t, "projectBoardUrl"), "projectInfos", infos,
                "dataBoardBaseInfoResp", o("attendancePeopleNumToday", people, "estimateLabor", people, "riskProjectCnt", risky,
                        "avgProgressAchievedRate", projects.isEmpty() ? 0 : rateSum / projects.size(),
                        "inProgressProjectCnt", filter(projects, p -> "IN_PROGRESS".equals(str(p, "projectStatus"))).size())));
        return h;
    }

    // ------------------------------------------------------------------------------------------------- app update

    /** Maia's AppUpdateModel {code:0, msg, data:AppUpdateDataModel} for params platform, appKey, versionCode, deviceId. */
    private static Reply checkVersion(JsonObject in, HttpExchange ex) {
        if (str(in, "appKey").isEmpty() || !str(in, "versionCode").matches("\\d+"))
            return json(200, o("code", 400, "msg", "appKey和versionCode不能为空", "data", null));
        JsonObject newest = sorted(arr("appVersions"), "versionCode", true).stream().findFirst().orElse(null);
        if (newest == null) return json(200, o("code", 0, "msg", "success", "data", o("haveNewVersion", 0)));
        String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + port());
        return json(200, o("code", 0, "msg", "success", "data", o("haveNewVersion", num(newest, "versionCode") > num(in, "versionCode") ? 1 : 0,
                "versionName", str(newest, "versionName"), "versionCode", num(newest, "versionCode"),
                "downloadUrl", "http://" + host + "/download/" + str(newest, "fileName"), "content", str(newest, "content"),
                "title", str(newest, "title"), "forceUpdate", num(newest, "forceUpdate"))));
    }

    /** An app version's package, or a file of "files" (attachments that pages download; uploads are added there). */
    private static Reply download(String fileName) {
        for (JsonObject v : arr("appVersions"))
            if (str(v, "fileName").equals(fileName))
                return new Reply(200, "application/vnd.android.package-archive", v.has("fileBase64") ? Base64.getDecoder().decode(str(v, "fileBase64"))
                        : str(v, "fileContent").getBytes(StandardCharsets.UTF_8));
        for (JsonObject f : arr("files"))
            if (str(f, "fileName").equals(fileName))
                return new Reply(200, str(f, "contentType"), f.has("fileBase64") ? Base64.getDecoder().decode(str(f, "fileBase64"))
                        : str(f, "fileContent").getBytes(StandardCharsets.UTF_8));
        return new Reply(404, "text/plain; charset=utf-8", ("no such file: " + fileName).getBytes(StandardCharsets.UTF_8));
    }

    /** Multipart upload (the web bridge's network/upload): each file part is kept in "files" (same name: replaced). */
    private static Reply upload(JsonObject in) {
        JsonArray out = new JsonArray();
        if (!in.has("files") || in.getAsJsonArray("files").isEmpty()) return json(200, envelope("400", "没有上传文件", null));
        for (JsonElement e : in.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            state.data.getAsJsonArray("files").asList().removeIf(old -> str(old.getAsJsonObject(), "fileName").equals(str(f, "fileName")));
            state.data.getAsJsonArray("files").add(f);
            out.add(o("fileName", str(f, "fileName"), "size", Base64.getDecoder().decode(str(f, "fileBase64")).length,
                    "url", "/download/" + str(f, "fileName")));
        }
        return json(200, envelope("200", "success", out));
    }

    // ------------------------------------------------------------------------------------------------- statistics (Sharp)

    /** Maia Sharp's event upload (a gzip JSON array of events): each event is kept in "sharpReports" with the app key
     *  and device id of its headers; the answer is SharpReportResultModel {code:"0", message}. */
    private static Reply sharpReport(JsonObject in, HttpExchange ex) {
        String appKey = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("maiaAppKey"), "");
        if (appKey.isEmpty() || !in.has("items") || !in.get("items").isJsonArray())
            return json(200, o("code", "400", "message", "maiaAppKey和事件不能为空"));
        for (JsonElement e : in.getAsJsonArray("items")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            event.addProperty("appKey", appKey);
            event.addProperty("deviceId", ex.getRequestHeaders().getFirst("maiaDeviceId"));
            state.data.getAsJsonArray("sharpReports").add(event);
        }
        return json(200, o("code", "0", "message", "success"));
    }

    /** Maia Sharp's UV request (appId, deviceId, userId): each visit is kept in "uvVisits". */
    private static Reply uvVisit(JsonObject in) {
        if (str(in, "appId").isEmpty() || str(in, "deviceId").isEmpty())
            return json(200, o("code", "400", "message", "appId和deviceId不能为空"));
        state.data.getAsJsonArray("uvVisits").add(o("appId", str(in, "appId"), "deviceId", str(in, "deviceId"), "userId", str(in, "userId")));
        return json(200, o("code", "0", "message", "success"));
    }

    // ------------------------------------------------------------------------------------------------- watermark

    /** Maia WaterMark's upload {appKey, platform, version, wmList:[WMItemModel]}: each record is kept in "watermarks"
     *  with the app key; the answer is WMResponseModel {code:"0", msg}. */
    private static Reply watermarkInsert(JsonObject in) {
        if (str(in, "appKey").isEmpty() || !in.has("wmList") || !in.get("wmList").isJsonArray())
            return json(200, o("code", "400", "msg", "appKey和wmList不能为空"));
        for (JsonElement e : in.getAsJsonArray("wmList")) {
            JsonObject record = e.getAsJsonObject().deepCopy();
            record.addProperty("appKey", str(in, "appKey"));
            state.data.getAsJsonArray("watermarks").add(record);
        }
        return json(200, o("code", "0", "msg", "success"));
    }

    // ------------------------------------------------------------------------------------------------- feedback (Dxc)

    /** Maia Dxc's CheckEvaluateModel {code:0, msg, data:{needEval, floatingLayerWord, url}} for {phone | oaAccount}:
     *  the pending evaluation in "evaluations" for that phone or account, else needEval false. */
    private static Reply checkEvaluate(JsonObject in) {
        if (str(in, "phone").isEmpty() && str(in, "oaAccount").isEmpty())
            return json(200, o("code", 400, "msg", "phone和oaAccount不能同时为空", "data", null));
        for (JsonObject e : arr("evaluations"))
            if (bool(e, "pending") && (str(in, "phone").isEmpty() ? str(e, "oaAccount").equals(str(in, "oaAccount"))
                    : str(e, "phone").equals(str(in, "phone"))))
                return json(200, o("code", 0, "msg", "success", "data", o("needEval", true,
                        "floatingLayerWord", str(e, "floatingLayerWord"), "url", str(e, "url"))));
        return json(200, o("code", 0, "msg", "success", "data", o("needEval", false, "floatingLayerWord", "", "url", "")));
    }

    // ------------------------------------------------------------------------------------------------- mini apps, offline H5

    /*
     * Packages: "miniApps" entries {appId, name, icon, versionCode, file, testCode (a test version, opened by its QR-code
     * string), whitelist {request, upload, download}}, "miniAppSdks" {libVersion, file} (the JS SDK zips that an
     * app.json's libDownloadUrl names) and "offlinePackages" entries {fastAppKey, versionCode, file}.
     * "file" is a zip path (relative to the data file's folder, or absolute); it is served as GET /packages/<name>
     * and its checksum is the MD5 of its bytes. Answers use Maia's envelope {code:0, msg, data}.
     */

    /** Maia's MiniAppCheckVersionModel for {appId, versionCode}: the newest non-test version of the app. */
    private static Reply miniAppCheckVersion(JsonObject in, HttpExchange ex) {
        JsonObject newest = sorted(filter(arr("miniApps"), a -> str(a, "appId").equals(str(in, "appId"))
                && str(a, "testCode").isEmpty()), "versionCode", true).stream().findFirst().orElse(null);
        if (newest == null) return json(200, o("code", 404, "msg", "小程序不存在或已下架", "data", null));
        JsonObject data = packageData(newest, ex);
        data.addProperty("haveNewVersion", num(newest, "versionCode") > num(in, "versionCode") ? 1 : 0);
        return json(200, o("code", 0, "msg", "success", "data", data));
    }

    /** Maia's MiniAppTestModel for {qrCodeStr}: the test version the code names. */
    private static Reply miniAppAnalysisCode(JsonObject in, HttpExchange ex) {
        for (JsonObject a : arr("miniApps"))
            if (!str(a, "testCode").isEmpty() && str(a, "testCode").equals(str(in, "qrCodeStr"))) {
                JsonObject data = packageData(a, ex);
                data.addProperty("appId", str(a, "appId"));
                return json(200, o("code", 0, "msg", "success", "data", data));
            }
        return json(200, o("code", 404, "msg", "二维码无效或已过期", "data", null));
    }

    /** Maia's MiniAppWhiteListModel for {appId}: ";"-separated origins for requests, uploads and downloads. */
    private static Reply miniAppWhiteList(JsonObject in) {
        for (JsonObject a : arr("miniApps"))
            if (str(a, "appId").equals(str(in, "appId")))
                return json(200, o("code", 0, "msg", "success", "data", obj(a, "whitelist")));
        return json(200, o("code", 404, "msg", "小程序不存在或已下架", "data", null));
    }

    /** Maia's BridgeOffLineCheckVersionModel for {fastAppKey, versionCode}: the newest offline H5 package. */
    /**
     * Grey-release devices of the offline packages: "fastAppDevices" [{fastAppKey, deviceId, alias, groups}].
     * registerDevice sets the alias and/or adds groups; deleteDevice (deleteAlias, deleteAllGroups, groups) removes them.
     */
    private static Reply fastAppDevice(JsonObject in, boolean register) {
        String key = str(in, "fastAppKey"), device = str(in, "deviceId");
        if (key.isEmpty() || device.isEmpty()) return json(200, o("code", 400, "msg", "fastAppKey和deviceId不能为空", "data", null));
        JsonObject d = filter(arr("fastAppDevices"), e -> str(e, "fastAppKey").equals(key) && str(e, "deviceId").equals(device))
                .stream().findFirst().orElse(null);
        if (d == null && !register) return json(200, o("code", 404, "msg", "设备未注册", "data", null));
        if (d == null) {
            d = o("fastAppKey", key, "deviceId", device, "alias", "", "groups", new JsonArray());
            state.data.getAsJsonArray("fastAppDevices").add(d);
        }
        JsonArray have = d.getAsJsonArray("groups");
        List<String> groups = new ArrayList<>();
        JsonElement g = in.get("groups");
        if (g != null && g.isJsonArray()) g.getAsJsonArray().forEach(e -> groups.add(e.getAsString()));
        else for (String part : str(in, "groups").replaceAll("[\\[\\]\"\\s]", "").split(",")) if (!part.isEmpty()) groups.add(part);
        if (register) {
            if (in.has("alias")) d.addProperty("alias", str(in, "alias"));
            for (String group : groups) if (!have.contains(new JsonPrimitive(group))) have.add(group);
        } else {
            if (bool(in, "deleteAlias")) d.addProperty("alias", "");
            if (bool(in, "deleteAllGroups")) d.add("groups", new JsonArray());
            else for (String group : groups) have.remove(new JsonPrimitive(group));
        }
        return json(200, o("code", 0, "msg", "success", "data", d));
    }

    private static Reply offlineCheckVersion(JsonObject in, HttpExchange ex) {
        JsonObject newest = sorted(filter(arr("offlinePackages"), p -> str(p, "fastAppKey").equals(str(in, "fastAppKey"))),
                "versionCode", true).stream().findFirst().orElse(null);
        if (newest == null) return json(200, o("code", 404, "msg", "离线包不存在", "data", null));
        JsonObject file = packageData(newest, ex);
        return json(200, o("code", 0, "msg", "success", "data", o("haveNewVersion", num(newest, "versionCode") > num(in, "versionCode") ? 1 : 0,
                "versionCode", num(newest, "versionCode"), "htmlVersion", str(newest, "versionCode"),
                "htmlUrl", str(file, "url"), "htmlMd5", str(file, "checkSum"))));
    }

    private static JsonObject packageData(JsonObject entry, HttpExchange ex) {
        Path file = packagePath(entry);
        String md5;
        try {
            md5 = HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file)));
        } catch (Exception e) {
            throw new Fail("500", "package file unreadable: " + file, 500);
        }
        String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + port());
        return o("versionCode", num(entry, "versionCode"), "name", str(entry, "name"), "icon", str(entry, "icon"),
                "url", "http://" + host + "/packages/" + file.getFileName(), "checkSum", md5, "validator", "");
    }

    private static Path packagePath(JsonObject entry) {
        Path p = Path.of(str(entry, "file"));
        return p.isAbsolute() || dataDir == null ? p : dataDir.resolve(p);
    }

    private static Reply packageFile(String name) {
        List<JsonObject> all = new ArrayList<>(arr("miniApps"));
        all.addAll(arr("offlinePackages"));
        all.addAll(arr("miniAppSdks"));
        for (JsonObject e : all)
            if (!str(e, "file").isEmpty() && packagePath(e).getFileName().toString().equals(name) && Files.isRegularFile(packagePath(e)))
                try {
                    return new Reply(200, "application/zip", Files.readAllBytes(packagePath(e)));
                } catch (IOException x) {
                    throw new Fail("500", "package file unreadable: " + name, 500);
                }
        return new Reply(404, "text/plain; charset=utf-8", ("no such package: " + name).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------------- small helpers

    /** A JSON object from key, value pairs (values through Gson; null stays null). */
    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static List<JsonObject> arr(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = state.data.getAsJsonArray(key);
        if (a != null) a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>(list);
        out.removeIf(keep.negate());
        return out;
    }

    /** Sorted by a field: numerically when both values are numbers, else as text. */
    private static List<JsonObject> sorted(List<JsonObject> list, String key, boolean descending) {
        Comparator<JsonObject> cmp = (a, b) -> str(a, key).matches("-?\\d+") && str(b, key).matches("-?\\d+")
                ? Integer.compare(num(a, key), num(b, key)) : str(a, key).compareTo(str(b, key));
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(descending ? cmp.reversed() : cmp);
        return out;
    }

    /** Copies without the given (server-side) keys. */
    private static JsonArray strip(List<JsonObject> list, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            JsonObject c = o.deepCopy();
            for (String k : keys) c.remove(k);
            out.add(c);
        }
        return out;
    }

    private static JsonObject find(String list, String idKey, int id) {
        for (JsonObject o : arr(list)) if (num(o, idKey) == id) return o;
        return new JsonObject();
    }

    private static JsonObject user(int id) { return find("users", "id", id); }

    private static JsonObject role(int id) { return find("roles", "roleId", id); }

    private static JsonObject tenant(int id) { return find("tenants", "tenantId", id); }

    private static JsonObject userByMobile(String mobile) {
        for (JsonObject u : arr("users")) if (str(u, "mobile").equals(mobile)) return u;
        return null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        try { return (int) Double.parseDouble(str(o, key).trim()); } catch (RuntimeException e) { return 0; }
    }

    private static boolean bool(JsonObject o, String key) { return Boolean.parseBoolean(str(o, key)); }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
