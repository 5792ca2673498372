// Stand-in for the app's backend: the messages endpoints (data under "messages" in data.json):
// my messages and the replies to actionable ones, and my learning lists (courseware, trainings,
// questions, notes), all kept per user; courseware items get their resource's address from "resources".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Messages {

    /** the choices of a reply by action code (2 evaluate by level, 3 approve, 4 audit), sent as 1..; approve and audit start at 2 */
    private static final String[][] CHOICES = {{}, {}, {"优", "良", "中", "差"}, {"", "同意", "不同意"}, {"", "通过", "不通过"}};
    /** the message type of a reply by action code: answer, evaluation, approval, audit */
    private static final int[] REPLY_TYPES = {0, 5, 9, 13, 15};

    static void register(StudyServer server) {
        JsonObject store = server.store.getAsJsonObject("messages");
        server.action("GetMsgList", r -> page(r, mine(store, "inbox", r.user), "MsgBody.Content", "MsgBody.Attachment.ResName"));
        JsonObject resources = server.store.getAsJsonObject("resources");
        // a search of my courseware goes to the recent keys of its search page (searchFrom 1)
        server.action("GetMyRes", r -> {
            Home.remember(server.store.getAsJsonObject("home"), r, 1);
            JsonArray page = page(r, mine(store, "courseware", r.user), "Name");
            // each item's own address (a link's page, an image, a file): its resource's file under files/
            for (JsonElement e : page) {
                JsonObject item = e.getAsJsonObject();
                JsonObject resource = resources.getAsJsonObject(item.get("Id").getAsString());
                if (resource != null) {
                    item.addProperty("ResUrl", r.base + resource.get("Url").getAsString().substring(1));
                }
            }
            return page;
        });
        server.action("GetMyTrainList", r -> page(r, mine(store, "trains", r.user), "TrainName"));
        server.action("GetMyQuestionList", r -> page(r, mine(store, "questions", r.user),
                "Question.Content", "Answer.Content", "Question.Attachment.ResName"));
        server.action("GetMyNoteList", r -> page(r, mine(store, "notes", r.user), "Content", "Attachment.ResName"));
        server.action("PostMsgReply", r -> {
            JsonObject message = null;
            for (JsonElement e : mine(store, "inbox", r.user)) {
                if (e.getAsJsonObject().getAsJsonObject("MsgBody").get("Id").getAsString().equals(r.field("msgId"))) {
                    message = e.getAsJsonObject();
                }
            }
            if (message == null) {
                throw new StudyServer.Failure(1, "消息不存在或已删除");
            }
            JsonObject action = message.getAsJsonObject("Action_2");
            int code = action.get("Code").getAsInt();
            if (code < 1 || code > 4 || action.get("IsDone").getAsBoolean()) {
                throw new StudyServer.Failure(1, "该消息无需处理");
            }
            String content = r.field("content") == null ? "" : r.field("content");
            boolean voiced = r.field("voiceUrls") != null && !r.field("voiceUrls").isEmpty();
            if (content.length() < 8 && !voiced) {
                throw new StudyServer.Failure(1, "内容不能少于8个字符");
            }
            // an evaluation by score (Option 2, CheckType other than 1) picks 1..100
            JsonObject group = action.getAsJsonObject("GroupInfo");
            boolean graded = code > 2 || group != null && group.get("Option").getAsInt() == 2;
            boolean byScore = code == 2 && graded && group.get("CheckType").getAsInt() != 1;
            int value = Integer.parseInt(r.field("selectValue"));
            String choice = byScore ? (value > 0 && value <= 100 ? value + "分" : "")
                    : value > 0 && value <= CHOICES[code].length ? CHOICES[code][value - 1] : "";
            if (graded && choice.isEmpty()) {
                throw new StudyServer.Failure(1, "请先选择" + action.get("Name").getAsString());
            }
            action.addProperty("IsDone", true);
            JsonObject reply = new JsonObject();
            reply.addProperty("Content", content);
            reply.addProperty("SelectValue", value);
            reply.addProperty("ImgUrls", r.field("imgUrls"));
            reply.addProperty("VoiceUrls", r.field("voiceUrls"));
            message.add("Reply", reply);
            // the sender gets the reply, quoting the message
            JsonObject sender = message.getAsJsonObject("MsgBody").getAsJsonObject("UserInfo");
            if (sender != null) {
                JsonObject body = new JsonObject();
                body.addProperty("Id", "m" + System.nanoTime());
                body.addProperty("MsgType", REPLY_TYPES[code]);
                body.addProperty("MsgTypeName", action.get("Name").getAsString());
                body.addProperty("Content", choice.isEmpty() ? content : "【" + choice + "】" + content);
                body.addProperty("SendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                JsonObject user = new JsonObject();
                user.add("UserId", r.user.get("UserId"));
                user.add("UserName", r.user.get("Name"));
                user.addProperty("HeadUrl", r.user.has("HeadUrl") ? r.user.get("HeadUrl").getAsString() : "");
                body.add("UserInfo", user);
                JsonObject answer = new JsonObject();
                answer.add("MsgBody", body);
                answer.add("Quote", message.get("MsgBody").deepCopy());
                // it asks nothing of the sender
                answer.add("Action_2", noAction());
                JsonArray inbox = mine(store, "inbox", server.find("users", "UserId", sender.get("UserId").getAsString()));
                // newest first
                JsonArray sorted = new JsonArray();
                sorted.add(answer);
                sorted.addAll(inbox);
                store.getAsJsonObject("inbox").add(sender.get("UserId").getAsString(), sorted);
            }
            return null;
        });
    }

    /** The user's list of this kind (created empty). */
    /** The Action_2 of a message that asks nothing of its receiver (the list reads its name). */
    static JsonObject noAction() {
        JsonObject none = new JsonObject();
        none.addProperty("Code", 0);
        none.addProperty("Name", "");
        none.addProperty("IsDone", false);
        return none;
    }

    private static JsonArray mine(JsonObject store, String kind, JsonObject user) {
        if (!store.has(kind)) {
            store.add(kind, new JsonObject());
        }
        JsonObject lists = store.getAsJsonObject(kind);
        String id = user.get("UserId").getAsString();
        if (!lists.has(id)) {
            lists.add(id, new JsonArray());
        }
        return lists.getAsJsonArray(id);
    }

    /** Copies of the items whose fields (dotted paths) contain the form's key, page pageIndex (from 0) of pageSize. */
    private static JsonArray page(StudyServer.Request r, JsonArray list, String... fields) {
        String key = r.field("key") == null ? "" : r.field("key").trim();
        return Home.page(r, list, item -> matches(item, key, fields));
    }

    private static boolean matches(JsonObject item, String key, String[] fields) {
        if (key.isEmpty()) {
            return true;
        }
        for (String field : fields) {
            JsonElement value = item;
            for (String name : field.split("\\.")) {
                value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(name) : null;
            }
            if (value != null && value.isJsonPrimitive() && value.getAsString().contains(key)) {
                return true;
            }
        }
        return false;
    }
}
