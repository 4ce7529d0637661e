/*
 * Stand-in for the app's REST server (can't be had): the in-memory store behind stubserver.QbankServer.
 * Seeded from /stubserver/seed.json; accounts, SMS codes, tokens, quizzes, answers, favourites, notes,
 * uploads, interview answers, plans and credit are kept in memory for the life of the server.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class QbankStore {

    /** A business error: answered with this code and msg and no data. */
    public static class ApiError extends RuntimeException {
        public final String code;

        public ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final String FAIL = "10001";

    static ApiError fail(String msg) {
        return new ApiError(FAIL, msg);
    }

    public static class Account {
        public String uid;
        public String mobile;
        String password;
        public boolean guest;
        public String tmpAcc;
        String token;
        String nickname;
        String avatarUrl;
        int sex;
        int credit;
        int vipStatus;
        Long examCityId;
        Long examProvinceId;
        String examCityName;
        String examId;
        String subjectId;
        String rehearseExamId;
        String rehearseSubjectId;
        int rehearseCursor;
        int enableRemind = 1;
        int planPush = 1;
        Map<String, String> device = new HashMap<>();
        Set<Long> favorites = new LinkedHashSet<>();
        Set<Long> wrong = new LinkedHashSet<>();
        Map<Long, Boolean> lastCorrect = new HashMap<>();
        Map<Long, Map<String, Object>> notes = new LinkedHashMap<>();
        Set<Long> structFav = new LinkedHashSet<>();
        Set<Long> rehearseFav = new LinkedHashSet<>();
        Map<Long, String> structText = new HashMap<>();
        Map<Long, String> audioUrl = new HashMap<>();
        List<Map<String, Object>> creditRecords = new ArrayList<>();
        Map<Integer, String> ruleDone = new HashMap<>();
        Map<Long, long[]> userPlans = new LinkedHashMap<>();
        TreeMap<String, int[]> daily = new TreeMap<>();
        long onlineSecs;
        long lastBeat;
        int beats;
        String lastRedDotCheck = "";
    }

    static class Quiz {
        long quizId;
        String uid;
        int quizType;
        String name;
        int status;
        String subjectId;
        String srcId;
        String srcName;
        String userPlanDetailId;
        List<Long> qids = new ArrayList<>();
        Map<Long, JsonObject> answers = new HashMap<>();
        Map<String, Object> report;
        long created = System.currentTimeMillis();
    }

    final Gson gson = new Gson();
    final JsonObject seed;
    final Map<Long, JsonObject> questions = new LinkedHashMap<>();
    final Map<String, Account> byUid = new LinkedHashMap<>();
    final Map<String, Account> byToken = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Long, Quiz> quizzes = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, byte[]> audio = new HashMap<>();
    final Map<Long, Integer> adViews = new HashMap<>();
    final Map<String, Object[]> shareKeys = new HashMap<>();
    final Random random = new Random();
    long nextId = 1000;

    public QbankStore() {
        seed = new JsonParser().parse(new InputStreamReader(
                QbankStore.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            questions.put(q.get("qid").getAsLong(), q);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Account a = newAccount(false);
            a.mobile = u.get("mobile").getAsString();
            a.password = u.get("password").getAsString();
            a.nickname = str(u, "nickname");
            a.sex = u.has("sex") ? u.get("sex").getAsInt() : 0;
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static Integer intOf(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    long id() {
        return ++nextId;
    }

    List<JsonObject> seedList(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    JsonObject find(String key, String idField, String id) {
        for (JsonObject o : seedList(key)) {
            if (o.get(idField).getAsString().equals(id)) return o;
        }
        return null;
    }

    Account newAccount(boolean guest) {
        Account a = new Account();
        a.uid = String.valueOf(id());
        a.guest = guest;
        byUid.put(a.uid, a);
        return a;
    }

    String issueToken(Account a) {
        if (a.token != null) byToken.remove(a.token);
        a.token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        byToken.put(a.token, a);
        return a.token;
    }

    public Account byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    Account byMobile(String mobile) {
        for (Account a : byUid.values()) {
            if (!a.guest && mobile != null && mobile.equals(a.mobile)) return a;
        }
        return null;
    }

    Account byTmpAcc(String tmpAcc) {
        for (Account a : byUid.values()) {
            if (a.guest && tmpAcc != null && tmpAcc.equals(a.tmpAcc)) return a;
        }
        return null;
    }

    static boolean hasData(Account a) {
        return !a.lastCorrect.isEmpty() || !a.favorites.isEmpty() || !a.notes.isEmpty();
    }

    /** The guest's practice data goes over to the account (used on register and on conflict resolution). */
    void takeOver(Account to, Account from) {
        to.favorites.addAll(from.favorites);
        to.wrong.addAll(from.wrong);
        to.lastCorrect.putAll(from.lastCorrect);
        to.notes.putAll(from.notes);
        to.structFav.addAll(from.structFav);
        to.rehearseFav.addAll(from.rehearseFav);
        to.structText.putAll(from.structText);
        to.audioUrl.putAll(from.audioUrl);
        for (Map.Entry<String, int[]> e : from.daily.entrySet()) {
            int[] d = to.daily.computeIfAbsent(e.getKey(), k -> new int[2]);
            d[0] += e.getValue()[0];
            d[1] += e.getValue()[1];
        }
        for (Quiz q : quizzes.values()) {
            if (q.uid.equals(from.uid)) q.uid = to.uid;
        }
        if (to.examId == null) {
            to.examId = from.examId;
            to.subjectId = from.subjectId;
        }
    }

    // ---------------------------------------------------------------- accounts

    public Map<String, Object> accountInfo(Account a) {
        return map("uid", a.uid, "nickname", a.nickname, "avatarUrl", a.avatarUrl,
                "loginName", a.guest ? a.tmpAcc : a.mobile, "mobile", a.mobile, "sex", a.sex,
                "credit", a.credit, "vipStatus", a.vipStatus);
    }

    Map<String, Object> loginInfo(Account a) {
        Map<String, Object> m = accountInfo(a);
        m.put("token", a.token);
        if (a.guest) m.put("tmpAcc", a.tmpAcc);
        if (a.examCityId != null) {
            m.put("examCityId", a.examCityId);
            m.put("examProvinceId", a.examProvinceId);
            m.put("examCityName", a.examCityName);
        }
        return m;
    }

    static void checkMobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw fail("手机号格式不正确");
    }

    public String sendSmsCode(String mobile) {
        checkMobile(mobile);
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return "";
    }

    void checkSms(String mobile, String code, boolean consume) {
        String issued = smsCodes.get(mobile);
        if (issued == null || !issued.equals(code)) throw fail("验证码错误");
        if (consume) smsCodes.remove(mobile);
    }

    public String checkSmsCode(String mobile, String code) {
        checkSms(mobile, code, false);
        return "";
    }

    public Map<String, Object> accountExists(String mobile) {
        checkMobile(mobile);
        return map("isExist", byMobile(mobile) != null ? "1" : "0");
    }

    public String register(String mobile, String password, String smsCode, String tmpAcc) {
        checkMobile(mobile);
        if (byMobile(mobile) != null) throw fail("该手机号已注册");
        if (password == null || password.length() < 6) throw fail("密码至少6位");
        checkSms(mobile, smsCode, true);
        Account a = newAccount(false);
        a.mobile = mobile;
        a.password = password;
        Account g = byTmpAcc(tmpAcc);
        if (g != null) takeOver(a, g);
        return "";
    }

    public Map<String, Object> login(String mobile, String password) {
        Account a = byMobile(mobile);
        if (a == null) throw fail("账号不存在");
        if (password == null || !password.equals(a.password)) throw fail("密码错误");
        issueToken(a);
        return loginInfo(a);
    }

    public String logout(Account a) {
        byToken.remove(a.token);
        a.token = null;
        return "";
    }

    public String resetPassword(String mobile, String newPassword, String smsCode) {
        Account a = byMobile(mobile);
        if (a == null) throw fail("账号不存在");
        if (newPassword == null || newPassword.length() < 6) throw fail("密码至少6位");
        checkSms(mobile, smsCode, true);
        a.password = newPassword;
        if (a.token != null) logout(a);
        return "";
    }

    public Map<String, Object> registerAnonymously() {
        Account a = newAccount(true);
        a.tmpAcc = "tmp" + a.uid + Integer.toHexString(random.nextInt(0xffff));
        return map("tmpAcc", a.tmpAcc);
    }

    public Map<String, Object> loginAnonymously(String tmpAcc) {
        Account a = byTmpAcc(tmpAcc);
        if (a == null) throw fail("临时账号不存在");
        issueToken(a);
        return loginInfo(a);
    }

    public Map<String, Object> checkDataConflict(Account a, String tmpAcc) {
        Account g = byTmpAcc(tmpAcc);
        boolean conflict = g != null && g != a && hasData(g) && hasData(a);
        return map("inConflict", conflict ? 1 : 0);
    }

    /** useVer 2 (the app's StorageMode.LOCAL) keeps this device's (the guest's) data as well; 1 (CLOUD) keeps the account's alone. */
    public Map<String, Object> handleDataConflict(Account a, String tmpAcc, int useVer) {
        Account g = byTmpAcc(tmpAcc);
        if (g != null && g != a && useVer == 2) takeOver(a, g);
        issueToken(a);
        return loginInfo(a);
    }

    public Map<String, Object> updateUserData(Account a, String nickname, String avatarUrl, Integer sex) {
        if (nickname != null) {
            if (nickname.trim().isEmpty()) throw fail("昵称不能为空");
            a.nickname = nickname.trim();
        }
        if (avatarUrl != null) a.avatarUrl = avatarUrl;
        if (sex != null) a.sex = sex;
        if (a.nickname != null && a.avatarUrl != null) addCredit(a, 4);
        return accountInfo(a);
    }

    public String setVip(String uidOrMobile, int vipStatus) {
        Account a = byUid.containsKey(uidOrMobile) ? byUid.get(uidOrMobile) : byMobile(uidOrMobile);
        if (a == null) throw fail("账号不存在");
        a.vipStatus = vipStatus;
        return a.uid;
    }

    public String heartBeat(Account a) {
        long now = System.currentTimeMillis();
        if (a.lastBeat > 0 && now - a.lastBeat < 5 * 60 * 1000L) a.onlineSecs += (now - a.lastBeat) / 1000;
        a.lastBeat = now;
        a.beats++;
        return "";
    }

    // ---------------------------------------------------------------- exams, areas

    public Map<String, Object> exams() {
        return map("applyCondUrl", str(seed, "applyCondUrl"), "exams", seed.get("exams"));
    }

    JsonObject subject(String subjectId) {
        for (JsonObject e : seedList("exams")) {
            for (JsonElement s : e.getAsJsonArray("subjects")) {
                if (s.getAsJsonObject().get("subjectId").getAsString().equals(subjectId)) return s.getAsJsonObject();
            }
        }
        return null;
    }

    public String setExamTarget(Account a, String examId, String subjectId) {
        JsonObject exam = find("exams", "examId", examId == null ? "" : examId);
        if (exam == null) throw fail("考试不存在");
        boolean found = false;
        for (JsonElement s : exam.getAsJsonArray("subjects")) {
            found |= s.getAsJsonObject().get("subjectId").getAsString().equals(subjectId);
        }
        if (!found) throw fail("科目不存在");
        a.examId = examId;
        a.subjectId = subjectId;
        return "";
    }

    public List<JsonObject> cities(Long provinceId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : seedList("cities")) {
            if (provinceId == null || c.get("provinceId").getAsLong() == provinceId) list.add(c);
        }
        return list;
    }

    public String setExamCity(Account a, Long cityId) {
        for (JsonObject c : seedList("cities")) {
            if (cityId != null && c.get("cityId").getAsLong() == cityId) {
                a.examCityId = cityId;
                a.examProvinceId = c.get("provinceId").getAsLong();
                a.examCityName = str(c, "cityName");
                return "";
            }
        }
        throw fail("城市不存在");
    }

    // ---------------------------------------------------------------- questions and quizzes

    JsonObject question(Account a, long qid) {
        JsonObject q = questions.get(qid);
        if (q == null) return null;
        JsonObject copy = q.deepCopy();
        copy.remove("subjectId");
        copy.remove("chapterId");
        copy.remove("paperIds");
        copy.addProperty("isCollect", a != null && a.favorites.contains(qid) ? 1 : 0);
        return copy;
    }

    List<Long> qidsWhere(String field, String value) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject q : questions.values()) {
            if (value.equals(str(q, field))) ids.add(q.get("qid").getAsLong());
        }
        return ids;
    }

    List<Long> paperQids(String paperId) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject q : questions.values()) {
            for (JsonElement p : q.getAsJsonArray("paperIds")) {
                if (p.getAsString().equals(paperId)) ids.add(q.get("qid").getAsLong());
            }
        }
        return ids;
    }

    Quiz latestQuiz(Account a, int type, String srcId) {
        Quiz last = null;
        for (Quiz q : quizzes.values()) {
            if (q.uid.equals(a.uid) && q.quizType == type && srcId.equals(q.srcId)) last = q;
        }
        return last;
    }

    Map<String, Object> quizRecord(Quiz q) {
        if (q == null) return null;
        // the app's quiz status: 1 in progress, 2 finished (submitted)
        Map<String, Object> m = map("quizId", q.quizId, "quizType", q.quizType, "name", q.name, "status", q.status == 1 ? 2 : 1,
                "answerCount", answered(q));
        if (q.report != null) m.put("userScore", q.report.get("userScore"));
        return m;
    }

    static int answered(Quiz q) {
        int n = 0;
        for (JsonObject ua : q.answers.values()) {
            if (isAnswered(ua)) n++;
        }
        return n;
    }

    static boolean isAnswered(JsonObject ua) {
        if (str(ua, "answer") != null && !str(ua, "answer").isEmpty()) return true;
        if (str(ua, "essayAnswer") != null && !str(ua, "essayAnswer").isEmpty()) return true;
        if (ua.has("children") && ua.get("children").isJsonArray()) {
            for (JsonElement c : ua.getAsJsonArray("children")) {
                if (isAnswered(c.getAsJsonObject())) return true;
            }
        }
        return false;
    }

    public Map<String, Object> chapters(Account a, String subjectId, int kind) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject c : seedList("chapters")) {
            if (!c.get("subjectId").getAsString().equals(subjectId)) continue;
            String chapterId = c.get("chapterId").getAsString();
            List<Long> ids = qidsWhere("chapterId", chapterId);
            int type = 1;
            if (kind != 1) {
                Set<Long> own = kind == 5 ? a.wrong : a.favorites;
                ids.retainAll(own);
                type = kind;
                if (ids.isEmpty()) continue;
            }
            list.add(map("chapterId", chapterId, "chapterName", str(c, "chapterName"), "questionCount", ids.size(),
                    "quiz", quizRecord(latestQuiz(a, type, chapterId))));
        }
        return map("chapters", list);
    }

    public Map<String, Object> papers(Account a, String subjectId, String kind, int offset, int size) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject p : seedList("papers")) {
            if (!p.get("subjectId").getAsString().equals(subjectId) || !kind.equals(str(p, "kind"))) continue;
            String paperId = p.get("paperId").getAsString();
            list.add(map("paperId", paperId, "paperName", str(p, "paperName"), "difficulty", intOf(p, "difficulty"),
                    "durationInMins", intOf(p, "durationInMins"), "questionCount", paperQids(paperId).size(),
                    "quiz", quizRecord(latestQuiz(a, "real".equals(kind) ? 3 : 4, paperId))));
        }
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = size <= 0 ? list.size() : Math.min(from + size, list.size());
        return map("papers", new ArrayList<>(list.subList(from, to)));
    }

    public Map<String, Object> createQuiz(Account a, int type, String srcId, String subjectId) {
        Quiz q = new Quiz();
        q.quizType = type;
        q.subjectId = subjectId;
        q.srcId = srcId;
        switch (type) {
            case 1:
            case 5:
            case 6: {
                JsonObject c = find("chapters", "chapterId", srcId);
                if (c == null || !c.get("subjectId").getAsString().equals(subjectId)) throw fail("章节不存在");
                q.srcName = str(c, "chapterName");
                q.qids.addAll(qidsWhere("chapterId", srcId));
                if (type != 1) {
                    q.qids.retainAll(type == 5 ? a.wrong : a.favorites);
                    if (q.qids.isEmpty()) throw fail(type == 5 ? "暂无错题" : "暂无收藏");
                }
                q.name = q.srcName;
                break;
            }
            case 2: {
                if (subject(subjectId) == null) throw fail("科目不存在");
                List<Long> fresh = new ArrayList<>(), wrong = new ArrayList<>(), rest = new ArrayList<>();
                for (long id : qidsWhere("subjectId", subjectId)) {
                    (!a.lastCorrect.containsKey(id) ? fresh : a.wrong.contains(id) ? wrong : rest).add(id);
                }
                Collections.shuffle(fresh, random);
                Collections.shuffle(rest, random);
                q.qids.addAll(fresh);
                q.qids.addAll(wrong);
                q.qids.addAll(rest);
                while (q.qids.size() > 5) q.qids.remove(q.qids.size() - 1);
                q.name = "智能练习";
                q.srcId = subjectId;
                break;
            }
            case 3:
            case 4: {
                JsonObject p = find("papers", "paperId", srcId);
                if (p == null || !(type == 3 ? "real" : "mock").equals(str(p, "kind"))) throw fail("试卷不存在");
                q.srcName = str(p, "paperName");
                q.name = q.srcName;
                q.qids.addAll(paperQids(srcId));
                break;
            }
            case 7: {
                JsonObject day = planDay(a, srcId);
                q.userPlanDetailId = srcId;
                q.name = str(day, "title");
                q.srcName = q.name;
                for (JsonElement e : day.getAsJsonArray("questionIds")) q.qids.add(e.getAsLong());
                q.subjectId = str(planOf(a, srcId), "subjectId");
                break;
            }
            default:
                throw fail("未知的练习类型");
        }
        if (q.qids.isEmpty()) throw fail("暂无题目");
        q.quizId = id();
        q.uid = a.uid;
        quizzes.put(q.quizId, q);
        return quizMap(a, q);
    }

    Quiz ownQuiz(Account a, Long quizId) {
        Quiz q = quizId == null ? null : quizzes.get(quizId);
        if (q == null || !q.uid.equals(a.uid)) throw fail("练习不存在");
        return q;
    }

    Map<String, Object> quizMap(Account a, Quiz q) {
        List<Object> sheet = new ArrayList<>();
        for (long qid : q.qids) {
            JsonObject ua = q.answers.get(qid);
            JsonObject m = ua != null ? ua.deepCopy() : new JsonObject();
            JsonObject question = questions.get(qid);
            m.addProperty("questionId", qid);
            m.addProperty("questionType", str(question, "type"));
            m.addProperty("isCollect", a.favorites.contains(qid) ? 1 : 0);
            m.addProperty("isWrongQuestion", a.wrong.contains(qid) ? 1 : 0);
            if (ua == null && question.has("children")) {
                JsonArray children = new JsonArray();
                for (JsonElement c : question.getAsJsonArray("children")) {
                    JsonObject cq = c.getAsJsonObject(), cu = new JsonObject();
                    cu.add("questionId", cq.get("qid"));
                    cu.add("questionType", cq.get("type"));
                    children.add(cu);
                }
                m.add("children", children);
            }
            sheet.add(m);
        }
        return map("quizId", q.quizId, "quizType", q.quizType, "name", q.name, "status", q.status, "userAnswers", sheet);
    }

    public Map<String, Object> quizProgress(Account a, Long quizId) {
        return quizMap(a, ownQuiz(a, quizId));
    }

    public Map<String, Object> quizQuestions(Account a, Long quizId, String ids) {
        Quiz q = ownQuiz(a, quizId);
        List<Object> list = new ArrayList<>();
        for (String s : (ids == null ? "" : ids).split(",")) {
            try {
                long qid = Long.parseLong(s.trim());
                if (q.qids.contains(qid)) list.add(question(a, qid));
            } catch (NumberFormatException ignore) {
            }
        }
        return map("questions", list);
    }

    /** Choice answers are compared letter by letter; essays count as the user marked them. */
    static Integer judge(JsonObject question, JsonObject ua) {
        if (question.has("children")) {
            if (!ua.has("children") || !ua.get("children").isJsonArray()) return 0;
            Map<Long, JsonObject> given = new HashMap<>();
            for (JsonElement c : ua.getAsJsonArray("children")) {
                given.put(c.getAsJsonObject().get("questionId").getAsLong(), c.getAsJsonObject());
            }
            boolean all = true;
            for (JsonElement c : question.getAsJsonArray("children")) {
                JsonObject cq = c.getAsJsonObject();
                JsonObject cu = given.get(cq.get("qid").getAsLong());
                Integer ok = cu == null ? Integer.valueOf(0) : judge(cq, cu);
                if (cu != null) cu.addProperty("isCorrect", ok);
                all &= ok != null && ok == 1;
            }
            return all ? 1 : 0;
        }
        String type = str(question, "type");
        if ("Essay".equals(type) || "JudgeEssay".equals(type)) {
            Integer self = intOf(ua, "isCorrect");
            return self != null && self == 1 ? 1 : 0;
        }
        String answer = str(ua, "answer");
        if (answer == null) return 0;
        char[] x = answer.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US).toCharArray();
        char[] y = str(question, "answer").toUpperCase(Locale.US).toCharArray();
        java.util.Arrays.sort(x);
        java.util.Arrays.sort(y);
        return java.util.Arrays.equals(x, y) ? 1 : 0;
    }

    public String submitAnswers(Account a, Long quizId, String body) {
        Quiz q = ownQuiz(a, quizId);
        if (q.status == 1) throw fail("练习已提交");
        JsonObject root;
        try {
            root = new JsonParser().parse(body).getAsJsonObject();
        } catch (Exception e) {
            throw fail("答题卡格式错误");
        }
        JsonArray list = root.has("answer") && root.get("answer").isJsonArray() ? root.getAsJsonArray("answer") : new JsonArray();
        int[] day = a.daily.computeIfAbsent(today(), k -> new int[2]);
        for (JsonElement e : list) {
            JsonObject ua = e.getAsJsonObject();
            if (!ua.has("questionId")) continue;
            long qid = ua.get("questionId").getAsLong();
            if (!q.qids.contains(qid) || !isAnswered(ua)) continue;
            ua.remove("id");
            ua.remove("status");
            ua.addProperty("quizId", q.quizId);
            int ok = judge(questions.get(qid), ua);
            ua.addProperty("isCorrect", ok);
            if (!q.answers.containsKey(qid)) {
                day[0]++;
                day[1] += ok;
            }
            q.answers.put(qid, ua);
            a.lastCorrect.put(qid, ok == 1);
            if (ok == 0) a.wrong.add(qid);
        }
        return "";
    }

    Map<String, Object> report(Account a, Quiz q) {
        int total = q.qids.size(), done = 0, correct = 0, score = 0, full = 0;
        for (long qid : q.qids) {
            JsonObject question = questions.get(qid);
            int s = question.has("score") ? question.get("score").getAsInt() : 1;
            full += s;
            JsonObject ua = q.answers.get(qid);
            if (ua == null) continue;
            done++;
            if (intOf(ua, "isCorrect") != null && intOf(ua, "isCorrect") == 1) {
                correct++;
                score += s;
            }
        }
        int rate = total == 0 ? 0 : correct * 100 / total;
        int others = 0, beaten = 0;
        for (Quiz o : quizzes.values()) {
            if (o == q || o.report == null || o.quizType != q.quizType) continue;
            others++;
            if ((Integer) o.report.get("correctPercent") < rate) beaten++;
        }
        int beat = others == 0 ? 100 : beaten * 100 / others;
        JsonArray mottos = seed.getAsJsonArray("mottos");
        Map<String, Object> r = map("quizId", q.quizId, "quizType", q.quizType, "name", q.name,
                "subjectId", q.subjectId, "questionCount", total, "answerCount", done, "correctCount", correct,
                "correctRate", rate + "%", "correctPercent", rate, "beatRate", beat + "%", "userScore", score,
                "totalScore", full, "motto", mottos.get((int) (q.quizId % mottos.size())).getAsJsonObject(),
                "userPlanDetailId", q.userPlanDetailId);
        if (q.quizType == 1 || q.quizType == 5 || q.quizType == 6) {
            r.put("chapterId", q.srcId);
            r.put("chapterName", q.srcName);
        } else if (q.quizType == 3 || q.quizType == 4) {
            r.put("paperId", q.srcId);
            r.put("paperName", q.srcName);
        }
        r.put("userAnswers", quizMap(a, q).get("userAnswers"));
        return r;
    }

    public Map<String, Object> submitQuiz(Account a, Long quizId) {
        Quiz q = ownQuiz(a, quizId);
        if (q.status != 1) {
            q.report = report(a, q);
            q.status = 1;
            String key = "r" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            q.report.put("shareKey", key);
            shareKeys.put(key, new Object[]{q.quizId});
            addCredit(a, 3);
        }
        return q.report;
    }

    public Map<String, Object> quizReport(Account a, Long quizId) {
        Quiz q = ownQuiz(a, quizId);
        return q.report != null ? q.report : report(a, q);
    }

    public Map<String, Object> progresses(Account a, String subjectId) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Quiz> all = new ArrayList<>(quizzes.values());
        Collections.reverse(all);
        for (Quiz q : all) {
            if (!q.uid.equals(a.uid) || !subjectId.equals(q.subjectId) || list.size() >= 5) continue;
            list.add(map("quizId", q.quizId, "quizType", q.quizType, "srcId", q.quizType == 7 ? q.userPlanDetailId : q.srcId,
                    "srcName", q.name, "answerCount", answered(q), "questionCount", q.qids.size()));
        }
        return map("progresses", list);
    }

    public String favorite(Account a, Long qid, boolean add) {
        if (qid == null || !questions.containsKey(qid)) throw fail("题目不存在");
        if (add) a.favorites.add(qid);
        else a.favorites.remove(qid);
        return "";
    }

    public String deleteWrong(Account a, Long qid) {
        if (qid == null || !a.wrong.remove(qid)) throw fail("错题不存在");
        return "";
    }

    public Map<String, Object> collectStatus(Account a, String ids) {
        List<Object> list = new ArrayList<>();
        for (String s : (ids == null ? "" : ids).split(",")) {
            if (s.trim().matches("\\d+")) {
                long qid = Long.parseLong(s.trim());
                list.add(map("questionId", qid, "isCollect", a.favorites.contains(qid) ? 1 : 0));
            }
        }
        return map("userAnswers", list);
    }

    public Map<String, Object> wrongRelNote(Account a, Long qid) {
        boolean hasNote = false;
        for (Map<String, Object> n : a.notes.values()) hasNote |= qid != null && qid.equals(n.get("qid"));
        return map("qid", qid, "shouldShowNoteTip", hasNote ? 0 : 1);
    }

    public JsonObject sharedQuestion(Account a, Long qid) {
        JsonObject q = qid == null ? null : question(a, qid);
        if (q == null) throw fail("题目不存在");
        return q;
    }

    // ---------------------------------------------------------------- notes and files

    public String saveFile(String fileName, byte[] bytes) {
        String key = id() + "/" + (fileName == null || fileName.isEmpty() ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(key, bytes);
        return key;
    }

    public Map<String, Object> saveNote(Account a, Long noteId, Long qid, String keys, String html, int stype) {
        Map<String, Object> n;
        if (noteId == null || noteId <= 0) {
            n = map("noteId", id(), "uid", a.uid, "originTime", now());
        } else {
            n = a.notes.get(noteId);
            if (n == null) throw fail("笔记不存在");
        }
        if (qid != null && qid > 0) n.put("qid", qid);
        if (keys != null) n.put("keys", keys);
        n.put("html", html == null ? "" : html);
        n.put("stype", stype);
        n.put("rtime", now());
        a.notes.put((Long) n.get("noteId"), n);
        return n;
    }

    public Map<String, Object> note(Account a, Long noteId) {
        Map<String, Object> n = noteId == null ? null : a.notes.get(noteId);
        if (n == null) throw fail("笔记不存在");
        return n;
    }

    public String deleteNote(Account a, Long noteId) {
        if (noteId == null || a.notes.remove(noteId) == null) throw fail("笔记不存在");
        return "";
    }

    public Map<String, Object> listNotes(Account a, int offset, int size) {
        List<Map<String, Object>> all = new ArrayList<>(a.notes.values());
        all.sort((x, y) -> ((String) y.get("rtime")).compareTo((String) x.get("rtime")));
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = size <= 0 ? all.size() : Math.min(from + size, all.size());
        return map("notes", new ArrayList<>(all.subList(from, to)));
    }

    // ---------------------------------------------------------------- interview

    Map<String, Object> struct(Account a, JsonObject s) {
        long qid = s.get("qid").getAsLong();
        return map("type", "struct", "qid", qid, "qtype", str(s, "qtype"), "content", str(s, "content"),
                "analysis", str(s, "analysis"), "isCollect", a != null && a.structFav.contains(qid) ? 1 : 0,
                "answer", a == null ? null : a.structText.get(qid), "audioUrl", a == null ? null : a.audioUrl.get(qid));
    }

    JsonObject structById(Long qid) {
        for (JsonObject s : seedList("structQuestions")) {
            if (qid != null && s.get("qid").getAsLong() == qid) return s;
        }
        throw fail("题目不存在");
    }

    public Map<String, Object> structQuestions(Account a, String examId, int offset, int limit, boolean favOnly) {
        List<Object> list = new ArrayList<>();
        int skipped = 0;
        for (JsonObject s : seedList("structQuestions")) {
            if (examId != null && !examId.isEmpty() && !examId.equals(str(s, "examId"))) continue;
            if (favOnly && !a.structFav.contains(s.get("qid").getAsLong())) continue;
            if (skipped++ < offset) continue;
            if (limit > 0 && list.size() >= limit) break;
            list.add(struct(a, s));
        }
        return map("questions", list);
    }

    public Map<String, Object> structDetail(Account a, String qid) {
        try {
            return struct(a, structById(Long.parseLong(qid)));
        } catch (NumberFormatException e) {
            throw fail("题目不存在");
        }
    }

    public String structText(Account a, Long qid, String text) {
        structById(qid);
        a.structText.put(qid, text == null ? "" : text);
        return "";
    }

    public String collect(Account a, Long qid, boolean struct, boolean add) {
        if (struct) structById(qid);
        else rehearseById(qid);
        Set<Long> set = struct ? a.structFav : a.rehearseFav;
        if (add) set.add(qid);
        else set.remove(qid);
        return "";
    }

    /** Chunks arrive in order at their offsets; on finish the whole file's lower-case hex MD5 must match. */
    public String audioChunk(Account a, String base, String kind, Long qid, long offset, boolean finish, String md5, byte[] chunk) {
        if ("struct".equals(kind)) structById(qid);
        else rehearseById(qid);
        String key = a.uid + "/" + kind + "/" + qid;
        byte[] have = offset == 0 ? new byte[0] : audio.getOrDefault(key + ".part", new byte[0]);
        if (offset != have.length) throw fail("分片偏移错误");
        byte[] all = new byte[have.length + chunk.length];
        System.arraycopy(have, 0, all, 0, have.length);
        System.arraycopy(chunk, 0, all, have.length, chunk.length);
        audio.put(key + ".part", all);
        if (finish) {
            audio.remove(key + ".part");
            if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5Hex(all))) throw fail("文件校验失败");
            audio.put(key, all);
            a.audioUrl.put(qid, base + "/files/" + saveFile(kind + "_" + qid + ".mp3", all));
        }
        return "";
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Map<String, Object> rehearseSubjects(Account a, String examId) {
        List<Object> groups = new ArrayList<>();
        for (JsonObject g : seedList("rehearseGroups")) {
            if (examId == null || examId.isEmpty() || examId.equals(str(g, "examId"))) {
                groups.add(map("groupName", str(g, "groupName"), "subjects", g.get("subjects")));
            }
        }
        return map("targetSubjectId", a == null ? null : a.rehearseSubjectId, "groups", groups);
    }

    String[] rehearseSubject(String subjectId) {
        for (JsonObject g : seedList("rehearseGroups")) {
            for (JsonElement s : g.getAsJsonArray("subjects")) {
                JsonObject so = s.getAsJsonObject();
                if (so.get("subjectId").getAsString().equals(subjectId)) {
                    return new String[]{str(g, "examId"), str(g, "groupName"), str(so, "subjectName")};
                }
            }
        }
        return null;
    }

    public String setRehearseTarget(Account a, String examId, String subjectId) {
        String[] s = rehearseSubject(subjectId);
        if (s == null || (examId != null && !examId.isEmpty() && !examId.equals(s[0]))) throw fail("科目不存在");
        a.rehearseExamId = s[0];
        a.rehearseSubjectId = subjectId;
        return "";
    }

    Map<String, Object> rehearse(Account a, JsonObject r) {
        long qid = r.get("qid").getAsLong();
        String[] s = rehearseSubject(str(r, "subjectId"));
        return map("type", "rehearse", "qid", qid, "title", str(r, "title"), "subjectName", s == null ? null : s[2],
                "groupName", s == null ? null : s[1], "content", str(r, "content"), "analysis", str(r, "analysis"),
                "request", str(r, "request"), "isCollect", a != null && a.rehearseFav.contains(qid) ? 1 : 0,
                "audioUrl", a == null ? null : a.audioUrl.get(qid));
    }

    JsonObject rehearseById(Long qid) {
        for (JsonObject r : seedList("rehearseQuestions")) {
            if (qid != null && r.get("qid").getAsLong() == qid) return r;
        }
        throw fail("题目不存在");
    }

    /** Each call gives the subject's next question in turn. */
    public Map<String, Object> rehearseQuestion(Account a, String subjectId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : seedList("rehearseQuestions")) {
            if (str(r, "subjectId").equals(subjectId)) list.add(r);
        }
        if (list.isEmpty()) throw fail("暂无题目");
        return rehearse(a, list.get(a.rehearseCursor++ % list.size()));
    }

    public Map<String, Object> rehearseDetail(Account a, String qid) {
        try {
            return rehearse(a, rehearseById(Long.parseLong(qid)));
        } catch (NumberFormatException e) {
            throw fail("题目不存在");
        }
    }

    public Map<String, Object> rehearseFavorites(Account a, String examId, int offset, int limit) {
        List<Object> list = new ArrayList<>();
        int skipped = 0;
        for (JsonObject r : seedList("rehearseQuestions")) {
            String[] s = rehearseSubject(str(r, "subjectId"));
            if (examId != null && !examId.isEmpty() && (s == null || !examId.equals(s[0]))) continue;
            if (!a.rehearseFav.contains(r.get("qid").getAsLong()) || skipped++ < offset) continue;
            if (limit > 0 && list.size() >= limit) break;
            list.add(rehearse(a, r));
        }
        return map("questions", list);
    }

    // ---------------------------------------------------------------- articles, ads, config

    static Map<String, Object> page(List<?> all, int pageNo, int pageSize, String updateTime) {
        int size = pageSize <= 0 ? 10 : pageSize;
        int from = Math.min(Math.max(pageNo - 1, 0) * size, all.size());
        return map("total", all.size(), "records", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))),
                "updateTime", updateTime);
    }

    List<JsonObject> articles(String infoType, String examId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : seedList("articles")) {
            if ((infoType == null || infoType.equals(str(o, "infoType")))
                    && (examId == null || examId.isEmpty() || examId.equals(str(o, "examId")))) list.add(o);
        }
        list.sort((x, y) -> str(y, "publishTime").compareTo(str(x, "publishTime")));
        return list;
    }

    public Map<String, Object> information(String infoType, int pageNo, int pageSize, String examId) {
        List<JsonObject> list = articles(infoType, examId);
        return page(list, pageNo, pageSize, list.isEmpty() ? null : str(list.get(0), "publishTime"));
    }

    public Map<String, Object> lastUpdate(String examId) {
        List<JsonObject> list = articles("2", examId);
        return map("examId", examId, "updateTime", list.isEmpty() ? "" : str(list.get(0), "publishTime"));
    }

    /** True when an article of the target exam appeared since this account last read its Q&A (readQa); asking changes nothing. */
    public Map<String, Object> redDot(Account a) {
        List<JsonObject> list = articles("2", a.examId);
        String newest = list.isEmpty() ? "" : str(list.get(0), "publishTime");
        boolean dot = newest.compareTo(a.lastRedDotCheck) > 0;
        return map("hasQaRedDot", dot);
    }

    public JsonObject ad(String which) {
        return seed.getAsJsonObject("ads").getAsJsonObject(which);
    }

    public String logAd(long adId) {
        adViews.merge(adId, 1, Integer::sum);
        return "";
    }

    public Map<String, Object> shareInfo(Account a, String key, String channel) {
        JsonObject s = seed.getAsJsonObject("share");
        String title = str(s, "title"), desc = str(s, "desc");
        Object[] ref = key == null ? null : shareKeys.get(key);
        if (ref != null && ref[0] instanceof Long) {
            Quiz q = quizzes.get(ref[0]);
            title = "我在「" + q.name + "」中正确率" + q.report.get("correctRate");
            desc = "击败了" + q.report.get("beatRate") + "的考生";
        } else if (ref != null) {
            title = (String) ref[0];
            desc = (String) ref[1];
        }
        if (a != null) addCredit(a, 2);
        // a recommendation shares a link; every other key a page the app screenshots (ShareActivity2)
        String url = str(s, "url") + "?key=" + (key == null ? "" : key) + "&channel=" + (channel == null ? "" : channel);
        return map("id", key, "title", title, "desc", desc, "iconUrl", str(s, "iconUrl"), "url", url,
                "type", "Recommend".equals(key) ? "link" : "screenshot", "key", key);
    }

    // ---------------------------------------------------------------- plans

    JsonObject plan(long planId) {
        for (JsonObject p : seedList("plans")) {
            if (p.get("planId").getAsLong() == planId) return p;
        }
        throw fail("计划不存在");
    }

    JsonObject planOf(Account a, String userPlanDetailId) {
        String[] parts = userPlanDetailId == null ? new String[0] : userPlanDetailId.split("-");
        long[] up = parts.length == 2 && parts[0].matches("\\d+") ? a.userPlans.get(Long.parseLong(parts[0])) : null;
        if (up == null) throw fail("计划不存在");
        return plan(up[0]);
    }

    JsonObject planDay(Account a, String userPlanDetailId) {
        JsonArray days = planOf(a, userPlanDetailId).getAsJsonArray("days");
        int day = Integer.parseInt(userPlanDetailId.split("-")[1]);
        if (day < 1 || day > days.size()) throw fail("计划不存在");
        if (dayStatus(a, userPlanDetailId.split("-")[0], day) == 0) throw fail("请先完成前一天的计划");
        return days.get(day - 1).getAsJsonObject();
    }

    /** 0 locked, 1 open, 2 done (its quiz submitted); day 1 is open from the start. */
    int dayStatus(Account a, String userPlanId, int day) {
        Quiz q = latestQuiz(a, 7, userPlanId + "-" + day);
        if (q != null && q.status == 1) return 2;
        if (day == 1) return 1;
        return dayStatus(a, userPlanId, day - 1) == 2 ? 1 : 0;
    }

    Map<String, Object> trainingPlan(Account a, JsonObject p) {
        long planId = p.get("planId").getAsLong();
        Map<String, Object> userPlan = null;
        for (Map.Entry<Long, long[]> e : a.userPlans.entrySet()) {
            if (e.getValue()[0] == planId) {
                int days = p.getAsJsonArray("days").size();
                boolean done = dayStatus(a, String.valueOf(e.getKey()), days) == 2;
                userPlan = map("userPlanId", e.getKey(), "userPlanStatus", done ? 2 : 1);
            }
        }
        return map("planId", planId, "planName", str(p, "planName"), "planImgUrl", str(p, "planImgUrl"),
                "subjectId", str(p, "subjectId"), "subjectName", str(p, "subjectName"), "ruleUrl", str(p, "ruleUrl"),
                "dayCount", p.getAsJsonArray("days").size(), "userPlan", userPlan);
    }

    public Map<String, Object> plans(Account a, String subjectId) {
        List<Object> list = new ArrayList<>();
        for (JsonObject p : seedList("plans")) {
            if (str(p, "subjectId").equals(subjectId)) list.add(trainingPlan(a, p));
        }
        return map("camps", list);
    }

    public Map<String, Object> createPlan(Account a, Long planId, int questionNum) {
        JsonObject p = plan(planId == null ? -1 : planId);
        for (Map.Entry<Long, long[]> e : a.userPlans.entrySet()) {
            if (e.getValue()[0] == planId) return map("userPlanId", e.getKey());
        }
        long id = id();
        a.userPlans.put(id, new long[]{p.get("planId").getAsLong(), questionNum});
        return map("userPlanId", id);
    }

    long[] userPlan(Account a, Long userPlanId) {
        long[] up = userPlanId == null ? null : a.userPlans.get(userPlanId);
        if (up == null) throw fail("计划不存在");
        return up;
    }

    public Map<String, Object> planInfo(Account a, Long userPlanId) {
        return trainingPlan(a, plan(userPlan(a, userPlanId)[0]));
    }

    public Map<String, Object> planDays(Account a, Long userPlanId) {
        JsonArray days = plan(userPlan(a, userPlanId)[0]).getAsJsonArray("days");
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= days.size(); i++) {
            JsonObject d = days.get(i - 1).getAsJsonObject();
            String detailId = userPlanId + "-" + i;
            int status = dayStatus(a, String.valueOf(userPlanId), i);
            Quiz q = latestQuiz(a, 7, detailId);
            Object shareKey = q != null && q.report != null ? q.report.get("shareKey") : null;
            // the app's day status: 1 unlocked (open or done), 2 locked
            list.add(map("userPlanDetailId", detailId, "type", 1, "dayCount", i, "dayStatus", status == 0 ? 2 : 1,
                    "dayDesc", str(d, "dayDesc"), "title", str(d, "title"), "subTitle", str(d, "dayDesc"),
                    "content", str(d, "content"), "contentUrl", str(d, "contentUrl"),
                    "shareKey", shareKey, "quiz", quizRecord(q)));
            // a milestone (type 2) after every 7th day and the plan's last day, unlocked once that day is done
            if (i % 7 == 0 || i == days.size()) {
                list.add(map("userPlanDetailId", detailId, "type", 2, "dayCount", i, "dayStatus", status == 2 ? 1 : 2,
                        "title", "第" + i + "天里程碑", "subTitle", "坚持" + i + "天", "shareKey", shareKey));
            }
        }
        return map("dailyList", list);
    }

    public Map<String, Object> planShare(Account a, String userPlanDetailId) {
        JsonObject p = planOf(a, userPlanDetailId);
        JsonObject d = planDay(a, userPlanDetailId);
        Quiz q = latestQuiz(a, 7, userPlanDetailId);
        if (q == null || q.report == null) throw fail("请先完成当天的练习");
        int day = Integer.parseInt(userPlanDetailId.split("-")[1]);
        Set<String> persons = new HashSet<>();
        for (Quiz o : quizzes.values()) {
            if (o.quizType == 7 && o.status == 1 && o.name.equals(q.name)) persons.add(o.uid);
        }
        String key = (String) q.report.get("shareKey");
        shareKeys.put(key, new Object[]{str(p, "planName") + " 第" + day + "天", str(d, "content")});
        return map("title", str(d, "title"), "content", str(d, "content"), "contentUrl", str(d, "contentUrl"),
                "passRate", q.report.get("correctPercent"), "personNum", persons.size(), "dayCount", day,
                "daySum", p.getAsJsonArray("days").size(), "shareKey", key, "userPlanDetailId", userPlanDetailId);
    }

    // ---------------------------------------------------------------- report, credit

    public Map<String, Object> userReport(Account a) {
        int answers = 0;
        for (int[] d : a.daily.values()) answers += d[0];
        List<Object> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -6);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; i < 7; i++) {
            int[] d = a.daily.get(f.format(c.getTime()));
            days.add(map("date", String.valueOf(c.getTimeInMillis()), "rate", String.valueOf(d == null || d[0] == 0 ? 0 : d[1] * 100 / d[0])));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        int[] today = a.daily.get(today());
        return map("practiceDays", String.valueOf(a.daily.size()), "onlineMins", String.valueOf(a.onlineSecs / 60),
                "answerCount", String.valueOf(answers), "noteCount", String.valueOf(a.notes.size()),
                "correctArray", days, "dailyAnswerCount", String.valueOf(today == null ? 0 : today[0]));
    }

    JsonObject rule(int ruleType) {
        JsonObject rules = seed.getAsJsonObject("creditRules");
        for (String group : new String[]{"dailyRules", "studyRules", "infoRules"}) {
            for (JsonElement e : rules.getAsJsonArray(group)) {
                if (e.getAsJsonObject().get("ruleType").getAsInt() == ruleType) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Daily rules score once a day, profile rules once ever, study rules every time. Returns the record or null. */
    Map<String, Object> addCredit(Account a, int ruleType) {
        JsonObject r = rule(ruleType);
        if (r == null) return null;
        boolean daily = r.get("daily").getAsBoolean();
        String done = a.ruleDone.get(ruleType);
        if (done != null && (ruleType == 4 || (daily && done.equals(today())))) return null;
        a.ruleDone.put(ruleType, today());
        int score = r.get("score").getAsInt();
        a.credit += score;
        // the app shows createTime as epoch milliseconds and sourceType as the name of the rule's group
        JsonObject rules = seed.getAsJsonObject("creditRules");
        String source = null;
        for (Map.Entry<String, JsonElement> g : rules.getAsJsonObject("sources").entrySet()) {
            if (rules.getAsJsonArray(g.getKey()).contains(r)) source = g.getValue().getAsString();
        }
        Map<String, Object> rec = map("createTime", String.valueOf(System.currentTimeMillis()), "score", score,
                "ruleDesc", str(r, "ruleDesc"), "sourceType", source);
        a.creditRecords.add(0, rec);
        return rec;
    }

    public Map<String, Object> addCreditRecord(Account a, int recordType) {
        if (rule(recordType) == null) throw fail("积分规则不存在");
        Map<String, Object> rec = addCredit(a, recordType);
        return rec == null ? map("type", "CREDIT", "content", "")
                : map("type", "CREDIT", "content", rec.get("ruleDesc") + " +" + rec.get("score") + "积分");
    }

    public Map<String, Object> creditRules(Account a) {
        JsonObject rules = seed.getAsJsonObject("creditRules");
        Map<String, Object> m = map("creditDesc", str(rules, "creditDesc"));
        for (String group : new String[]{"dailyRules", "studyRules", "infoRules"}) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : rules.getAsJsonArray(group)) {
                JsonObject r = e.getAsJsonObject();
                int type = r.get("ruleType").getAsInt();
                String done = a == null ? null : a.ruleDone.get(type);
                boolean status = done != null && (!r.get("daily").getAsBoolean() || done.equals(today()));
                list.add(map("ruleType", type, "ruleDesc", str(r, "ruleDesc"), "score", r.get("score").getAsInt(),
                        "ruleStatus", status ? 1 : 2));
            }
            m.put(group, list);
        }
        return m;
    }

    public Map<String, Object> creditRecords(Account a, int pageNo, int pageSize) {
        return page(a.creditRecords, pageNo, pageSize, null);
    }

    public Map<String, Object> rewards(int pageNo, int pageSize) {
        return page(seedList("rewards"), pageNo, pageSize, null);
    }

    public Map<String, Object> memberCount() {
        int users = 0;
        for (Account a : byUid.values()) if (!a.guest) users++;
        return map("memberCount", String.valueOf(seed.get("memberCount").getAsInt() + users));
    }
}
