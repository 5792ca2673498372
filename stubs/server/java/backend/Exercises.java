// Stand-in for the app's backend: the exercises endpoints (data under "exercises" in data.json):
// exercise sets with their right answers, and each user's practice attempts, marked on submit.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

class Exercises {

    static void register(StudyServer server) {
        JsonObject store = server.store.getAsJsonObject("exercises");
        server.action("GetExamSubject", r -> {
            JsonArray mine = attempts(store, r);
            JsonObject attempt = null;
            if ("5".equals(r.field("fromType"))) {
                attempt = Home.byId(mine, r.field("resId"));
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
            JsonObject set = Home.byId(store.getAsJsonArray("sets"), attempt.get("ResId").getAsString());
            JsonObject example = head(set, attempt);
            JsonArray subjects = new JsonArray();
            JsonArray cards = new JsonArray();
            int used = 0;
            for (JsonElement e : set.getAsJsonArray("Subjects")) {
                JsonObject subject = e.getAsJsonObject().deepCopy();
                subject.remove("Right");
                subject.remove("Explain");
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
            JsonObject set = Home.byId(store.getAsJsonArray("sets"), attempt.get("ResId").getAsString());
            JsonObject result = head(set, attempt);
            JsonArray subjects = new JsonArray();
            JsonArray cards = new JsonArray();
            for (JsonElement e : set.getAsJsonArray("Subjects")) {
                JsonObject subject = e.getAsJsonObject().deepCopy();
                JsonObject card = card(subject, attempt);
                boolean correct = correct(subject, card);
                subject.add("StandardAnswer", subject.remove("Right"));
                subject.add("Answer", card.get("Answer"));
                subject.addProperty("IsCorrect", correct);
                card.addProperty("IsCorrect", correct);
                subjects.add(subject);
                cards.add(card);
            }
            JsonObject record = record(set, attempt);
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
                JsonObject record = record(Home.byId(store.getAsJsonArray("sets"), attempt.get("ResId").getAsString()), attempt);
                if (record.get("Title").getAsString().contains(key)) {
                    records.add(record);
                }
            }
            return Home.page(r, records, o -> true);
        });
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

    private static JsonObject head(JsonObject set, JsonObject attempt) {
        JsonObject head = new JsonObject();
        head.add("Id", attempt.get("Id"));
        head.add("ResId", set.get("Id"));
        head.add("Title", set.get("Title"));
        head.addProperty("Count", set.getAsJsonArray("Subjects").size());
        head.add("IsAllowRemark", set.get("IsAllowRemark"));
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

    private static boolean correct(JsonObject subject, JsonObject card) {
        return card.has("Answer") && !card.get("Answer").isJsonNull()
                && letters(card.get("Answer").getAsString()).equals(letters(subject.get("Right").getAsString()));
    }

    private static String letters(String answer) {
        char[] c = answer.replaceAll("[^A-Z]", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** The attempt as a row of my practice records (ResType 1, practice). */
    private static JsonObject record(JsonObject set, JsonObject attempt) {
        int right = 0;
        int seconds = 0;
        JsonArray subjects = set.getAsJsonArray("Subjects");
        for (JsonElement e : subjects) {
            JsonObject card = card(e.getAsJsonObject(), attempt);
            right += correct(e.getAsJsonObject(), card) ? 1 : 0;
            seconds += card.get("UseTime").getAsInt();
        }
        JsonObject record = new JsonObject();
        record.add("Id", attempt.get("Id"));
        record.add("Title", set.get("Title"));
        record.add("HeadUrl", set.get("HeadUrl"));
        record.addProperty("ResType", 1);
        record.add("IsOver", attempt.get("IsOver"));
        record.add("ExamTime", attempt.get("ExamTime"));
        record.addProperty("CorrectRate", right * 100 / subjects.size() + "%");
        record.addProperty("UseTime", duration(seconds));
        record.addProperty("Seconds", seconds);
        return record;
    }

    private static String duration(int seconds) {
        return seconds >= 60 ? seconds / 60 + "分" + seconds % 60 + "秒" : seconds + "秒";
    }
}
