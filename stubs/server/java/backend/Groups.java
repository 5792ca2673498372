// Stand-in for the app's backend: the groups endpoints (data under "groups" in data.json):
// group intro and join applications, my groups, the group page with its messages and likes, members.
// The groups themselves (name, manager, members) are Home's ("home"."groups"); "groups" holds, per
// group id, the intro (Memo, IsOpenApply), the message types, the messages and the applications.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Function;

class Groups {

    static void register(StudyServer server) {
        JsonObject extras = server.store.getAsJsonObject("groups");
        JsonArray groups = server.store.getAsJsonObject("home").getAsJsonArray("groups");
        server.action("GetGroupInfo", r -> {
            JsonObject group = Home.byId(groups, r.field("Id"));
            JsonObject info = new JsonObject();
            info.add("Name", group.get("Name"));
            info.add("Memo", extra(extras, group).get("Memo"));
            info.add("IsOpenApply", extra(extras, group).get("IsOpenApply"));
            return info;
        });
        server.action("PostGroupApply", r -> {
            JsonObject group = Home.byId(groups, r.field("groupId"));
            if (Home.member(group, r)) {
                throw new StudyServer.Failure(1, "你已经是该班组成员");
            }
            if (!extra(extras, group).get("IsOpenApply").getAsBoolean()) {
                throw new StudyServer.Failure(1, "该班组暂不接受申请");
            }
            JsonObject apply = new JsonObject();
            apply.add("UserId", r.user.get("UserId"));
            for (String field : new String[]{"name", "birthDate", "content", "imgUrls"}) {
                apply.addProperty(field, r.field(field));
            }
            apply.addProperty("ApplyTime", Home.now());
            extra(extras, group).getAsJsonArray("Applies").add(apply);
            return null;
        });
        server.action("GetMyGroupList", r -> {
            JsonArray mine = Home.page(r, groups, g -> Home.member(g, r));
            for (JsonElement e : mine) {
                JsonObject g = e.getAsJsonObject();
                g.addProperty("MemberCount", g.remove("Members").getAsJsonArray().size());
            }
            return mine;
        });
        server.action("GetGroupData", r -> {
            JsonObject group = joined(groups, r);
            JsonObject config = new JsonObject();
            for (String k : new String[]{"Id", "Name", "GroupType"}) {
                config.add(k, group.get(k));
            }
            config.addProperty("IsManageRole", manager(group, r.user));
            config.add("ChatTypeNames", extra(extras, group).get("ChatTypeNames"));
            JsonObject data = new JsonObject();
            data.add("GroupConfig", config);
            data.add("Tops", new JsonArray());
            data.add("ResList", new JsonArray());
            data.add("MsgList", messages(server, r, extra(extras, group)));
            return data;
        });
        server.action("GetGroupMsgList", r -> messages(server, r, extra(extras, joined(groups, r))));
        server.action("PostGroupMsg", r -> {
            JsonObject extra = extra(extras, joined(groups, r));
            String content = r.field("content");
            if (content == null || content.length() < 8) {
                throw new StudyServer.Failure(1, "内容至少8个字符");
            }
            JsonObject message = new JsonObject();
            message.addProperty("Id", "gm" + System.nanoTime());
            message.add("UserId", r.user.get("UserId"));
            message.addProperty("ChatType", Integer.parseInt(r.field("chatType")));
            message.addProperty("Content", content);
            message.addProperty("SendTime", Home.now());
            message.add("Likes", new JsonArray());
            // newest first
            JsonArray sorted = new JsonArray();
            sorted.add(message);
            sorted.addAll(extra.getAsJsonArray("Messages"));
            extra.add("Messages", sorted);
            return null;
        });
        Function<StudyServer.Request, Object> likeOthers = server.action("LikeOrUnlike");
        server.action("LikeOrUnlike", r -> {
            if (!"2".equals(r.field("type"))) {
                return likeOthers.apply(r);
            }
            for (JsonElement g : groups) {
                for (JsonElement e : extra(extras, g.getAsJsonObject()).getAsJsonArray("Messages")) {
                    JsonObject message = e.getAsJsonObject();
                    if (message.get("Id").getAsString().equals(r.field("recId"))) {
                        JsonArray likes = message.getAsJsonArray("Likes");
                        likes.remove(r.user.get("UserId"));
                        if ("1".equals(r.field("op"))) {
                            likes.add(r.user.get("UserId"));
                        }
                        return new Object[]{null, "1".equals(r.field("op")) ? "点赞成功" : "已取消点赞"};
                    }
                }
            }
            throw new StudyServer.Failure(1, "消息不存在或已删除");
        });
        server.action("GetGroupMemberList", r -> {
            JsonObject group = joined(groups, r);
            JsonArray members = new JsonArray();
            for (JsonElement id : group.getAsJsonArray("Members")) {
                JsonObject user = server.find("users", "UserId", id.getAsString());
                JsonObject member = new JsonObject();
                for (String k : new String[]{"UserId", "Name", "HeadUrl", "MobileCode"}) {
                    member.add(k, user.get(k));
                }
                member.addProperty("RoleName", manager(group, user) ? "管理员" : "");
                // the member's latest message in the group
                for (JsonElement e : extra(extras, group).getAsJsonArray("Messages")) {
                    if (e.getAsJsonObject().get("UserId").equals(id)) {
                        member.add("LastMsg", e.getAsJsonObject().get("Content"));
                        break;
                    }
                }
                members.add(member);
            }
            return members;
        });
    }

    private static JsonObject extra(JsonObject extras, JsonObject group) {
        return extras.getAsJsonObject(group.get("Id").getAsString());
    }

    /** The group of the form's groupId, which the caller must have joined. */
    private static JsonObject joined(JsonArray groups, StudyServer.Request r) {
        JsonObject group = Home.byId(groups, r.field("groupId"));
        if (!Home.member(group, r)) {
            throw new StudyServer.Failure(1, "你还不是该班组成员");
        }
        return group;
    }

    private static boolean manager(JsonObject group, JsonObject user) {
        return group.get("Manager").equals(user.get("Name"));
    }

    /** A page of the group's messages, newest first, with the likes as the caller sees them. */
    private static JsonArray messages(StudyServer server, StudyServer.Request r, JsonObject extra) {
        JsonArray page = new JsonArray();
        for (JsonElement e : Home.page(r, extra.getAsJsonArray("Messages"), m -> true)) {
            JsonObject m = e.getAsJsonObject();
            JsonObject body = new JsonObject();
            body.add("Id", m.get("Id"));
            body.add("Content", m.get("Content"));
            body.add("SendTime", m.get("SendTime"));
            for (JsonElement t : extra.getAsJsonArray("ChatTypeNames")) {
                if (t.getAsJsonObject().get("ChatType").equals(m.get("ChatType"))) {
                    body.add("MsgTypeName", t.getAsJsonObject().get("Name"));
                }
            }
            JsonObject sender = server.find("users", "UserId", m.get("UserId").getAsString());
            JsonObject user = new JsonObject();
            user.add("UserId", sender.get("UserId"));
            user.add("UserName", sender.get("Name"));
            user.add("HeadUrl", sender.get("HeadUrl"));
            body.add("UserInfo", user);
            JsonArray likes = m.getAsJsonArray("Likes");
            body.addProperty("LikeCount", likes.size());
            body.addProperty("IsLike", likes.contains(r.user.get("UserId")));
            JsonObject message = new JsonObject();
            message.add("MsgBody", body);
            page.add(message);
        }
        return page;
    }
}
