// Stand-in for the app's backend: the groups endpoints (data under "groups" in data.json):
// group intro and join applications, joining by the group's QR code and leaving, my groups, the group
// page with its messages, mentions, evaluations and likes, message history, members.
// The groups themselves (name, manager, members) are Home's ("home"."groups"); "groups" holds, per
// group id, the intro (Memo, IsOpenApply), the message and check (evaluation) types, the messages and
// the applications. An evaluation (or a message to one receiver) shows only to its sender, its
// receiver and the managers, unless it is shared.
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
            config.add("CheckType", extra(extras, group).get("CheckType"));
            config.add("CheckTypeNames", extra(extras, group).get("CheckTypeNames"));
            config.addProperty("QrUrl", r.base + qr(server, group));
            JsonObject data = new JsonObject();
            data.add("GroupConfig", config);
            data.add("Tops", new JsonArray());
            data.add("ResList", new JsonArray());
            data.add("MsgList", messages(server, r, group, extra(extras, group), m -> true));
            return data;
        });
        server.action("GetGroupMsgList", r -> {
            JsonObject group = joined(groups, r);
            return messages(server, r, group, extra(extras, group), m -> true);
        });
        server.action("PostGroupMsg", r -> {
            JsonObject group = joined(groups, r);
            JsonObject extra = extra(extras, group);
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
            message.addProperty("AcceptUserId", r.field("acceptUserId"));
            message.addProperty("ShareFlag", "1".equals(r.field("shareFlag")));
            message.add("AntUserIds", r.field("AntUserIdList") == null ? new JsonArray()
                    : com.google.gson.JsonParser.parseString(r.field("AntUserIdList")));
            JsonObject check = type(extra, "CheckTypeNames", message.get("ChatType"));
            if (check != null) {
                // an evaluation of one member: a level (1..4) or a score (1..100), and its period
                int grade = r.field("gradeScoreValue") == null ? 0 : Integer.parseInt(r.field("gradeScoreValue"));
                boolean byLevel = extra.get("CheckType").getAsInt() == 1;
                if (grade < 1 || grade > (byLevel ? 4 : 100)) {
                    throw new StudyServer.Failure(1, byLevel ? "请选择评分等级" : "请选择分数");
                }
                JsonObject member = r.field("acceptUserId") == null ? null : server.find("users", "UserId", r.field("acceptUserId"));
                if (!manager(group, r.user) || member == null || !group.getAsJsonArray("Members").contains(member.get("UserId"))) {
                    throw new StudyServer.Failure(1, "只有管理员可以评价本班组成员");
                }
                message.addProperty("ValueGrade", grade);
                message.addProperty("ValueType", byLevel ? 1 : 2);
                for (String k : new String[]{"startDate", "endDate", "month"}) {
                    message.addProperty(k, r.field(k));
                }
            }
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
        server.action("GetGroupAntUserList", r -> {
            JsonObject group = joined(groups, r);
            JsonArray users = new JsonArray();
            for (JsonElement id : group.getAsJsonArray("Members")) {
                if (!id.equals(r.user.get("UserId"))) {
                    JsonObject user = server.find("users", "UserId", id.getAsString());
                    JsonObject ant = new JsonObject();
                    for (String k : new String[]{"UserId", "Name", "HeadUrl"}) {
                        ant.add(k, user.get(k));
                    }
                    ant.addProperty("RoleName", manager(group, user) ? "管理员" : "");
                    users.add(ant);
                }
            }
            return users;
        });
        server.action("QueryMemberMsg", r -> {
            JsonObject group = joined(groups, r);
            JsonObject extra = extra(extras, group);
            String type = r.field("msgTypeCode"), member = r.field("memberUserId"), since = r.field("queryStartDate");
            JsonObject data = new JsonObject();
            data.add("MsgList", messages(server, r, group, extra, m -> (empty(type) || "0".equals(type) || m.get("ChatType").getAsString().equals(type))
                    && (empty(member) || m.get("UserId").getAsString().equals(member))
                    && (empty(since) || m.get("SendTime").getAsString().compareTo(since) >= 0)));
            // the filters: "all" first, then the group's message and check types and (for managers) members
            JsonArray types = new JsonArray();
            types.add(named("全部类别", "ChatType", 0));
            types.addAll(extra.getAsJsonArray("ChatTypeNames"));
            if (extra.has("CheckTypeNames")) {
                types.addAll(extra.getAsJsonArray("CheckTypeNames"));
            }
            data.add("MsgTypeList", types);
            JsonArray members = new JsonArray();
            if (manager(group, r.user)) {
                members.add(named("全部组员", "UserId", ""));
                for (JsonElement id : group.getAsJsonArray("Members")) {
                    members.add(named(server.find("users", "UserId", id.getAsString()).get("Name").getAsString(), "UserId", id.getAsString()));
                }
            }
            data.add("MemberList", members);
            return data;
        });
        server.action("GetMemberCheckMsgList", r -> {
            JsonObject group = joined(groups, r);
            JsonObject extra = extra(extras, group);
            return messages(server, r, group, extra, m -> r.field("memberUserId").equals(str(m, "AcceptUserId"))
                    && type(extra, "CheckTypeNames", m.get("ChatType")) != null);
        });
        server.action("ScanToAddGroup", r -> {
            JsonObject group = Home.byId(groups, r.field("groupId"));
            if (Home.member(group, r)) {
                throw new StudyServer.Failure(1, "你已经是该班组成员");
            }
            group.getAsJsonArray("Members").add(r.user.get("UserId"));
            return null;
        });
        server.action("PostExitGroup", r -> {
            JsonObject group = joined(groups, r);
            if (manager(group, r.user) || group.get("GroupType").getAsInt() != 2) {
                throw new StudyServer.Failure(1, manager(group, r.user) ? "管理员不能退出班组" : "班级成员不能自行退出");
            }
            group.getAsJsonArray("Members").remove(r.user.get("UserId"));
            return null;
        });
    }

    /**
     * Makes the group's QR code, served at the path returned (its QrUrl), for any group, also one added while the
     * server runs: the text App.doQuickMark reads, ADD-GROUP{#}id{#}name.
     */
    private static String qr(StudyServer server, JsonObject group) {
        String path = "qr/" + group.get("Id").getAsString() + ".png";
        server.uploads.put(path, qrPng("ADD-GROUP{#}" + group.get("Id").getAsString() + "{#}" + group.get("Name").getAsString()));
        return path;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject named(String name, String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("Name", name);
        o.add(key, new com.google.gson.Gson().toJsonTree(value));
        return o;
    }

    /** The type of this code among the group's message ("ChatTypeNames") or check ("CheckTypeNames") types. */
    private static JsonObject type(JsonObject extra, String list, JsonElement code) {
        if (extra.has(list)) {
            for (JsonElement t : extra.getAsJsonArray(list)) {
                if (t.getAsJsonObject().get("ChatType").equals(code)) {
                    return t.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static byte[] qrPng(String text) {
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240, java.util.Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

    static boolean manager(JsonObject group, JsonObject user) {
        return group.get("Manager").equals(user.get("Name"));
    }

    /** A page of the group's messages the caller may see, newest first, with the likes as the caller sees them. */
    private static JsonArray messages(StudyServer server, StudyServer.Request r, JsonObject group, JsonObject extra,
                                      java.util.function.Predicate<JsonObject> filter) {
        JsonElement me = r.user.get("UserId");
        JsonArray page = new JsonArray();
        for (JsonElement e : Home.page(r, extra.getAsJsonArray("Messages"), m -> filter.test(m) && (str(m, "AcceptUserId") == null
                || "true".equals(str(m, "ShareFlag")) || manager(group, r.user) || me.equals(m.get("UserId")) || me.getAsString().equals(str(m, "AcceptUserId"))))) {
            JsonObject m = e.getAsJsonObject();
            JsonObject body = new JsonObject();
            body.add("Id", m.get("Id"));
            body.add("Content", m.get("Content"));
            body.add("SendTime", m.get("SendTime"));
            JsonObject sender = server.find("users", "UserId", m.get("UserId").getAsString());
            JsonObject type = type(extra, "ChatTypeNames", m.get("ChatType"));
            JsonObject check = type(extra, "CheckTypeNames", m.get("ChatType"));
            body.add("MsgTypeName", (type != null ? type : check != null ? check : new JsonObject()).get("Name"));
            if (check != null) {
                body.add("ValueGrade", m.get("ValueGrade"));
                body.add("ValueType", m.get("ValueType"));
                body.add("CheckName", sender.get("Name"));
            }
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
