// Stand-in for the app's backend: studying a resource (data under "study" in data.json, per resource
// id; the resource itself is Home's and Resources'): the study detail (chapters marked studied,
// watched spans, last position, in-video exam points, attachments), document page reads
// (PostPagingData), video play records (UpdatePlayRecord), in-video exams marked on submit
// (PostExamInStudy) and listed with the practice records, the preview of a paid resource
// (GetTryResData), questions and notes on a resource, and shares of a resource (to users in the app,
// who get a message, or to an outside app). A question or note is kept in the asker's list under
// "messages" (which GetMyQuestionList / GetMyNoteList read); a resource's lists gather them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Keeps study data per resource under "study", made on first use by extra, which still requires
 * the id under "resources", with per-user objects under Plays, Reads and Quizzes. For a video
 * (TimeLen present), dirs marks a chapter studied when one span covers StartPos to EndPos;
 * otherwise every page in the range must be read. UpdatePlayRecord merges the new span with any it
 * meets: spans 0–30 and 50–80 plus a 25-second play from 28 give the single span 0–80. Answers are
 * marked by comparing their sorted capital letters. Questions and notes sit in per-user lists
 * under "messages", and a resource's lists scan every user.
 */
class Study {

    static void register(StudyServer server) {
        JsonObject extras = server.store.getAsJsonObject("resources");
        if (!server.store.has("study")) {
            server.store.add("study", new JsonObject());
        }
        JsonObject studies = server.store.getAsJsonObject("study");
        JsonArray resources = server.store.getAsJsonObject("home").getAsJsonArray("resources");
        JsonObject messages = server.store.getAsJsonObject("messages");
        Function<StudyServer.Request, Object> detail = server.action("GetResDetail");
        server.action("GetResDetail", r -> {
            JsonObject study = (JsonObject) detail.apply(r);
            JsonObject extra = extra(extras, studies, r.field("resId"));
            for (String key : new String[]{"TimeLen", "IsOnlyOrderPlay", "AttachList"}) {
                if (extra.has(key)) {
                    study.add(key, extra.get(key).deepCopy());
                }
            }
            // attachments under files/ are served here
            for (JsonElement e : study.has("AttachList") ? study.getAsJsonArray("AttachList") : new JsonArray()) {
                JsonObject attach = e.getAsJsonObject();
                attach.addProperty("Url", r.base + attach.get("Url").getAsString().substring(1));
            }
            study.add("Dirs", dirs(r, extra));
            // the in-video exam points, without their answers
            JsonArray exams = new JsonArray();
            for (JsonElement e : extra.has("ExamInStudy") ? extra.getAsJsonArray("ExamInStudy") : new JsonArray()) {
                JsonObject exam = e.getAsJsonObject().deepCopy();
                for (JsonElement subject : exam.getAsJsonArray("Subjects")) {
                    subject.getAsJsonObject().remove("Right");
                    subject.getAsJsonObject().remove("Explain");
                }
                exams.add(exam);
            }
            study.add("ExamInStudy", exams);
            JsonObject play = user(extra, "Plays", r);
            study.add("PlayTimes", play.has("Spans") ? play.get("Spans").deepCopy() : new JsonArray());
            study.addProperty("LastPlayTime", play.has("Last") ? play.get("Last").getAsInt() : 0);
            return study;
        });
        server.action("PostPagingData", r -> {
            JsonObject extra = extra(extras, studies, r.field("resId"));
            int page = Integer.parseInt(r.field("pageNo"));
            long time = Long.parseLong(r.field("readTime"));
            JsonObject reads = user(extra, "Reads", r);
            String key = String.valueOf(page);
            reads.addProperty(key, (reads.has(key) ? reads.get(key).getAsLong() : 0) + time);
            return dirs(r, extra);
        });
        Function<StudyServer.Request, Object> remarks = server.action("GetResRemarkList");
        server.action("GetTryResData", r -> {
            // what a paid resource shows before it is bought: its description, counts, chapters and comments, and the trial's length
            JsonObject resource = Home.byId(resources, r.field("resId"));
            JsonObject preview = new JsonObject();
            for (String key : new String[]{"Id", "Name", "HeadUrl", "Price", "AvgScore", "ExerCount"}) {
                if (resource.has(key)) {
                    preview.add(key, resource.get(key));
                }
            }
            JsonObject study = studies.has(r.field("resId")) ? studies.getAsJsonObject(r.field("resId")) : new JsonObject();
            for (String key : new String[]{"Memo", "FromName", "TryPlayTimeLen", "Dirs"}) {
                if (study.has(key)) {
                    preview.add(key, study.get(key).deepCopy());
                }
            }
            preview.addProperty("AttachCount", study.has("AttachList") ? study.getAsJsonArray("AttachList").size() : 0);
            if (extras.has(r.field("resId"))) {
                JsonObject extra = extras.getAsJsonObject(r.field("resId"));
                preview.addProperty("Url", r.base + extra.get("Url").getAsString().substring(1));
                preview.addProperty("IsCollect", extra.getAsJsonArray("Collectors").contains(r.user.get("UserId")));
                preview.add("Remarks", (JsonArray) remarks.apply(r));
                preview.addProperty("RemarkCount", extra.getAsJsonArray("Remarks").size());
            }
            return preview;
        });
        server.action("UpdatePlayRecord", r -> {
            JsonObject extra = extra(extras, studies, r.field("resId"));
            long start = Long.parseLong(r.field("playStart"));
            long end = start + Long.parseLong(r.field("playLength"));
            JsonObject play = user(extra, "Plays", r);
            // the watched spans, merged where they meet, in order
            JsonArray spans = new JsonArray();
            boolean placed = false;
            for (JsonElement e : play.has("Spans") ? play.getAsJsonArray("Spans") : new JsonArray()) {
                JsonObject span = e.getAsJsonObject();
                long from = span.get("StartSecond").getAsLong();
                long to = span.get("EndSecond").getAsLong();
                if (to < start || from > end) {
                    if (from > end && !placed) {
                        spans.add(span(start, end));
                        placed = true;
                    }
                    spans.add(span);
                } else {
                    start = Math.min(start, from);
                    end = Math.max(end, to);
                }
            }
            if (!placed) {
                spans.add(span(start, end));
            }
            play.add("Spans", spans);
            play.addProperty("Last", Long.parseLong(r.field("playStart")) + Long.parseLong(r.field("playLength")));
            return new Object[]{dirs(r, extra), null, spans};
        });
        server.action("PostExamInStudy", r -> {
            JsonObject extra = extra(extras, studies, r.field("resId"));
            JsonObject exam = Home.byId(extra.getAsJsonArray("ExamInStudy"), r.field("timeId"));
            JsonObject answers = new JsonObject();
            for (JsonElement e : JsonParser.parseString(r.field("subjectData")).getAsJsonArray()) {
                JsonObject card = e.getAsJsonObject();
                if (!card.has("Answer") || card.get("Answer").isJsonNull() || card.get("Answer").getAsString().isEmpty()) {
                    throw new StudyServer.Failure(1, "还有未完成的题目");
                }
                answers.add(card.get("Id").getAsString(), card);
            }
            JsonObject attempt = new JsonObject();
            attempt.addProperty("Id", "x" + System.nanoTime());
            attempt.add("ExamId", exam.get("Id"));
            attempt.addProperty("ExamTime", Home.now());
            attempt.add("Answers", answers);
            JsonObject quizzes = user(extra, "Quizzes", r);
            if (!quizzes.has("Attempts")) {
                quizzes.add("Attempts", new JsonArray());
            }
            quizzes.getAsJsonArray("Attempts").add(attempt);
            return result(exam, attempt);
        });
        Function<StudyServer.Request, Object> practices = server.action("GetMyExamList");
        server.action("GetMyExamList", r -> {
            // the practice records, with one for the in-video exams of each video, newest first
            Map<String, String> all = new HashMap<>(r.form);
            all.remove("pageIndex");
            all.remove("pageSize");
            JsonArray records = (JsonArray) practices.apply(new StudyServer.Request(r.query, all, r.user, r.organ, r.base));
            String key = r.field("key") == null ? "" : r.field("key").trim();
            for (String resId : studies.keySet()) {
                JsonObject quizzes = studies.getAsJsonObject(resId).has("Quizzes") ? user(studies.getAsJsonObject(resId), "Quizzes", r) : null;
                JsonObject record = quizzes != null && quizzes.has("Attempts") ? inStudy(studies.getAsJsonObject(resId), quizzes) : null;
                String name = Home.byId(resources, resId).get("Name").getAsString();
                if (record != null && name.contains(key)) {
                    record.addProperty("Id", resId);
                    record.addProperty("Title", name);
                    record.addProperty("ResType", 1);
                    record.addProperty("IsExamInStudy", true);
                    record.addProperty("IsOver", true);
                    records.add(record);
                }
            }
            List<JsonElement> sorted = new ArrayList<>();
            records.forEach(sorted::add);
            sorted.sort(Comparator.comparing((JsonElement e) -> e.getAsJsonObject().get("ExamTime").getAsString()).reversed());
            JsonArray list = new JsonArray();
            sorted.forEach(list::add);
            return Home.page(r, list, o -> true);
        });
        server.action("GetExmInStudyList", r -> {
            JsonObject extra = extra(extras, studies, r.field("studyExamId"));
            JsonObject summary = inStudy(extra, user(extra, "Quizzes", r));
            summary.addProperty("Title", "视频随堂练习");
            summary.add("ResName", Home.byId(resources, r.field("studyExamId")).get("Name"));
            // the page of attempts asked for, with the totals of all
            summary.add("AnswerCards", Home.page(r, summary.getAsJsonArray("AnswerCards"), o -> true));
            return summary;
        });
        server.action("QueryShareUser", r -> {
            String key = r.field("key") == null ? "" : r.field("key").trim();
            JsonArray users = new JsonArray();
            for (JsonElement e : server.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!key.isEmpty() && !u.get("UserId").equals(r.user.get("UserId"))
                        && (u.get("Name").getAsString().contains(key) || u.get("LoginName").getAsString().contains(key))) {
                    JsonObject user = new JsonObject();
                    user.add("UserId", u.get("UserId"));
                    user.add("UserName", u.get("Name"));
                    user.add("Memo", u.get("ClassName"));
                    users.add(user);
                }
            }
            return users;
        });
        server.action("PostResInShare", r -> {
            JsonObject extra = extra(extras, studies, r.field("resId"));
            JsonObject resource = Home.byId(resources, r.field("resId"));
            String ids = r.field("userIds") == null ? "" : r.field("userIds");
            for (String id : ids.split(",")) {
                if (server.find("users", "UserId", id) == null) {
                    throw new StudyServer.Failure(1, "请先选择用户");
                }
            }
            for (String id : ids.split(",")) {
                // the receiver gets a message with the resource
                JsonObject body = new JsonObject();
                body.addProperty("Id", "m" + System.nanoTime());
                body.addProperty("MsgType", 1);
                body.addProperty("MsgTypeName", "分享");
                body.addProperty("Content", r.user.get("Name").getAsString() + "向你分享了《" + resource.get("Name").getAsString() + "》");
                body.addProperty("SendTime", Home.now());
                JsonObject sender = new JsonObject();
                sender.add("UserId", r.user.get("UserId"));
                sender.add("UserName", r.user.get("Name"));
                sender.addProperty("HeadUrl", "");
                body.add("UserInfo", sender);
                JsonObject attachment = new JsonObject();
                attachment.add("ResId", resource.get("Id"));
                attachment.add("ResName", resource.get("Name"));
                for (String key : new String[]{"RelType", "ResType", "HeadUrl", "IsFree"}) {
                    attachment.add(key, resource.get(key));
                }
                body.add("Attachment", attachment);
                JsonObject message = new JsonObject();
                message.add("MsgBody", body);
                message.add("Action_2", Messages.noAction());
                JsonObject inbox = lists(messages, "inbox");
                if (!inbox.has(id)) {
                    inbox.add(id, new JsonArray());
                }
                prepend(inbox.getAsJsonArray(id), message);
            }
            share(extra, r, "in-app:" + ids);
            return null;
        });
        server.action("PostResShare", r -> {
            share(extra(extras, studies, r.field("resId")), r, r.field("type"));
            return null;
        });
        server.action("GetResQuestionList", r -> {
            extra(extras, studies, r.field("resId"));
            JsonArray list = new JsonArray();
            for (String uid : lists(messages, "questions").keySet()) {
                for (JsonElement e : lists(messages, "questions").getAsJsonArray(uid)) {
                    JsonObject mine = e.getAsJsonObject();
                    if (on(mine.getAsJsonObject("Question"), r)) {
                        JsonObject item = new JsonObject();
                        item.add("Question", asked(server, uid, mine.getAsJsonObject("Question")));
                        item.add("Answer", mine.get("Answer"));
                        list.add(item);
                    }
                }
            }
            return new Object[]{Home.page(r, list, o -> true), String.valueOf(list.size())};
        });
        server.action("PostResQuestion", r -> {
            JsonObject question = post(server, resources, r);
            JsonObject mine = new JsonObject();
            mine.add("Question", question);
            prepend(mine(messages, "questions", r), mine);
            return null;
        });
        server.action("GetResNoteList", r -> {
            extra(extras, studies, r.field("resId"));
            JsonArray list = new JsonArray();
            for (String uid : lists(messages, "notes").keySet()) {
                for (JsonElement e : lists(messages, "notes").getAsJsonArray(uid)) {
                    JsonObject note = e.getAsJsonObject();
                    // the user's own notes and the notes others shared
                    boolean seen = uid.equals(r.user.get("UserId").getAsString())
                            || note.has("IsShare") && note.get("IsShare").getAsBoolean();
                    if (seen && on(note, r)) {
                        JsonObject item = asked(server, uid, note);
                        item.addProperty("NoteTime", note.get("Time").getAsString());
                        list.add(item);
                    }
                }
            }
            return new Object[]{Home.page(r, list, o -> true), String.valueOf(list.size())};
        });
        server.action("PostResNote", r -> {
            JsonObject note = post(server, resources, r);
            note.addProperty("IsShare", Boolean.parseBoolean(r.field("isShare")));
            prepend(mine(messages, "notes", r), note);
            return null;
        });
    }

    /** The study data of a resource (created empty for one without). */
    static JsonObject extra(JsonObject extras, JsonObject studies, String resId) {
        if (resId == null || !extras.has(resId)) {
            throw new StudyServer.Failure(1, "资源不存在或已删除");
        }
        if (!studies.has(resId)) {
            studies.add(resId, new JsonObject());
        }
        return studies.getAsJsonObject(resId);
    }

    /** The user's entry under this name of a resource (created empty). */
    static JsonObject user(JsonObject extra, String name, StudyServer.Request r) {
        if (!extra.has(name)) {
            extra.add(name, new JsonObject());
        }
        String uid = r.user.get("UserId").getAsString();
        if (!extra.getAsJsonObject(name).has(uid)) {
            extra.getAsJsonObject(name).add(uid, new JsonObject());
        }
        return extra.getAsJsonObject(name).getAsJsonObject(uid);
    }

    /** The chapters, each studied once the user read every page of it (a document) or watched all of it (a video). */
    private static JsonArray dirs(StudyServer.Request r, JsonObject extra) {
        JsonArray dirs = extra.has("Dirs") ? extra.getAsJsonArray("Dirs").deepCopy() : new JsonArray();
        JsonObject reads = user(extra, "Reads", r);
        JsonObject play = user(extra, "Plays", r);
        for (JsonElement e : dirs) {
            JsonObject dir = e.getAsJsonObject();
            int start = dir.get("StartPos").getAsInt();
            int end = dir.get("EndPos").getAsInt();
            boolean studied = true;
            if (extra.has("TimeLen")) {
                studied = false;
                for (JsonElement s : play.has("Spans") ? play.getAsJsonArray("Spans") : new JsonArray()) {
                    JsonObject span = s.getAsJsonObject();
                    studied |= span.get("StartSecond").getAsInt() <= start && span.get("EndSecond").getAsInt() >= end;
                }
            } else {
                for (int page = start; page <= end; page++) {
                    studied &= reads.has(String.valueOf(page));
                }
            }
            dir.addProperty("IsStudied", studied);
        }
        return dirs;
    }

    /** Records a share of the resource: who shared it, where to (an outside app's type, or the users in the app) and when. */
    private static void share(JsonObject extra, StudyServer.Request r, String to) {
        if (!extra.has("Shares")) {
            extra.add("Shares", new JsonArray());
        }
        JsonObject share = new JsonObject();
        share.add("UserId", r.user.get("UserId"));
        share.addProperty("To", to);
        share.addProperty("Time", Home.now());
        extra.getAsJsonArray("Shares").add(share);
    }

    /** The marked result of an attempt at an in-video exam, as the result sheet and the records show it. */
    private static JsonObject result(JsonObject exam, JsonObject attempt) {
        JsonObject result = new JsonObject();
        result.add("Id", attempt.get("Id"));
        result.add("Title", exam.get("Title"));
        result.addProperty("Count", exam.getAsJsonArray("Subjects").size());
        result.addProperty("IsAllowRemark", false);
        JsonArray subjects = new JsonArray();
        JsonArray cards = new JsonArray();
        int right = 0;
        int seconds = 0;
        for (JsonElement e : exam.getAsJsonArray("Subjects")) {
            JsonObject subject = e.getAsJsonObject().deepCopy();
            JsonObject answer = attempt.getAsJsonObject("Answers").getAsJsonObject(subject.get("Id").getAsString());
            JsonObject card = new JsonObject();
            card.add("Id", subject.get("Id"));
            card.add("SortNo", subject.get("SortNo"));
            card.add("Answer", answer == null ? null : answer.get("Answer"));
            card.addProperty("UseTime", answer == null ? 0 : Math.max(0, answer.get("UseTime").getAsInt()));
            boolean correct = answer != null && letters(answer.get("Answer").getAsString()).equals(letters(subject.get("Right").getAsString()));
            card.addProperty("IsCorrect", correct);
            right += correct ? 1 : 0;
            seconds += card.get("UseTime").getAsInt();
            subject.add("StandardAnswer", subject.remove("Right"));
            subject.add("Answer", card.get("Answer"));
            subject.addProperty("IsCorrect", correct);
            subjects.add(subject);
            cards.add(card);
        }
        result.add("Subjects", subjects);
        result.add("AnswerCards", cards);
        result.addProperty("Right", right);
        result.addProperty("Seconds", seconds);
        result.addProperty("CorrectRate", right * 100 / subjects.size() + "%");
        result.addProperty("UseTime", seconds + "秒");
        result.addProperty("AverageTime", seconds / subjects.size() + "秒");
        result.add("ExamTime", attempt.get("ExamTime"));
        return result;
    }

    /** The user's attempts at a video's in-video exams, newest first, with their totals. */
    private static JsonObject inStudy(JsonObject extra, JsonObject quizzes) {
        JsonArray results = new JsonArray();
        int right = 0;
        int count = 0;
        int seconds = 0;
        String last = "";
        for (JsonElement e : quizzes.has("Attempts") ? quizzes.getAsJsonArray("Attempts") : new JsonArray()) {
            JsonObject attempt = e.getAsJsonObject();
            JsonObject result = result(Home.byId(extra.getAsJsonArray("ExamInStudy"), attempt.get("ExamId").getAsString()), attempt);
            right += result.get("Right").getAsInt();
            count += result.get("Count").getAsInt();
            seconds += result.get("Seconds").getAsInt();
            last = attempt.get("ExamTime").getAsString();
            JsonArray newest = new JsonArray();
            newest.add(result);
            newest.addAll(results);
            results = newest;
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("CorrectRate", count == 0 ? "0%" : right * 100 / count + "%");
        summary.addProperty("UseTime", seconds + "秒");
        summary.addProperty("AverageTime", count == 0 ? "0秒" : seconds / count + "秒");
        summary.addProperty("ExamTime", last);
        summary.add("AnswerCards", results);
        return summary;
    }

    private static String letters(String answer) {
        char[] c = answer.replaceAll("[^A-Z]", "").toCharArray();
        java.util.Arrays.sort(c);
        return new String(c);
    }

    private static JsonObject span(long start, long end) {
        JsonObject span = new JsonObject();
        span.addProperty("StartSecond", start);
        span.addProperty("EndSecond", end);
        return span;
    }

    /** The per-user lists of this kind under "messages". */
    private static JsonObject lists(JsonObject messages, String kind) {
        if (!messages.has(kind)) {
            messages.add(kind, new JsonObject());
        }
        return messages.getAsJsonObject(kind);
    }

    private static JsonArray mine(JsonObject messages, String kind, StudyServer.Request r) {
        JsonObject lists = lists(messages, kind);
        String uid = r.user.get("UserId").getAsString();
        if (!lists.has(uid)) {
            lists.add(uid, new JsonArray());
        }
        return lists.getAsJsonArray(uid);
    }

    private static void prepend(JsonArray list, JsonObject item) {
        JsonArray old = list.deepCopy();
        while (list.size() > 0) {
            list.remove(0);
        }
        list.add(item);
        list.addAll(old);
    }

    private static boolean on(JsonObject item, StudyServer.Request r) {
        return item.has("Attachment") && item.getAsJsonObject("Attachment").get("ResId").getAsString().equals(r.field("resId"));
    }

    /** A question or note as the resource's list shows it: with its author. */
    private static JsonObject asked(StudyServer server, String uid, JsonObject item) {
        JsonObject copy = item.deepCopy();
        JsonObject user = server.find("users", "UserId", uid);
        copy.add("Name", user.get("Name"));
        copy.addProperty("HeadUrl", user.has("HeadUrl") ? user.get("HeadUrl").getAsString() : "");
        if (copy.getAsJsonObject("Attachment").has("Position")) {
            copy.add("Position", copy.getAsJsonObject("Attachment").get("Position"));
            copy.add("PositionStr", copy.getAsJsonObject("Attachment").get("PositionStr"));
        }
        return copy;
    }

    /** A posted question or note: its text, the uploaded images and voices, and the resource with the position. */
    private static JsonObject post(StudyServer server, JsonArray resources, StudyServer.Request r) {
        JsonObject resource = Home.byId(resources, r.field("resId"));
        String content = r.field("content") == null ? "" : r.field("content").trim();
        if (content.isEmpty() && r.field("voiceUrls") == null) {
            throw new StudyServer.Failure(1, "内容不能为空");
        }
        JsonObject item = new JsonObject();
        item.addProperty("Id", "q" + System.nanoTime());
        item.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        item.addProperty("Content", content);
        item.add("ImgFileList", files(server, r, r.field("imgUrls"), 3));
        item.add("VoiceList", files(server, r, r.field("voiceUrls"), 1));
        JsonObject attachment = new JsonObject();
        for (String key : new String[]{"RelType", "ResType", "HeadUrl"}) {
            attachment.add(key, resource.get(key));
        }
        attachment.add("ResId", resource.get("Id"));
        attachment.add("ResName", resource.get("Name"));
        attachment.addProperty("IsFree", true);
        long position = Long.parseLong(r.field("playPos"));
        if (position >= 0) {
            attachment.addProperty("Position", position);
            attachment.addProperty("PositionStr", String.format("%02d:%02d", position / 60, position % 60));
        }
        item.add("Attachment", attachment);
        return item;
    }

    /** The uploaded files of the ids joined with ",": images as attachments of a file type, voices by their Url. */
    private static JsonArray files(StudyServer server, StudyServer.Request r, String ids, int type) {
        JsonArray files = new JsonArray();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            String url = Uploads.url(server, r, id);
            if (url == null) {
                throw new StudyServer.Failure(1, "附件不存在或已删除");
            }
            JsonObject file = new JsonObject();
            file.addProperty("Url", url);
            if (type == 3) {
                file.addProperty("FileType", type);
            }
            files.add(file);
        }
        return files;
    }
}
