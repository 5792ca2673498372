// Stand-in for the app's backend: exams and proctoring (data under "exams" in data.json): papers
// with their right answers, scores and pass marks, each student's attempts, scored on submit,
// leaving-the-app reports, and the proctors' lists, audits and live figures computed from the attempts.
// A paper's "StartIn" (minutes) and "AnswerIn" (days) are counted from the server's start.
// Attempt ids are as long as paper ids: the app tells a finished attempt's id by its length.
// The identity check: the police record and face comparison are services that can't be had; here a
// photo is compared with the face sample the same user gave (the first face sent, or TestFaceSample):
// the same uploaded bytes match, other bytes don't. A user with no sample yet is sent to the ID-card
// photo, and after failing that to a manual audit by the paper's proctor.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

class Exams {

    private static final String[] TYPES = {"", "单选题", "多选题", "判断题", "填空题"};

    static void register(StudyServer server) {
        JsonObject store = server.store.getAsJsonObject("exams");
        long now = System.currentTimeMillis();
        for (JsonElement e : store.getAsJsonArray("papers")) {
            JsonObject paper = e.getAsJsonObject();
            paper.addProperty("StartTestTime", format(now + paper.get("StartIn").getAsLong() * 60_000));
            paper.addProperty("AnswerDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now + paper.get("AnswerIn").getAsLong() * 86_400_000)));
        }
        server.action("GetMyTestList", r -> {
            String key = r.field("key") == null ? "" : r.field("key").trim();
            JsonArray items = new JsonArray();
            for (JsonElement e : store.getAsJsonArray("papers")) {
                JsonObject paper = e.getAsJsonObject();
                if (!paper.getAsJsonArray("Students").contains(r.user.get("UserId")) || !paper.get("Title").getAsString().contains(key)) {
                    continue;
                }
                JsonObject attempt = latest(store, r, paper);
                int status = status(paper, attempt);
                JsonObject item = new JsonObject();
                item.add("Id", status == 9 && attempt != null ? attempt.get("Id") : paper.get("Id"));
                item.add("Name", paper.get("Title"));
                item.addProperty("HeadUrl", "");
                item.add("StartTestTime", paper.get("StartTestTime"));
                item.addProperty("SpaceTime", Math.max(0, (start(paper) - System.currentTimeMillis()) / 1000));
                item.addProperty("TestStatus", status);
                item.add("TestTimeId", paper.get("Id"));
                item.add("TestRoomId", paper.get("Id"));
                if (status == 9) {
                    float score = attempt == null ? 0 : score(paper, attempt);
                    item.addProperty("PassMode", attempt == null ? -1 : score >= paper.get("PassScore").getAsFloat() ? 1 : 0);
                    item.addProperty("Score", score);
                }
                items.add(item);
            }
            return Home.page(r, items, o -> true);
        });
        server.action("GetTestInfo", r -> {
            JsonObject paper = Home.byId(store.getAsJsonArray("papers"), r.field("resId"));
            JsonObject attempt = latest(store, r, paper);
            if (attempt != null && attempt.get("IsOver").getAsBoolean()) {
                throw new StudyServer.Failure(1, "您已交卷", null, attempt.get("Id").getAsString());
            }
            if (!allowed(store, r, paper)) {
                throw new StudyServer.Failure(1, "您不在本场考试名单中");
            }
            if (attempt == null && System.currentTimeMillis() >= end(paper)) {
                throw new StudyServer.Failure(1, "考试已结束");
            }
            JsonObject notes = head(paper);
            notes.addProperty("Id", attempt == null ? "" : attempt.get("Id").getAsString());
            notes.add("TestNotes", paper.get("TestNotes"));
            notes.addProperty("SpaceTime", Math.max(0, (start(paper) - System.currentTimeMillis()) / 1000));
            notes.addProperty("IsStarted", System.currentTimeMillis() >= start(paper));
            notes.addProperty("DelayTime", paper.has("DelayTime") ? paper.get("DelayTime").getAsInt() : 0);
            notes.addProperty("IsCheckSwitchScreen", paper.has("IsCheckSwitchScreen") && paper.get("IsCheckSwitchScreen").getAsBoolean());
            notes.addProperty("MaxWarningCount", paper.has("MaxWarningCount") ? paper.get("MaxWarningCount").getAsInt() : 0);
            notes.addProperty("CurrWarningCount", attempt == null ? 0 : attempt.get("Cheats").getAsInt());
            boolean verify = !verified(store, r, paper);
            notes.addProperty("IsEnableIdentityVerify", verify);
            notes.addProperty("IsNeedVerifySample", verify);
            notes.add("StartTestTime", attempt == null ? paper.get("StartTestTime") : attempt.get("StartTime"));
            return new Object[]{notes, ""};
        });
        server.action("GetTestData", r -> {
            JsonObject paper = Home.byId(store.getAsJsonArray("papers"), r.field("resId"));
            if (!allowed(store, r, paper)) {
                throw new StudyServer.Failure(1, "您不在本场考试名单中");
            }
            if (!verified(store, r, paper)) {
                throw new StudyServer.Failure(1, "请先完成身份验证");
            }
            JsonObject attempt = latest(store, r, paper);
            if (attempt != null && attempt.get("IsOver").getAsBoolean()) {
                throw new StudyServer.Failure(1, "您已交卷", null, attempt.get("Id").getAsString());
            }
            if (attempt == null) {
                if (System.currentTimeMillis() < start(paper)) {
                    throw new StudyServer.Failure(1, "考试尚未开始");
                }
                if (System.currentTimeMillis() >= end(paper)) {
                    throw new StudyServer.Failure(1, "考试已结束");
                }
                attempt = new JsonObject();
                attempt.addProperty("Id", String.format("exam%04d", store.getAsJsonArray("attempts").size() + 1));
                attempt.add("PaperId", paper.get("Id"));
                attempt.add("UserId", r.user.get("UserId"));
                attempt.addProperty("StartTime", Home.now());
                attempt.addProperty("IsOver", false);
                attempt.addProperty("Cheats", 0);
                attempt.add("Answers", new JsonObject());
                store.getAsJsonArray("attempts").add(attempt);
            }
            JsonObject exam = head(paper);
            exam.add("Id", attempt.get("Id"));
            JsonArray subjects = new JsonArray();
            JsonArray sections = new JsonArray();
            for (JsonElement e : paper.getAsJsonArray("Subjects")) {
                JsonObject subject = e.getAsJsonObject().deepCopy();
                subject.remove("Right");
                subject.remove("Explain");
                subjects.add(subject);
                section(sections, subject).add(card(subject, attempt));
            }
            exam.add("Subjects", subjects);
            exam.add("AnswerCards", sections);
            return new Object[]{exam, ""};
        });
        Function<StudyServer.Request, Object> practice = server.action("PostExamDataCache");
        server.action("PostExamDataCache", r -> {
            JsonObject attempt = find(store, r, r.field("examId"));
            if (attempt == null) {
                return practice.apply(r);
            }
            if (attempt.get("IsOver").getAsBoolean()) {
                throw new StudyServer.Failure(1, "您已交卷");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Answer", r.field("answer"));
            answer.addProperty("StartTime", r.field("startTime"));
            answer.addProperty("UseTime", Integer.parseInt(r.field("timeLen")));
            attempt.getAsJsonObject("Answers").add(r.field("subjectId"), answer);
            return null;
        });
        server.action("PostExamCheatLog", r -> {
            JsonObject attempt = find(store, r, r.field("paperId"));
            if (attempt == null || attempt.get("IsOver").getAsBoolean()) {
                throw new StudyServer.Failure(1, "没有进行中的考试");
            }
            attempt.addProperty("Cheats", attempt.get("Cheats").getAsInt() + 1);
            return attempt.get("Cheats");
        });
        server.action("PostTestData", r -> {
            JsonObject attempt = find(store, r, r.field("examId"));
            if (attempt == null) {
                throw new StudyServer.Failure(1, "内容不存在或已删除");
            }
            if (attempt.get("IsOver").getAsBoolean()) {
                throw new StudyServer.Failure(1, "您已交卷");
            }
            JsonObject paper = Home.byId(store.getAsJsonArray("papers"), attempt.get("PaperId").getAsString());
            JsonObject answers = new JsonObject();
            for (JsonElement e : JsonParser.parseString(r.field("subjectData")).getAsJsonArray()) {
                JsonObject card = e.getAsJsonObject();
                if (card.has("Answer") && !card.get("Answer").getAsString().isEmpty()) {
                    JsonObject answer = new JsonObject();
                    answer.add("Answer", card.get("Answer"));
                    answer.add("StartTime", card.get("StartTime"));
                    answer.add("UseTime", card.get("UseTime"));
                    answers.add(card.get("Id").getAsString(), answer);
                }
            }
            // a paper submitted by hand before its time is up needs half of its subjects answered
            boolean timeUp = System.currentTimeMillis() >= parse(attempt.get("StartTime").getAsString()) + paper.get("UsableTime").getAsLong() * 60_000;
            if (!"true".equals(r.field("isForce")) && !timeUp && answers.size() * 2 < paper.getAsJsonArray("Subjects").size()) {
                throw new StudyServer.Failure(1, "您有太多的题目未作答，不能交卷");
            }
            attempt.add("Answers", answers);
            attempt.addProperty("IsOver", true);
            attempt.addProperty("PostTime", Home.now());
            float score = score(paper, attempt);
            boolean pass = score >= paper.get("PassScore").getAsFloat();
            JsonObject submit = new JsonObject();
            submit.add("Id", attempt.get("Id"));
            submit.addProperty("Score", score);
            submit.addProperty("IsPass", pass);
            // a paper failed goes on to its make-up paper
            submit.addProperty("Paper2Id", !pass && paper.has("Paper2Id") ? paper.get("Paper2Id").getAsString() : "");
            return submit;
        });
        server.action("GetTestResult", r -> {
            JsonObject attempt = find(store, r, r.field("examId"));
            if (attempt == null) {
                // a paper's id (as my courseware holds it): the user's newest attempt of it
                for (JsonElement e : store.getAsJsonArray("papers")) {
                    attempt = e.getAsJsonObject().get("Id").getAsString().equals(r.field("examId")) ? latest(store, r, e.getAsJsonObject()) : attempt;
                }
            }
            if (attempt == null || !attempt.get("IsOver").getAsBoolean()) {
                throw new StudyServer.Failure(1, "考试尚未交卷");
            }
            JsonObject paper = Home.byId(store.getAsJsonArray("papers"), attempt.get("PaperId").getAsString());
            JsonObject result = head(paper);
            result.add("Id", attempt.get("Id"));
            result.add("ResId", paper.get("Id"));
            float score = score(paper, attempt);
            result.addProperty("Score", number(score));
            result.addProperty("IsPass", score >= paper.get("PassScore").getAsFloat());
            float max = 0;
            float sum = 0;
            int count = 0;
            for (JsonElement e : store.getAsJsonArray("attempts")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("PaperId").equals(paper.get("Id")) && a.get("IsOver").getAsBoolean()) {
                    float s = score(paper, a);
                    max = Math.max(max, s);
                    sum += s;
                    count++;
                }
            }
            result.addProperty("AverageScore", number(sum / count));
            result.addProperty("MaxScore", number(max));
            // the answers and their explanations open on the paper's answer date
            boolean open = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).compareTo(paper.get("AnswerDate").getAsString()) >= 0;
            result.addProperty("IsAllowViewAnswer", true);
            result.addProperty("OpenViewAnswerDate", open ? "" : paper.get("AnswerDate").getAsString());
            JsonArray subjects = new JsonArray();
            JsonArray sections = new JsonArray();
            int seconds = 0;
            for (JsonElement e : paper.getAsJsonArray("Subjects")) {
                JsonObject subject = e.getAsJsonObject().deepCopy();
                JsonObject card = card(subject, attempt);
                boolean correct = Exercises.correct(subject, card);
                seconds += card.get("UseTime").getAsInt();
                Exercises.site(store.getAsJsonArray("attempts"), subject);
                subject.addProperty("UseTime", Exercises.duration(card.get("UseTime").getAsInt()));
                subject.add("StandardAnswer", subject.remove("Right"));
                if (!open) {
                    subject.remove("StandardAnswer");
                    subject.remove("Explain");
                }
                subject.add("Answer", card.get("Answer"));
                subject.addProperty("IsCorrect", correct);
                card.addProperty("IsCorrect", correct);
                subjects.add(subject);
                section(sections, subject).add(card);
            }
            result.addProperty("UseTime", Exercises.duration(seconds));
            result.add("Subjects", subjects);
            result.add("AnswerCards", sections);
            return result;
        });
        server.action("GetTestMonitorList", r -> {
            JsonArray items = new JsonArray();
            for (JsonObject paper : proctored(store, r)) {
                JsonObject item = new JsonObject();
                item.add("Id", paper.get("Id"));
                item.add("Title", paper.get("Title"));
                item.addProperty("BatchCount", 1);
                item.addProperty("RoomCount", 1);
                item.addProperty("PersonCount", paper.getAsJsonArray("Students").size());
                items.add(item);
            }
            return items;
        });
        server.action("GetTestMonitorInfo", r -> {
            JsonObject paper = Home.byId(store.getAsJsonArray("papers"), r.field("testId"));
            if (!paper.getAsJsonArray("Proctors").contains(r.user.get("UserId"))) {
                throw new StudyServer.Failure(1, "您不是本场考试的监考老师");
            }
            JsonObject summary = new JsonObject();
            summary.add("Title", paper.get("Title"));
            int testing = 0;
            int passed = 0;
            float sum = 0;
            JsonArray posts = new JsonArray();
            JsonArray came = new JsonArray();
            for (JsonElement e : store.getAsJsonArray("attempts")) {
                JsonObject a = e.getAsJsonObject();
                if (!a.get("PaperId").equals(paper.get("Id"))) {
                    continue;
                }
                came.add(a.get("UserId"));
                if (!a.get("IsOver").getAsBoolean()) {
                    testing++;
                    continue;
                }
                float score = score(paper, a);
                boolean pass = score >= paper.get("PassScore").getAsFloat();
                passed += pass ? 1 : 0;
                sum += score;
                JsonObject post = new JsonObject();
                post.add("Name", server.find("users", "UserId", a.get("UserId").getAsString()).get("Name"));
                post.add("RoomName", paper.get("RoomName"));
                post.add("PostTime", a.get("PostTime"));
                post.addProperty("IsPass", pass);
                post.addProperty("Score", score);
                posts.add(post);
            }
            int lose = 0;
            for (JsonElement student : paper.getAsJsonArray("Students")) {
                lose += came.contains(student) ? 0 : 1;
            }
            // pass rate and average over the papers handed in
            summary.addProperty("Count", paper.getAsJsonArray("Students").size());
            summary.addProperty("TestingCount", testing);
            summary.addProperty("LoseCount", lose);
            summary.addProperty("PassCount", passed);
            summary.addProperty("PassRate", posts.isEmpty() ? "0" : number(passed * 100f / posts.size()));
            summary.addProperty("AvgScore", posts.isEmpty() ? 0 : sum / posts.size());
            JsonObject room = summary.deepCopy();
            room.add("TimeName", paper.get("StartTestTime"));
            room.add("RoomName", paper.get("RoomName"));
            long time = System.currentTimeMillis();
            room.addProperty("StatusCode", time < start(paper) ? 0 : time < end(paper) ? 1 : 2);
            JsonArray rooms = new JsonArray();
            rooms.add(room);
            JsonObject detail = new JsonObject();
            detail.add("SummaryInfo", summary);
            detail.add("TimeRoomInfos", rooms);
            detail.add("PostInfos", posts);
            return detail;
        });
        Function<StudyServer.Request, Object> home = server.action("GetHomeInfo");
        server.action("GetHomeInfo", r -> {
            Object[] answer = (Object[]) home.apply(r);
            int all = 0;
            int open = 0;
            for (JsonElement e : store.getAsJsonArray("papers")) {
                JsonObject paper = e.getAsJsonObject();
                if (paper.getAsJsonArray("Students").contains(r.user.get("UserId"))) {
                    all++;
                    open += status(paper, latest(store, r, paper)) != 9 ? 1 : 0;
                }
            }
            JsonObject counts = ((JsonObject) answer[0]).getAsJsonObject("MyCounts");
            counts.addProperty("MyTestCount", all);
            counts.addProperty("MyNewTestCount", open);
            return answer;
        });
        Function<StudyServer.Request, Object> info = server.action("GetUserInfo");
        server.action("GetUserInfo", r -> {
            JsonObject user = (JsonObject) info.apply(r);
            user.addProperty("AuditCount", audits(store, r).size());
            user.addProperty("TestCount", proctored(store, r).size());
            return user;
        });
        server.action("TestGetAuditList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject audit : audits(store, r)) {
                JsonObject student = server.find("users", "UserId", audit.get("UserId").getAsString());
                JsonObject item = new JsonObject();
                item.add("TestId", audit.get("PaperId"));
                item.add("TestName", Home.byId(store.getAsJsonArray("papers"), audit.get("PaperId").getAsString()).get("Title"));
                item.add("UserId", student.get("UserId"));
                item.add("Name", student.get("Name"));
                item.add("MobileCode", student.get("MobileCode"));
                item.add("ClassName", student.get("ClassName"));
                item.add("CardImgUrl", audit.get("CardImgUrl"));
                item.add("SampeImgUrl", audit.get("SampleImgUrl"));
                list.add(item);
            }
            return list;
        });
        server.action("TestFaceSample", r -> {
            JsonObject paper = Home.byId(store.getAsJsonArray("papers"), r.field("paperId"));
            uploaded(server, r, r.field("faceImgUrl"));
            store.getAsJsonObject("faces").addProperty(r.user.get("UserId").getAsString(), r.field("faceImgUrl"));
            return new Object[]{null, remaining(paper)};
        });
        server.action("TestIdentityVerify", r -> {
            JsonObject paper = Home.byId(store.getAsJsonArray("papers"), r.field("paperId"));
            JsonObject audit = audit(store, r, paper);
            if (audit != null && audit.get("Status").getAsInt() == 2) {
                throw new StudyServer.Failure(1, "人工审核未通过，不能参加本场考试");
            }
            if (audit != null && audit.get("Status").getAsInt() == 0) {
                throw new StudyServer.Failure(1, "您已经提交了人工审核申请，请耐心等待监考审核", needs(false, true), null);
            }
            if (matches(server, store, r, r.field("faceImgUrl"))) {
                return pass(store, r, paper);
            }
            if (!store.getAsJsonObject("faces").has(r.user.get("UserId").getAsString())) {
                store.getAsJsonObject("faces").addProperty(r.user.get("UserId").getAsString(), r.field("faceImgUrl"));
            }
            throw new StudyServer.Failure(1, "公安身份核验未通过", needs(true, false), null);
        });
        server.action("TestIdCardCompare", r -> {
            JsonObject paper = Home.byId(store.getAsJsonArray("papers"), r.field("paperId"));
            if (!matches(server, store, r, r.field("cardImgUrl"))) {
                throw new StudyServer.Failure(1, "身份证照片与人脸样本不符");
            }
            return pass(store, r, paper);
        });
        server.action("TestFaceCompare", r -> {
            if (!matches(server, store, r, r.field("faceImgUrl"))) {
                throw new StudyServer.Failure(1, "人脸比对未通过");
            }
            return null;
        });
        server.action("TestPostAudit", r -> {
            JsonObject paper = Home.byId(store.getAsJsonArray("papers"), r.field("paperId"));
            JsonObject audit = audit(store, r, paper);
            if (audit != null && audit.get("Status").getAsInt() != 1) {
                throw new StudyServer.Failure(1, audit.get("Status").getAsInt() == 0 ? "您已经提交了人工审核申请" : "人工审核未通过，不能参加本场考试");
            }
            uploaded(server, r, r.field("cardImgUrl"));
            audit = new JsonObject();
            audit.add("PaperId", paper.get("Id"));
            audit.add("UserId", r.user.get("UserId"));
            audit.addProperty("CardImgUrl", r.field("cardImgUrl"));
            JsonElement sample = store.getAsJsonObject("faces").get(r.user.get("UserId").getAsString());
            audit.addProperty("SampleImgUrl", sample == null ? "" : sample.getAsString());
            audit.addProperty("Status", 0);
            store.getAsJsonArray("audits").add(audit);
            return null;
        });
        server.action("TestPostAuditResult", r -> {
            for (JsonObject audit : audits(store, r)) {
                if (audit.get("PaperId").getAsString().equals(r.field("testId")) && audit.get("UserId").getAsString().equals(r.field("applyUserId"))) {
                    boolean agree = "1".equals(r.field("option"));
                    audit.addProperty("Status", agree ? 1 : 2);
                    if (agree) {
                        JsonObject pass = new JsonObject();
                        pass.add("PaperId", audit.get("PaperId"));
                        pass.add("UserId", audit.get("UserId"));
                        store.getAsJsonArray("verified").add(pass);
                    }
                    return null;
                }
            }
            throw new StudyServer.Failure(1, "该申请已处理或不存在");
        });
    }

    /** The bytes of a file uploaded here, from its address. */
    private static byte[] uploaded(StudyServer server, StudyServer.Request r, String url) {
        byte[] bytes = url == null || !url.startsWith(r.base) ? null : server.uploads.get(url.substring(r.base.length()));
        if (bytes == null) {
            throw new StudyServer.Failure(1, "照片未上传");
        }
        return bytes;
    }

    /** Whether the photo has the bytes of the user's face sample. */
    private static boolean matches(StudyServer server, JsonObject store, StudyServer.Request r, String url) {
        byte[] photo = uploaded(server, r, url);
        JsonElement sample = store.getAsJsonObject("faces").get(r.user.get("UserId").getAsString());
        return sample != null && Arrays.equals(photo, server.uploads.get(sample.getAsString().substring(r.base.length())));
    }

    /** The identity is checked for the paper: msg is the seconds left to its start. */
    private static Object[] pass(JsonObject store, StudyServer.Request r, JsonObject paper) {
        JsonObject pass = new JsonObject();
        pass.add("PaperId", paper.get("Id"));
        pass.add("UserId", r.user.get("UserId"));
        store.getAsJsonArray("verified").add(pass);
        return new Object[]{null, remaining(paper)};
    }

    /** Whole seconds to the paper's start, rounded up: a countdown of them does not end early. */
    private static String remaining(JsonObject paper) {
        return String.valueOf(Math.max(0, (start(paper) - System.currentTimeMillis() + 999) / 1000));
    }

    private static JsonObject needs(boolean card, boolean audit) {
        JsonObject needs = new JsonObject();
        needs.addProperty("NeedCardVerify", card);
        needs.addProperty("ManualAudit", audit);
        return needs;
    }

    /** The user's newest manual audit application for the paper, or null. */
    private static JsonObject audit(JsonObject store, StudyServer.Request r, JsonObject paper) {
        JsonObject latest = null;
        for (JsonElement e : store.getAsJsonArray("audits")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("PaperId").equals(paper.get("Id")) && a.get("UserId").equals(r.user.get("UserId"))) {
                latest = a;
            }
        }
        return latest;
    }

    private static long start(JsonObject paper) {
        return parse(paper.get("StartTestTime").getAsString());
    }

    private static long end(JsonObject paper) {
        return start(paper) + paper.get("UsableTime").getAsLong() * 60_000;
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String number(float value) {
        return new DecimalFormat("0.#").format(value);
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** 0 not started, 1 open, 2 going on, 9 over (handed in, or missed once the time is up). */
    private static int status(JsonObject paper, JsonObject attempt) {
        if (attempt != null) {
            return attempt.get("IsOver").getAsBoolean() ? 9 : 2;
        }
        long time = System.currentTimeMillis();
        return time < start(paper) ? 0 : time < end(paper) ? 1 : 9;
    }

    /** The user's newest attempt of the paper, or null. */
    private static JsonObject latest(JsonObject store, StudyServer.Request r, JsonObject paper) {
        JsonObject latest = null;
        for (JsonElement e : store.getAsJsonArray("attempts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("PaperId").equals(paper.get("Id")) && a.get("UserId").equals(r.user.get("UserId"))) {
                latest = a;
            }
        }
        return latest;
    }

    /** The user's attempt of this id, or null. */
    private static JsonObject find(JsonObject store, StudyServer.Request r, String id) {
        for (JsonElement e : store.getAsJsonArray("attempts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("Id").getAsString().equals(id) && a.get("UserId").equals(r.user.get("UserId"))) {
                return a;
            }
        }
        return null;
    }

    /** A student of the paper, or one who failed the paper this one is the make-up of. */
    private static boolean allowed(JsonObject store, StudyServer.Request r, JsonObject paper) {
        if (paper.getAsJsonArray("Students").contains(r.user.get("UserId"))) {
            return true;
        }
        for (JsonElement e : store.getAsJsonArray("papers")) {
            JsonObject first = e.getAsJsonObject();
            JsonObject attempt = first.has("Paper2Id") && first.get("Paper2Id").equals(paper.get("Id")) ? latest(store, r, first) : null;
            if (attempt != null && attempt.get("IsOver").getAsBoolean() && score(first, attempt) < first.get("PassScore").getAsFloat()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the paper asks no identity check of the user, or the user passed it. */
    private static boolean verified(JsonObject store, StudyServer.Request r, JsonObject paper) {
        if (!paper.has("IsEnableIdentityVerify") || !paper.get("IsEnableIdentityVerify").getAsBoolean()) {
            return true;
        }
        for (JsonElement e : store.getAsJsonArray("verified")) {
            if (e.getAsJsonObject().get("PaperId").equals(paper.get("Id")) && e.getAsJsonObject().get("UserId").equals(r.user.get("UserId"))) {
                return true;
            }
        }
        return false;
    }

    /** The papers the user proctors that have not ended. */
    private static List<JsonObject> proctored(JsonObject store, StudyServer.Request r) {
        List<JsonObject> papers = new ArrayList<>();
        for (JsonElement e : store.getAsJsonArray("papers")) {
            JsonObject paper = e.getAsJsonObject();
            if (paper.getAsJsonArray("Proctors").contains(r.user.get("UserId")) && System.currentTimeMillis() < end(paper)) {
                papers.add(paper);
            }
        }
        return papers;
    }

    /** The applications for a manual identity audit waiting on the user as proctor. */
    private static List<JsonObject> audits(JsonObject store, StudyServer.Request r) {
        List<JsonObject> audits = new ArrayList<>();
        for (JsonElement e : store.getAsJsonArray("audits")) {
            JsonObject audit = e.getAsJsonObject();
            JsonObject paper = Home.byId(store.getAsJsonArray("papers"), audit.get("PaperId").getAsString());
            if (audit.get("Status").getAsInt() == 0 && paper.getAsJsonArray("Proctors").contains(r.user.get("UserId"))) {
                audits.add(audit);
            }
        }
        return audits;
    }

    private static JsonObject head(JsonObject paper) {
        JsonObject head = new JsonObject();
        head.add("Title", paper.get("Title"));
        head.addProperty("Count", paper.getAsJsonArray("Subjects").size());
        head.add("UsableTime", paper.get("UsableTime"));
        float full = 0;
        for (JsonElement e : paper.getAsJsonArray("Subjects")) {
            full += e.getAsJsonObject().get("Score").getAsFloat();
        }
        head.addProperty("FullScore", (int) full);
        return head;
    }

    /** The sum of the scores of the subjects answered right. */
    private static float score(JsonObject paper, JsonObject attempt) {
        float score = 0;
        for (JsonElement e : paper.getAsJsonArray("Subjects")) {
            JsonObject subject = e.getAsJsonObject();
            score += Exercises.correct(subject, card(subject, attempt)) ? subject.get("Score").getAsFloat() : 0;
        }
        return score;
    }

    private static JsonObject card(JsonObject subject, JsonObject attempt) {
        JsonObject answers = attempt.getAsJsonObject("Answers");
        String id = subject.get("Id").getAsString();
        JsonObject card = answers.has(id) ? answers.getAsJsonObject(id).deepCopy() : new JsonObject();
        card.add("Id", subject.get("Id"));
        card.add("SortNo", subject.get("SortNo"));
        if (!card.has("UseTime") || card.get("UseTime").isJsonNull()) {
            card.addProperty("UseTime", 0);
        }
        return card;
    }

    /** The cards of the answer sheet's section for the subject's type. */
    private static JsonArray section(JsonArray sections, JsonObject subject) {
        String type = TYPES[subject.get("TypeCode").getAsInt()];
        for (JsonElement e : sections) {
            if (e.getAsJsonObject().get("TypeName").getAsString().equals(type)) {
                return e.getAsJsonObject().getAsJsonArray("Items");
            }
        }
        JsonObject section = new JsonObject();
        section.addProperty("TypeName", type);
        section.add("Items", new JsonArray());
        sections.add(section);
        return section.getAsJsonArray("Items");
    }
}
