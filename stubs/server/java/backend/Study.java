// Stand-in for the app's backend: studying a resource (data under "study" in data.json, per
// resource id; the resource itself is in Home's and Resources' data): the study detail (chapters marked studied, watched spans,
// last position, in-video exam points, attachments), document page reads (PostPagingData) and video
// play records (UpdatePlayRecord), questions and notes on a resource. A question or note is kept in
// the asker's list under "messages" (which GetMyQuestionList / GetMyNoteList read) and the
// resource's lists are gathered from those.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;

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
            study.add("Dirs", dirs(r, extra));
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
