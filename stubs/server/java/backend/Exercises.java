// Stand-in for the app's backend: the exercises endpoints (data under "exercises" in data.json):
// exercise sets with their right answers, and each user's practice attempts, marked on submit;
// each user's collected questions, and the mistake book: the questions whose latest marked answer was wrong.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

class Exercises {

    static void register(StudyServer server) {
        JsonObject store = server.store.getAsJsonObject("exercises");
        server.action("GetExamSubject", r -> {
            JsonArray mine = attempts(store, r);
            JsonObject attempt = null;
            String from = r.field("fromType");
            if ("5".equals(from)) {
                attempt = Home.byId(mine, r.field("resId"));
            } else if ("3".equals(from) || "4".equals(from)) {
                // collected questions or the mistake book: goes on with its unfinished attempt, else picks them now
                for (JsonElement e : mine) {
                    JsonObject a = e.getAsJsonObject();
                    if (a.has("FromType") && a.get("FromType").getAsString().equals(from) && !a.get("IsOver").getAsBoolean()) {
                        attempt = a;
                    }
                }
                JsonArray ids = "3".equals(from) ? collects(store, r) : mistakes(store, r);
                if (attempt == null && ids.isEmpty()) {
                    JsonObject none = new JsonObject();
                    none.addProperty("Title", TITLES[Integer.parseInt(from)]);
                    none.add("Subjects", new JsonArray());
                    none.add("AnswerCards", new JsonArray());
                    return none;
                }
                if (attempt == null) {
                    attempt = new JsonObject();
                    attempt.addProperty("Id", "e" + System.nanoTime());
                    attempt.addProperty("ResId", "");
                    attempt.addProperty("FromType", Integer.parseInt(from));
                    attempt.add("SubjectIds", ids.deepCopy());
                    attempt.addProperty("ExamTime", Home.now());
                    attempt.addProperty("IsOver", false);
                    attempt.add("Answers", new JsonObject());
                    mine.add(attempt);
                }
            } else {
                // online practice goes on with the set's unfinished attempt, else starts one
                Home.byId(store.getAsJsonArray("sets"), r.field("resId"));
                for (JsonElement e : mine) {
                    JsonObject a = e.getAsJsonObject();
                    if (a.get("ResId").getAsString().equals(r.field("resId")) && !a.get("IsOver").getAsBoolean()) {
                        attempt = a;
                    }
                }
                if (attempt == null) {
                    attempt = new JsonObject();
                    attempt.addProperty("Id", "e" + System.nanoTime());
                    attempt.addProperty("ResId", r.field("resId"));
                    attempt.addProperty("ExamTime", Home.now());
                    attempt.addProperty("IsOver", false);
                    attempt.add("Answers", new JsonObject());
                    mine.add(attempt);
                }
            }
            JsonObject example = head(store, attempt);
            JsonArray subjects = new JsonArray();
            JsonArray cards = new JsonArray();
            int used = 0;
            JsonArray collected = collects(store, r);
            for (JsonElement e : subjects(store, attempt)) {
                JsonObject subject = e.getAsJsonObject();
                subject.remove("Right");
                subject.remove("Explain");
                subject.addProperty("IsCollected", collected.contains(subject.get("Id")));
                subjects.add(subject);
                JsonObject card = card(subject, attempt);
                used += card.get("UseTime").getAsInt();
                cards.add(card);
            }
            example.addProperty("UseTime", used);
            example.add("Subjects", subjects);
            example.add("AnswerCards", cards);
            return example;
        });
        server.action("PostExamDataCache", r -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("Answer", r.field("answer"));
            answer.addProperty("StartTime", r.field("startTime"));
            answer.addProperty("UseTime", Integer.parseInt(r.field("timeLen")));
            open(store, r).getAsJsonObject("Answers").add(r.field("subjectId"), answer);
            return null;
        });
        server.action("PostExamData", r -> {
            JsonObject attempt = open(store, r);
            JsonArray cards = JsonParser.parseString(r.field("subjectData")).getAsJsonArray();
            JsonObject answers = new JsonObject();
            for (JsonElement e : cards) {
                JsonObject card = e.getAsJsonObject();
                JsonObject answer = new JsonObject();
                answer.add("Answer", card.get("Answer"));
                answer.add("StartTime", card.get("StartTime"));
                answer.add("UseTime", card.get("UseTime"));
                answers.add(card.get("Id").getAsString(), answer);
            }
            attempt.add("Answers", answers);
            attempt.addProperty("IsOver", true);
            attempt.addProperty("ExamTime", Home.now());
            return null;
        });
        server.action("GetExamResult", r -> {
            JsonObject attempt = Home.byId(attempts(store, r), r.field("examId"));
            JsonObject result = head(store, attempt);
            JsonArray subjects = new JsonArray();
            JsonArray cards = new JsonArray();
            JsonArray collected = collects(store, r);
            for (JsonElement e : subjects(store, attempt)) {
                JsonObject subject = e.getAsJsonObject();
                JsonObject card = card(subject, attempt);
                boolean correct = correct(subject, card);
                site(store, subject);
                subject.addProperty("UseTime", duration(card.get("UseTime").getAsInt()));
                subject.add("StandardAnswer", subject.remove("Right"));
                subject.add("Answer", card.get("Answer"));
                subject.addProperty("IsCorrect", correct);
                subject.addProperty("IsCollected", collected.contains(subject.get("Id")));
                card.addProperty("IsCorrect", correct);
                subjects.add(subject);
                cards.add(card);
            }
            JsonObject record = record(store, attempt);
            result.add("CorrectRate", record.get("CorrectRate"));
            result.add("UseTime", record.get("UseTime"));
            result.addProperty("AverageTime", duration(record.get("Seconds").getAsInt() / subjects.size()));
            result.add("Subjects", subjects);
            result.add("AnswerCards", cards);
            return result;
        });
        server.action("GetMyExamList", r -> {
            // newest first
            JsonArray records = new JsonArray();
            String key = r.field("key") == null ? "" : r.field("key").trim();
            JsonArray mine = attempts(store, r);
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject attempt = mine.get(i).getAsJsonObject();
                JsonObject record = record(store, attempt);
                if (record.get("Title").getAsString().contains(key)) {
                    records.add(record);
                }
            }
            return Home.page(r, records, o -> true);
        });
        Function<StudyServer.Request, Object> home = server.action("GetHomeInfo");
        server.action("GetHomeInfo", r -> {
            Object[] answer = (Object[]) home.apply(r);
            ((JsonObject) answer[0]).getAsJsonObject("MyCounts").addProperty("MyErrCount", mistakes(store, r).size());
            return answer;
        });
        server.action("PostSubjectCollect", r -> {
            JsonObject subject = subject(store, r.field("subjectId"));
            JsonArray collected = collects(store, r);
            collected.remove(subject.get("Id"));
            if ("1".equals(r.field("direction"))) {
                collected.add(subject.get("Id"));
            }
            return null;
        });
    }

    private static final String[] TITLES = {"", "", "", "收藏题目", "我的错题本"};

    private static JsonArray collects(JsonObject store, StudyServer.Request r) {
        if (!store.has("collects")) {
            store.add("collects", new JsonObject());
        }
        JsonObject all = store.getAsJsonObject("collects");
        String id = r.user.get("UserId").getAsString();
        if (!all.has(id)) {
            all.add(id, new JsonArray());
        }
        return all.getAsJsonArray(id);
    }

    /** The questions whose latest marked answer of this user was wrong. */
    private static JsonArray mistakes(JsonObject store, StudyServer.Request r) {
        Map<String, Boolean> latest = new LinkedHashMap<>();
        for (JsonElement e : attempts(store, r)) {
            JsonObject attempt = e.getAsJsonObject();
            for (JsonElement s : attempt.get("IsOver").getAsBoolean() ? subjects(store, attempt) : new JsonArray()) {
                JsonObject card = card(s.getAsJsonObject(), attempt);
                if (card.has("Answer") && !card.get("Answer").isJsonNull() && !card.get("Answer").getAsString().isEmpty()) {
                    latest.remove(s.getAsJsonObject().get("Id").getAsString());
                    latest.put(s.getAsJsonObject().get("Id").getAsString(), correct(s.getAsJsonObject(), card));
                }
            }
        }
        JsonArray ids = new JsonArray();
        latest.forEach((id, right) -> {
            if (!right) {
                ids.add(id);
            }
        });
        return ids;
    }

    private static JsonObject subject(JsonObject store, String id) {
        for (JsonElement set : store.getAsJsonArray("sets")) {
            for (JsonElement e : set.getAsJsonObject().getAsJsonArray("Subjects")) {
                if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new StudyServer.Failure(1, "题目不存在或已删除");
    }

    /** Copies of the attempt's subjects: its set's, or those picked for it, numbered in order. */
    private static JsonArray subjects(JsonObject store, JsonObject attempt) {
        JsonArray subjects = new JsonArray();
        if (!attempt.has("SubjectIds")) {
            return Home.byId(store.getAsJsonArray("sets"), attempt.get("ResId").getAsString()).getAsJsonArray("Subjects").deepCopy();
        }
        for (JsonElement id : attempt.getAsJsonArray("SubjectIds")) {
            JsonObject subject = subject(store, id.getAsString()).deepCopy();
            subject.addProperty("SortNo", subjects.size() + 1);
            subjects.add(subject);
        }
        return subjects;
    }

    /** The subject's right rate and average time over all users' finished attempts that answered it. */
    private static void site(JsonObject store, JsonObject subject) {
        JsonArray all = new JsonArray();
        for (Map.Entry<String, JsonElement> user : store.getAsJsonObject("attempts").entrySet()) {
            all.addAll(user.getValue().getAsJsonArray());
        }
        site(all, subject);
    }

    /** The subject's right rate and average time over these attempts (practice or exam) that are finished and answered it. */
    static void site(JsonArray attempts, JsonObject subject) {
        int answered = 0;
        int right = 0;
        int seconds = 0;
        for (JsonElement e : attempts) {
            JsonObject attempt = e.getAsJsonObject();
            JsonObject answers = attempt.getAsJsonObject("Answers");
            if (attempt.get("IsOver").getAsBoolean() && answers.has(subject.get("Id").getAsString())) {
                JsonObject card = answers.getAsJsonObject(subject.get("Id").getAsString());
                answered++;
                right += correct(subject, card) ? 1 : 0;
                seconds += card.has("UseTime") && !card.get("UseTime").isJsonNull() ? card.get("UseTime").getAsInt() : 0;
            }
        }
        subject.addProperty("CorrectRate", answered == 0 ? "0%" : right * 100 / answered + "%");
        subject.addProperty("AverageTime", duration(answered == 0 ? 0 : seconds / answered));
    }

    private static JsonArray attempts(JsonObject store, StudyServer.Request r) {
        JsonObject all = store.getAsJsonObject("attempts");
        String id = r.user.get("UserId").getAsString();
        if (!all.has(id)) {
            all.add(id, new JsonArray());
        }
        return all.getAsJsonArray(id);
    }

    /** The user's attempt of the form's examId, which must still be open. */
    private static JsonObject open(JsonObject store, StudyServer.Request r) {
        JsonObject attempt = Home.byId(attempts(store, r), r.field("examId"));
        if (attempt.get("IsOver").getAsBoolean()) {
            throw new StudyServer.Failure(1, "本次练习已提交");
        }
        return attempt;
    }

    private static JsonObject head(JsonObject store, JsonObject attempt) {
        JsonObject head = new JsonObject();
        head.add("Id", attempt.get("Id"));
        if (attempt.has("SubjectIds")) {
            head.addProperty("ResId", "");
            head.addProperty("Title", TITLES[attempt.get("FromType").getAsInt()]);
            head.addProperty("IsAllowRemark", false);
            head.addProperty("HeadUrl", "");
        } else {
            JsonObject set = Home.byId(store.getAsJsonArray("sets"), attempt.get("ResId").getAsString());
            head.add("ResId", set.get("Id"));
            head.add("Title", set.get("Title"));
            head.add("IsAllowRemark", set.get("IsAllowRemark"));
            head.add("HeadUrl", set.get("HeadUrl"));
        }
        head.addProperty("Count", subjects(store, attempt).size());
        return head;
    }

    /** The attempt's answer card of a subject. */
    private static JsonObject card(JsonObject subject, JsonObject attempt) {
        JsonObject answers = attempt.getAsJsonObject("Answers");
        JsonObject card = answers.has(subject.get("Id").getAsString())
                ? answers.getAsJsonObject(subject.get("Id").getAsString()).deepCopy() : new JsonObject();
        card.add("Id", subject.get("Id"));
        card.add("SortNo", subject.get("SortNo"));
        if (!card.has("UseTime")) {
            card.addProperty("UseTime", 0);
        }
        return card;
    }

    static boolean correct(JsonObject subject, JsonObject card) {
        return card.has("Answer") && !card.get("Answer").isJsonNull()
                && letters(card.get("Answer").getAsString()).equals(letters(subject.get("Right").getAsString()));
    }

    private static String letters(String answer) {
        char[] c = answer.replaceAll("[^A-Z]", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** The attempt as a row of my practice records (ResType 1, practice). */
    private static JsonObject record(JsonObject store, JsonObject attempt) {
        int right = 0;
        int seconds = 0;
        JsonArray subjects = subjects(store, attempt);
        JsonObject head = head(store, attempt);
        for (JsonElement e : subjects) {
            JsonObject card = card(e.getAsJsonObject(), attempt);
            right += correct(e.getAsJsonObject(), card) ? 1 : 0;
            seconds += card.get("UseTime").getAsInt();
        }
        JsonObject record = new JsonObject();
        record.add("Id", attempt.get("Id"));
        record.add("Title", head.get("Title"));
        record.add("HeadUrl", head.get("HeadUrl"));
        record.addProperty("ResType", 1);
        record.add("IsOver", attempt.get("IsOver"));
        record.add("ExamTime", attempt.get("ExamTime"));
        record.addProperty("CorrectRate", right * 100 / subjects.size() + "%");
        record.addProperty("UseTime", duration(seconds));
        record.addProperty("Seconds", seconds);
        return record;
    }

    static String duration(int seconds) {
        return seconds >= 60 ? seconds / 60 + "分" + seconds % 60 + "秒" : seconds + "秒";
    }
}
