/*
 * Stand-in for the app's REST server (QbankApi), which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver bound to 127.0.0.1, answering in the {code, msg, data} envelope the app reads
 * ("10000" success, "1004" missing or stale token, "10302" no exam target yet, "10001" other refusals).
 * The app's Retrofit factory points its base URLs here (system property qbank.server), keeping the base
 * path, so each endpoint is served under the base paths its callers use. Data lives in QbankStore.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers every route once in the constructor, before the server starts, and then matches each
 * request in serve. Files under /files/ and the library's version check are answered first. Any
 * other request goes through the routes in the order they were added: the HTTP method must match,
 * then one of the route's base paths must prefix the path, and the rest must fully match the
 * pattern, where each {name} matches one segment. The first match wins. call then fills a Req from
 * the path groups, the query and a form or multipart body. Holding the server's lock, it finds the
 * account by the token header, refuses an auth route that has no account, and wraps the handler's
 * result or error in the envelope.
 */
public class QbankServer {

    /** The base paths the app's base URLs carry. */
    static final String N = "/ntce-c/", E = "/exam-c/", A = "/api-c/", S = "/api/", R = "/";

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> bases;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler, String... bases) {
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{[^}]+}", "([^/]+)").replace(".", "\\."));
            this.bases = Arrays.asList(bases);
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: path parameters, query and form fields, multipart parts, the raw body, the caller. */
    static final class Req {
        final List<String> params = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        byte[] body = new byte[0];
        QbankStore.Account acc;

        String p(int i) {
            return params.get(i);
        }

        Long pl(int i) {
            return toLong(params.get(i));
        }

        String q(String k) {
            return query.containsKey(k) ? query.get(k) : form.get(k);
        }

        Long ql(String k) {
            return toLong(q(k));
        }

        int qi(String k, int def) {
            Long v = ql(k);
            return v == null ? def : v.intValue();
        }

        static Long toLong(String s) {
            try {
                return s == null || s.isEmpty() ? null : Long.valueOf(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static final class Part {
        public String name;
        public String fileName;
        public String contentType;
        public byte[] bytes;
    }

    private final HttpServer http;
    private final QbankStore store = new QbankStore();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Part> lastUploads = new HashMap<>();

    private QbankServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "qbank-server");
            t.setDaemon(true);
            return t;
        }));
        routes();
        http.start();
    }

    public static QbankServer start() {
        return start(0);
    }

    public static QbankServer start(int port) {
        try {
            return new QbankServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("qbank stand-in server could not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    // ---------------------------------------------------------------- for tests' own calls

    /** The SMS code last issued for the mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return store.smsCodes.get(mobile);
    }

    /** The bytes last uploaded under this file name (note/avatar uploads), or null. */
    public synchronized byte[] uploadedFile(String fileName) {
        Part p = lastUploads.get(fileName);
        return p == null ? null : p.bytes;
    }

    /** The finished answer audio of a struct ("struct") or rehearse ("rehearse") question for an account, or null. */
    public synchronized byte[] uploadedAudio(String uid, String kind, long qid) {
        return store.audio.get(uid + "/" + kind + "/" + qid);
    }

    /** Sets an account's vipStatus (by uid or mobile); nothing else ever changes it. Returns the uid. */
    public synchronized String setVip(String uidOrMobile, int vipStatus) {
        return store.setVip(uidOrMobile, vipStatus);
    }

    /** The account's profile as the server holds it (uid, nickname, avatarUrl, credit, vipStatus, ...), or null. */
    public synchronized Map<String, Object> account(String uidOrMobile) {
        QbankStore.Account a = store.byUid.containsKey(uidOrMobile) ? store.byUid.get(uidOrMobile) : store.byMobile(uidOrMobile);
        return a == null ? null : store.accountInfo(a);
    }

    /**
     * Plays the "MyQAList" React Native page (its JS does not run here), which loads the account's
     * Q&A: from now on its red dot (redDot/myRedDot) stays off until a newer item appears.
     */
    public synchronized void readQa(String uidOrMobile) {
        QbankStore.Account a = store.byUid.containsKey(uidOrMobile) ? store.byUid.get(uidOrMobile) : store.byMobile(uidOrMobile);
        a.lastRedDotCheck = QbankStore.now();
    }

    /** How many heartbeats (user/heartBeat) the account has sent. */
    public synchronized int heartbeats(String uid) {
        return store.byUid.get(uid).beats;
    }

    /** How often an ad was reported as shown. */
    public synchronized int adViews(long adId) {
        return store.adViews.getOrDefault(adId, 0);
    }

    /** Favourite question ids, wrong-set ids and note count of an account, for checks after a job. */
    public synchronized Map<String, Object> userData(String uid) {
        QbankStore.Account a = store.byUid.get(uid);
        return a == null ? null : QbankStore.map("favorites", new ArrayList<>(a.favorites), "wrong", new ArrayList<>(a.wrong),
                "notes", new ArrayList<>(a.notes.values()), "structFavorites", new ArrayList<>(a.structFav),
                "rehearseFavorites", new ArrayList<>(a.rehearseFav), "structText", new HashMap<>(a.structText));
    }

    /** The answers the stand-in holds for a quiz: question id to isCorrect as it judged them. */
    public synchronized Map<Long, Integer> quizAnswers(long quizId) {
        Map<Long, Integer> m = new HashMap<>();
        QbankStore.Quiz q = store.quizzes.get(quizId);
        if (q != null) q.answers.forEach((qid, ua) -> m.put(qid, QbankStore.intOf(ua, "isCorrect")));
        return m;
    }

    // ---------------------------------------------------------------- routes

    private void get(String path, boolean auth, Handler h, String... bases) {
        routes.add(new Route("GET", path, auth, h, bases));
    }

    private void post(String path, boolean auth, Handler h, String... bases) {
        routes.add(new Route("POST", path, auth, h, bases));
    }

    private void routes() {
        final QbankStore s = store;
        // app version and update check
        get("appVer/{platform}", false, r -> {
            if (!"android".equalsIgnoreCase(r.p(0))) throw QbankStore.fail("不支持的平台");
            return served(s.seed.getAsJsonObject("appVersion"), "latestVerUrl", "minVerUrl");
        }, N);
        // accounts
        get("user/smsCode", false, r -> s.sendSmsCode(r.q("mobile")), N);
        post("user/smsCode/check", false, r -> s.checkSmsCode(r.q("mobile"), r.q("smsCode")), N);
        post("user/checkAccountIsExist", false, r -> s.accountExists(r.q("mobile")), N);
        post("user/register/anonymity", false, r -> s.registerAnonymously(), E, R);
        post("user/login/anonymity", false, r -> s.loginAnonymously(r.q("tmpAcc")), E, R);
        post("user/register", false, r -> s.register(r.q("mobile"), r.q("password"), r.q("smsCode"), r.q("tmpAcc")), N);
        post("user/login", false, r -> s.login(r.q("mobile"), r.q("password")), E);
        post("user/logout", true, r -> s.logout(r.acc), E);
        post("user/resetPassword", false, r -> s.resetPassword(r.q("mobile"), r.q("newPassword"), r.q("smsCode")), N);
        get("user/checkDataConflict", true, r -> s.checkDataConflict(r.acc, r.q("tmpAcc")), E);
        post("user/handleDataConflict", true, r -> s.handleDataConflict(r.acc, r.q("tmpAcc"), r.qi("useVer", 0)), E);
        get("user/data", true, r -> s.accountInfo(r.acc), N, A);
        post("user/data", true, r -> s.updateUserData(r.acc, r.form.get("nickname"), r.form.get("avatarUrl"),
                r.form.containsKey("sex") ? r.qi("sex", 0) : null), N);
        post("user/heartBeat", true, r -> s.heartBeat(r.acc), N);
        get("user/members/count", false, r -> s.memberCount(), N);
        post("user/exam/city", true, r -> s.setExamCity(r.acc, r.ql("examCityId")), N);
        get("province/list", false, r -> QbankStore.map("provinces", s.seed.get("provinces")), N);
        get("city/list", false, r -> QbankStore.map("cities", s.cities(r.ql("provinceId"))), N);
        // exams, subjects, chapters, papers
        get("exam/exams", false, r -> s.exams(), N);
        get("exam/target", true, r -> {
            if (r.acc.examId == null) throw new QbankStore.ApiError("10302", "未设置考试目标");
            return QbankStore.map("examId", r.acc.examId, "subjectId", r.acc.subjectId);
        }, N);
        post("exam/target", true, r -> s.setExamTarget(r.acc, r.q("examId"), r.q("subjectId")), N);
        get("subject/{subjectId}/progresses", true, r -> s.progresses(r.acc, r.p(0)), N);
        get("subject/{subjectId}/chapters/progress", true, r -> s.chapters(r.acc, r.p(0), 1), N);
        get("subject/{subjectId}/wrongSets", true, r -> s.chapters(r.acc, r.p(0), 5), N);
        get("subject/{subjectId}/favorites", true, r -> s.chapters(r.acc, r.p(0), 6), N);
        get("subject/{subjectId}/mockPapers/progress", true, r -> s.papers(r.acc, r.p(0), "mock", r.qi("offset", 0), r.qi("size", 0)), N);
        get("subject/{subjectId}/realPapers/progress", true, r -> s.papers(r.acc, r.p(0), "real", r.qi("offset", 0), r.qi("size", 0)), N);
        // quizzes
        post("quiz/create/smart", true, r -> s.createQuiz(r.acc, 2, null, r.q("subjectId")), N);
        post("quiz/create/chapter/{chapterId}", true, r -> s.createQuiz(r.acc, 1, r.p(0), r.q("subjectId")), N);
        post("quiz/create/realPaper/{paperId}", true, r -> s.createQuiz(r.acc, 3, r.p(0), r.q("subjectId")), N);
        post("quiz/create/mockPaper/{paperId}", true, r -> s.createQuiz(r.acc, 4, r.p(0), r.q("subjectId")), N);
        post("quiz/create/wrongSet/{chapterId}", true, r -> s.createQuiz(r.acc, 5, r.p(0), r.q("subjectId")), N);
        post("quiz/create/favorites/{chapterId}", true, r -> s.createQuiz(r.acc, 6, r.p(0), r.q("subjectId")), N);
        post("quiz/create/plan", true, r -> s.createQuiz(r.acc, 7, r.q("userPlanDetailId"), null), N);
        get("quiz/{quizId}/progress", true, r -> s.quizProgress(r.acc, r.pl(0)), N);
        get("quiz/{quizId}/progress/questions", true, r -> s.quizQuestions(r.acc, r.pl(0), r.q("questionIds")), N);
        post("quiz/{quizId}/answer/version_2_6", true,
                r -> s.submitAnswers(r.acc, r.pl(0), new String(r.body, StandardCharsets.UTF_8)), N);
        post("quiz/{quizId}/submit", true, r -> s.submitQuiz(r.acc, r.pl(0)), N);
        get("quiz/{quizId}/report", true, r -> s.quizReport(r.acc, r.pl(0)), N);
        get("quiz/{qid}/wrongRelNote", true, r -> s.wrongRelNote(r.acc, r.pl(0)), N);
        // favourites, wrong set, shared question
        get("favorites/questions/collectStatus", true, r -> s.collectStatus(r.acc, r.q("questionIds")), N);
        post("favorites/{questionId}/collect", true, r -> s.favorite(r.acc, r.pl(0), true), N);
        post("favorites/{questionId}/delete", true, r -> s.favorite(r.acc, r.pl(0), false), N);
        post("wrongSet/{questionId}/delete", true, r -> s.deleteWrong(r.acc, r.pl(0)), N);
        get("share/question/{questionId}", false, r -> s.sharedQuestion(r.acc, r.pl(0)), A);
        post("channel/share", false, r -> s.shareInfo(r.acc, r.q("key"), r.q("channel")), N);
        // notes and uploads
        post("note/upload", true, r -> {
            Part p = r.parts.get("file");
            if (p == null && !r.parts.isEmpty()) p = r.parts.values().iterator().next();
            if (p == null) throw QbankStore.fail("没有文件");
            String name = r.q("fileName") != null ? r.q("fileName") : p.fileName;
            lastUploads.put(name, p);
            return QbankStore.map("url", url() + "/files/" + s.saveFile(name, p.bytes));
        }, N, S);
        post("note/device/bind", true, r -> {
            for (String k : new String[]{"deviceType", "deviceInfo", "deviceNo", "version"}) r.acc.device.put(k, r.q(k));
            return "";
        }, N);
        post("note/v2.2/list", true, r -> s.listNotes(r.acc, r.qi("offset", 0), r.qi("size", 0)), N, S);
        post("note/save", true, r -> s.saveNote(r.acc, r.ql("noteId"), r.ql("qid"), r.q("keys"), r.q("html"), r.qi("stype", 0)), S);
        post("note/config/save", true, r -> {
            r.acc.enableRemind = r.qi("enableRemind", 1) == 1 ? 1 : 0;
            return "";
        }, N);
        post("note/config/query", true, r -> QbankStore.map("enableRemind", r.acc.enableRemind), N);
        post("note/{noteId}/detail", true, r -> s.note(r.acc, r.pl(0)), S);
        post("note/{noteId}/delete", true, r -> s.deleteNote(r.acc, r.pl(0)), N, S);
        // interview: structured questions and rehearsals
        get("interview/struct/questions", false, r -> s.structQuestions(r.acc, r.q("examId"), 0, r.qi("limit", 0), false), N);
        get("interview/struct/favorites", true, r -> s.structQuestions(r.acc, r.q("examId"), r.qi("offset", 0), r.qi("limit", 0), true), N);
        get("interview/struct/{qid}/detail", false, r -> s.structDetail(r.acc, r.p(0)), N);
        post("interview/struct/{qid}/text", true, r -> s.structText(r.acc, r.pl(0), r.q("text")), E, N);
        post("interview/struct/{qid}/collect", true, r -> s.collect(r.acc, r.pl(0), true, true), E, N);
        post("interview/struct/{qid}/delete", true, r -> s.collect(r.acc, r.pl(0), true, false), E);
        post("interview/struct/{qid}/audio", true, r -> s.audioChunk(r.acc, url(), "struct", r.pl(0), r.ql("offset") == null ? 0 : r.ql("offset"),
                "true".equals(r.q("finish")), r.q("md5"), r.body), N);
        get("interview/rehearse/subjects", false, r -> s.rehearseSubjects(r.acc, r.q("examId")), E);
        post("interview/rehearse/target", true, r -> s.setRehearseTarget(r.acc, r.q("examId"), r.q("subjectId")), E);
        get("interview/rehearse/question", true, r -> s.rehearseQuestion(r.acc, r.q("subjectId")), N);
        get("interview/rehearse/favorites", true, r -> s.rehearseFavorites(r.acc, r.q("examId"), r.qi("offset", 0), r.qi("limit", 0)), N);
        get("interview/rehearse/{qid}/detail", false, r -> s.rehearseDetail(r.acc, r.p(0)), N);
        post("interview/rehearse/{qid}/collect", true, r -> s.collect(r.acc, r.pl(0), false, true), E);
        post("interview/rehearse/{qid}/delete", true, r -> s.collect(r.acc, r.pl(0), false, false), E);
        post("interview/rehearse/{qid}/audio", true, r -> s.audioChunk(r.acc, url(), "rehearse", r.pl(0), r.ql("offset") == null ? 0 : r.ql("offset"),
                "true".equals(r.q("finish")), r.q("md5"), r.body), N);
        // study plans
        post("study/plan/create", true, r -> s.createPlan(r.acc, r.ql("planId"), r.qi("questionNum", 0)), N);
        post("study/plan/user/list", true, r -> s.planDays(r.acc, r.ql("userPlanId")), N);
        post("study/plan/share/report", true, r -> s.planShare(r.acc, r.q("userPlanDetailId")), N);
        post("study/plan/push/conf", true, r -> {
            r.acc.planPush = r.qi("pushStatus", 0);
            return "";
        }, N);
        post("study/plan/push/query", true, r -> QbankStore.map("config", r.acc.planPush), N);
        post("study/plan/{userPlanId}/info", true, r -> s.planInfo(r.acc, r.pl(0)), N);
        post("study/plan/{subjectId}/list", true, r -> s.plans(r.acc, r.p(0)), N);
        // reports, articles, ads, config, credit
        get("report/v2.3/data", true, r -> s.userReport(r.acc), N, A);
        get("information/last/update", false, r -> s.lastUpdate(r.q("examId")), N, A);
        get("information/{infoType}/list", false, r -> s.information(r.p(0), r.qi("pageNo", 1), r.qi("pageSize", 10), r.q("examId")), A);
        post("redDot/myRedDot", true, r -> s.redDot(r.acc), N);
        get("ad/app/start/screen", false, r -> served(s.ad("start"), "adContent"), N);
        get("ad/app/in/detail", false, r -> served(s.ad("inApp"), "adContent"), N);
        post("ad/log/save", false, r -> s.logAd(r.ql("adId") == null ? -1 : r.ql("adId")), N);
        post("oa/college/conf", false, r -> s.seed.getAsJsonObject("config").get("college"), N);
        post("credit/conf", false, r -> s.seed.getAsJsonObject("config").get("credit"), N);
        post("credit/rule/info", false, r -> s.creditRules(r.acc), N);
        post("credit/record/add", true, r -> s.addCreditRecord(r.acc, r.qi("recordType", -1)), N);
        post("credit/record/list", true, r -> s.creditRecords(r.acc, r.qi("pageNo", 1), r.qi("pageSize", 10)), N);
        post("user/reward", false, r -> s.rewards(r.qi("pageNo", 1), r.qi("pageSize", 10)), A);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = store.files.get(URLDecoder.decode(path.substring(7), "UTF-8"));
                }
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            // The lib's update check (VersionApi) answers in its own {code, msg, updateInfo} shape.
            if (path.endsWith("/info/AppVersionInfo/checkversion")) {
                Map<String, String> q = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), q);
                sendJson(ex, checkVersion(q));
                return;
            }
            for (Route route : routes) {
                if (!route.method.equals(ex.getRequestMethod())) continue;
                for (String base : route.bases) {
                    if (!path.startsWith(base)) continue;
                    Matcher m = route.pattern.matcher(path.substring(base.length()));
                    if (m.matches()) {
                        sendJson(ex, call(ex, route, m, body));
                        return;
                    }
                }
            }
            send(ex, 404, ("no endpoint " + ex.getRequestMethod() + " " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> call(HttpExchange ex, Route route, Matcher m, byte[] body) throws Exception {
        Req r = new Req();
        for (int i = 1; i <= m.groupCount(); i++) r.params.add(URLDecoder.decode(m.group(i), "UTF-8"));
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        r.body = body;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        } else if (type != null && type.startsWith("multipart/")) {
            parseMultipart(type, body, r.parts);
        }
        synchronized (this) {
            r.acc = store.byToken(ex.getRequestHeaders().getFirst("token"));
            if (route.auth && r.acc == null) return envelope("1004", "请登录", null);
            try {
                return envelope("10000", "success", route.handler.handle(r));
            } catch (QbankStore.ApiError e) {
                return envelope(e.code, e.getMessage(), null);
            } catch (RuntimeException e) {
                return envelope(QbankStore.FAIL, "参数错误", null);
            }
        }
    }

    /**
     * A copy of a seed object whose file URLs (the ad image, the app package) point at this stand-in,
     * which serves each file under /files/seed/NAME: a plain PNG for an image, an empty archive else.
     */
    private com.google.gson.JsonObject served(com.google.gson.JsonObject seed, String... urlKeys) throws IOException {
        com.google.gson.JsonObject o = seed.deepCopy();
        for (String key : urlKeys) {
            String name = o.get(key).getAsString().replaceAll(".*/", "");
            if (!store.files.containsKey("seed/" + name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (name.endsWith(".png")) {
                    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(360, 640, java.awt.image.BufferedImage.TYPE_INT_RGB);
                    java.awt.Graphics g = image.getGraphics();
                    g.setColor(new java.awt.Color(0x2196F3));
                    g.fillRect(0, 0, 360, 640);
                    javax.imageio.ImageIO.write(image, "png", out);
                } else {
                    new java.util.zip.ZipOutputStream(out).close();
                }
                store.files.put("seed/" + name, out.toByteArray());
            }
            o.addProperty(key, url() + "/files/seed/" + name);
        }
        return o;
    }

    private synchronized Map<String, Object> checkVersion(Map<String, String> q) {
        com.google.gson.JsonObject v = store.seed.getAsJsonObject("appVersion");
        Long code = Req.toLong(q.get("versionCode"));
        boolean newer = code != null && code < v.get("latestVerCode").getAsLong();
        return QbankStore.map("code", newer ? 1000 : 1002, "msg", newer ? "有新版本" : "已是最新版本",
                "updateInfo", newer ? v : null);
    }

    private static Map<String, Object> envelope(String code, String msg, Object data) {
        Map<String, Object> m = QbankStore.map("code", code, "msg", msg);
        m.put("data", data);
        return m;
    }

    private void sendJson(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, gson.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: parts split at "--boundary", headers up to the blank line, then the bytes up to CRLF--boundary. */
    static void parseMultipart(String contentType, byte[] body, Map<String, Part> into) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) break;
            int next = indexOf(body, delim, headersEnd + 4);
            if (next < 0) break;
            Part part = new Part();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher nm = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(line);
                    if (nm.find()) part.name = nm.group(1);
                    Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                    if (fm.find()) part.fileName = fm.group(1);
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int end = next - 2;
            part.bytes = Arrays.copyOfRange(body, headersEnd + 4, Math.max(end, headersEnd + 4));
            into.put(part.name == null ? String.valueOf(into.size()) : part.name, part);
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
