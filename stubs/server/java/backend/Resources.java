// Stand-in for the app's backend: the resources endpoints (data under "resources" in data.json):
// resource detail, collect and my favourites, resource comments (with replies and likes).
// The resources themselves are Home's ("home"."resources"); "resources" holds, per resource id,
// the file Url (under files/), the users who collected it and its comments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Function;

/**
 * Joins each resource's listed fields from home.resources with its entry in the "resources" map;
 * extra fails for any id missing from that map. Posting rebuilds the comment list with the new
 * comment first and drops the poster's earlier top-level comments unless the post is a reply.
 * Reading a page turns each Likes array into LikeCount and IsLike and swaps a reply's QuoteId for
 * a copy of the quoted comment. LikeOrUnlike handles only type 1 itself, passes other types to the
 * handler registered before, and searches every resource's comments for recId.
 */
class Resources {

    static void register(StudyServer server) {
        JsonObject extras = server.store.getAsJsonObject("resources");
        JsonArray resources = server.store.getAsJsonObject("home").getAsJsonArray("resources");
        server.action("GetResDetail", r -> {
            JsonObject detail = Home.byId(resources, r.field("resId")).deepCopy();
            JsonObject extra = extra(extras, r.field("resId"));
            detail.addProperty("Url", r.base + extra.get("Url").getAsString().substring(1));
            detail.addProperty("IsCollect", extra.getAsJsonArray("Collectors").contains(r.user.get("UserId")));
            detail.add("Remarks", remarks(r, extra));
            detail.addProperty("RemarkCount", extra.getAsJsonArray("Remarks").size());
            return detail;
        });
        server.action("UnOrCollectRes", r -> {
            JsonArray collectors = extra(extras, r.field("resId")).getAsJsonArray("Collectors");
            collectors.remove(r.user.get("UserId"));
            if ("1".equals(r.field("type"))) {
                collectors.add(r.user.get("UserId"));
            }
            return null;
        });
        server.action("GetMyCollectList", r -> {
            String key = r.field("key") == null ? "" : r.field("key").trim();
            return Home.page(r, resources, o -> extras.has(o.get("Id").getAsString())
                    && extra(extras, o.get("Id").getAsString()).getAsJsonArray("Collectors").contains(r.user.get("UserId"))
                    && o.get("Name").getAsString().contains(key));
        });
        server.action("GetResRemarkList", r -> remarks(r, extra(extras, r.field("resId"))));
        server.action("PostResRemark", r -> {
            JsonArray list = extra(extras, r.field("resId")).getAsJsonArray("Remarks");
            String content = r.field("content");
            if (content == null || content.trim().length() < 4) {
                throw new StudyServer.Failure(1, "评论至少四个字");
            }
            String reply = r.field("replyRemarkId");
            int score = Integer.parseInt(r.field("score"));
            if (reply == null && (score < 1 || score > 10)) {
                throw new StudyServer.Failure(1, "评分最少半星");
            }
            JsonObject remark = new JsonObject();
            remark.addProperty("Id", "rm" + System.nanoTime());
            remark.addProperty("Remark", content);
            remark.addProperty("Score", reply == null ? score : 0);
            remark.addProperty("RemarkTime", Home.now());
            JsonObject user = new JsonObject();
            user.add("UserId", r.user.get("UserId"));
            user.add("UserName", r.user.get("Name"));
            remark.add("RemarkUserInfo", user);
            remark.add("Likes", new JsonArray());
            if (reply != null) {
                find(list, reply).addProperty("HasReply", true);
                remark.addProperty("QuoteId", reply);
            }
            // newest first; of the user's own comments (not replies) on a resource only the last is kept
            JsonArray sorted = new JsonArray();
            sorted.add(remark);
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                if (reply != null || o.has("QuoteId") || !o.getAsJsonObject("RemarkUserInfo").get("UserId").equals(r.user.get("UserId"))) {
                    sorted.add(o);
                }
            }
            extra(extras, r.field("resId")).add("Remarks", sorted);
            return new Object[]{null, reply == null ? "评论成功" : "回复成功"};
        });
        Function<StudyServer.Request, Object> likeOthers = server.action("LikeOrUnlike");
        server.action("LikeOrUnlike", r -> {
            if (!"1".equals(r.field("type"))) {
                return likeOthers.apply(r);
            }
            for (String id : extras.keySet()) {
                for (JsonElement e : extras.getAsJsonObject(id).getAsJsonArray("Remarks")) {
                    if (e.getAsJsonObject().get("Id").getAsString().equals(r.field("recId"))) {
                        JsonArray likes = e.getAsJsonObject().getAsJsonArray("Likes");
                        likes.remove(r.user.get("UserId"));
                        if ("1".equals(r.field("op"))) {
                            likes.add(r.user.get("UserId"));
                        }
                        return new Object[]{null, "1".equals(r.field("op")) ? "点赞成功" : "已取消点赞"};
                    }
                }
            }
            throw new StudyServer.Failure(1, "评论不存在或已删除");
        });
    }

    private static JsonObject extra(JsonObject extras, String resId) {
        if (resId == null || !extras.has(resId)) {
            throw new StudyServer.Failure(1, "资源不存在或已删除");
        }
        return extras.getAsJsonObject(resId);
    }

    private static JsonObject find(JsonArray remarks, String id) {
        for (JsonElement e : remarks) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StudyServer.Failure(1, "评论不存在或已删除");
    }

    /** A page of the resource's comments, with the likes as the caller sees them and the quoted comment of a reply. */
    private static JsonArray remarks(StudyServer.Request r, JsonObject extra) {
        JsonArray list = extra.getAsJsonArray("Remarks");
        JsonArray page = Home.page(r, list, o -> true);
        for (JsonElement e : page) {
            JsonObject remark = e.getAsJsonObject();
            seen(r, remark);
            if (remark.has("QuoteId")) {
                remark.add("QuoteRemark", seen(r, find(list, remark.remove("QuoteId").getAsString()).deepCopy()));
            }
        }
        return page;
    }

    private static JsonObject seen(StudyServer.Request r, JsonObject remark) {
        JsonArray likes = remark.remove("Likes").getAsJsonArray();
        remark.addProperty("LikeCount", likes.size());
        remark.addProperty("IsLike", likes.contains(r.user.get("UserId")));
        return remark;
    }
}
