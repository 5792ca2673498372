// Stand-in for the app's backend: the home endpoints (data under "home" in data.json):
// home page, resources, groups, rankings, search keywords, news and news comments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class Home {

    static void register(StudyServer server) {
        JsonObject home = server.store.getAsJsonObject("home");
        server.action("GetHomeInfo", r -> {
            JsonObject info = new JsonObject();
            info.add("Tops", home.get("tops"));
            info.add("StudyRes", page(r, home.getAsJsonArray("resources"), o -> true));
            JsonObject counts = home.getAsJsonObject("counts").has(uid(r))
                    ? home.getAsJsonObject("counts").getAsJsonObject(uid(r)).deepCopy() : new JsonObject();
            int groups = 0;
            for (JsonElement g : home.getAsJsonArray("groups")) {
                groups += member(g.getAsJsonObject(), r) ? 1 : 0;
            }
            counts.addProperty("MyGroupCount", groups);
            // news published since the user's last visit
            String last = r.field("lastGetTime");
            int news = 0;
            for (JsonElement n : home.getAsJsonArray("news")) {
                news += last != null && n.getAsJsonObject().get("PubTime").getAsString().compareTo(last) > 0 ? 1 : 0;
            }
            counts.addProperty("NewsMsgCount", news);
            info.add("MyCounts", counts);
            info.add("UnAuditClassCount", counts.get("UnAuditClassCount"));
            return new Object[]{info, now()};
        });
        server.action("UpdateAdCount", r -> {
            JsonObject ads = object(home, "adCounts");
            String id = r.field("adId");
            ads.addProperty(id, ads.has(id) ? ads.get(id).getAsInt() + 1 : 1);
            return null;
        });
        server.action("GetStudyRes", r -> page(r, home.getAsJsonArray("resources"), searched(home, r, 3, "Name")));
        server.action("GetGroupList", r -> {
            JsonArray groups = page(r, home.getAsJsonArray("groups"), searched(home, r, 4, "Name"));
            for (JsonElement e : groups) {
                JsonObject g = e.getAsJsonObject();
                g.addProperty("RelType", 2);
                g.addProperty("IsAdded", member(g, r));
                g.addProperty("MemberCount", g.remove("Members").getAsJsonArray().size());
            }
            return groups;
        });
        server.action("GetRankList", r -> page(r, home.getAsJsonArray("ranks"), o -> true));
        server.action("GetRankInfo", r -> {
            JsonObject rank = byId(home.getAsJsonArray("ranks"), r.field("Id"));
            List<JsonObject> users = new ArrayList<>();
            rank.getAsJsonArray("Users").forEach(u -> users.add(u.getAsJsonObject().deepCopy()));
            users.sort((a, b) -> b.get("Score").getAsInt() - a.get("Score").getAsInt());
            for (int i = 0; i < users.size(); i++) {
                users.get(i).addProperty("RankNo", String.valueOf(i + 1));
                users.get(i).addProperty("Memo", users.get(i).get("Score").getAsInt() + "小时");
            }
            return users;
        });
        server.action("GetSearchKey", r -> {
            String from = r.field("searchFrom");
            JsonObject keys = new JsonObject();
            JsonObject hot = home.getAsJsonObject("hotKeys");
            keys.add("HotSearchKeys", hot.has(from) ? hot.get(from) : new JsonArray());
            keys.add("LastSearchKeys", lastKeys(home, r, from));
            return keys;
        });
        server.action("GetNewsHomeInfo", r -> {
            JsonObject info = new JsonObject();
            JsonArray tops = new JsonArray();
            for (JsonElement e : home.getAsJsonArray("news")) {
                JsonObject n = e.getAsJsonObject();
                if (n.has("Top") && n.get("Top").getAsBoolean()) {
                    JsonObject top = newsItem(n);
                    top.add("Title", n.get("Title"));
                    tops.add(top);
                }
            }
            info.add("Tops", tops);
            info.add("NewsList", newsList(home, r, o -> true));
            return info;
        });
        server.action("GetNewsList", r -> newsList(home, r, searched(home, r, 5, "Title", "KeyList")));
        server.action("GetNewsInfo", r -> {
            JsonObject news = byId(home.getAsJsonArray("news"), r.field("id"));
            news.addProperty("Reads", news.get("Reads").getAsInt() + 1);
            JsonObject info = news.deepCopy();
            info.remove("Remarks");
            info.addProperty("ReadInfo", "阅读 " + news.get("Reads").getAsInt());
            info.add("RemarkList", remarks(r, news));
            return info;
        });
        server.action("GetNewsRemarkList", r -> remarks(r, byId(home.getAsJsonArray("news"), r.field("id"))));
        server.action("LikeOrUnlike", r -> {
            if (!"3".equals(r.field("type"))) {
                throw new StudyServer.Failure(1, "不支持的点赞类型");
            }
            for (JsonElement n : home.getAsJsonArray("news")) {
                for (JsonElement e : n.getAsJsonObject().getAsJsonArray("Remarks")) {
                    JsonObject remark = e.getAsJsonObject();
                    if (remark.get("Id").getAsString().equals(r.field("recId"))) {
                        JsonArray likes = remark.getAsJsonArray("Likes");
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
        server.action("PostNewsRemarkInfo", r -> {
            JsonObject news = byId(home.getAsJsonArray("news"), r.field("newId"));
            String content = r.field("remarkContent");
            if (content == null || content.trim().length() < 4) {
                throw new StudyServer.Failure(1, "评论内容至少四个字");
            }
            JsonArray remarks = news.getAsJsonArray("Remarks");
            JsonObject remark = new JsonObject();
            remark.addProperty("Id", "m" + System.nanoTime());
            remark.addProperty("Remark", content);
            remark.addProperty("RemarkTime", now());
            JsonObject user = new JsonObject();
            user.add("UserId", r.user.get("UserId"));
            user.add("UserName", r.user.get("Name"));
            remark.add("RemarkUserInfo", user);
            remark.add("Likes", new JsonArray());
            // newest first
            JsonArray sorted = new JsonArray();
            sorted.add(remark);
            sorted.addAll(remarks);
            news.add("Remarks", sorted);
            return null;
        });
    }

    private static String uid(StudyServer.Request r) {
        return r.user.get("UserId").getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject object(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    static boolean member(JsonObject group, StudyServer.Request r) {
        return group.getAsJsonArray("Members").contains(r.user.get("UserId"));
    }

    static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StudyServer.Failure(1, "内容不存在或已删除");
    }

    /** Copies of the items that pass, of the page pageIndex (from 0) of pageSize items. */
    static JsonArray page(StudyServer.Request r, JsonArray list, Predicate<JsonObject> filter) {
        int size = r.field("pageSize") == null ? 1000 : Integer.parseInt(r.field("pageSize"));
        int start = r.field("pageIndex") == null ? 0 : Integer.parseInt(r.field("pageIndex")) * size;
        JsonArray page = new JsonArray();
        int passed = 0;
        for (JsonElement e : list) {
            if (filter.test(e.getAsJsonObject()) && passed++ >= start && page.size() < size) {
                page.add(e.deepCopy());
            }
        }
        return page;
    }

    /** Items whose fields contain the form's key; a non-empty key goes to the user's recent keys. */
    private static Predicate<JsonObject> searched(JsonObject home, StudyServer.Request r, int from, String... fields) {
        String key = remember(home, r, from);
        return o -> {
            for (String f : fields) {
                if (o.has(f) && o.get(f).toString().contains(key)) {
                    return true;
                }
            }
            return false;
        };
    }

    /** The form's key, which (when not empty) goes first among the user's recent keys of this search (GetSearchKey's searchFrom). */
    static String remember(JsonObject home, StudyServer.Request r, int from) {
        String key = r.field("key") == null ? "" : r.field("key").trim();
        if (!key.isEmpty()) {
            JsonArray last = lastKeys(home, r, String.valueOf(from));
            last.remove(new com.google.gson.JsonPrimitive(key));
            JsonArray keys = new JsonArray();
            keys.add(key);
            keys.addAll(last);
            object(object(home, "searches"), uid(r)).add(String.valueOf(from), keys);
        }
        return key;
    }

    private static JsonArray lastKeys(JsonObject home, StudyServer.Request r, String from) {
        JsonObject mine = object(object(home, "searches"), uid(r));
        return mine.has(from) ? mine.getAsJsonArray(from) : new JsonArray();
    }

    /** A page of the article's comments, with the likes as the caller sees them. */
    private static JsonArray remarks(StudyServer.Request r, JsonObject news) {
        JsonArray page = page(r, news.getAsJsonArray("Remarks"), o -> true);
        for (JsonElement e : page) {
            JsonArray likes = e.getAsJsonObject().remove("Likes").getAsJsonArray();
            e.getAsJsonObject().addProperty("LikeCount", likes.size());
            e.getAsJsonObject().addProperty("IsLike", likes.contains(r.user.get("UserId")));
        }
        return page;
    }

    private static JsonArray newsList(JsonObject home, StudyServer.Request r, Predicate<JsonObject> filter) {
        JsonArray items = new JsonArray();
        for (JsonElement e : page(r, home.getAsJsonArray("news"), filter)) {
            items.add(newsItem(e.getAsJsonObject()));
        }
        return items;
    }

    /** A news article as an item of a list or banner (relation type 3, news). */
    private static JsonObject newsItem(JsonObject news) {
        JsonObject item = new JsonObject();
        item.add("Id", news.get("Id"));
        item.add("Name", news.get("Title"));
        item.add("Source", news.get("Source"));
        item.add("HeadUrl", news.get("HeadUrl"));
        item.addProperty("RelType", 3);
        item.addProperty("IsFree", true);
        item.addProperty("RemarkCount", news.getAsJsonArray("Remarks").size());
        return item;
    }
}
