// Stand-in for the app's backend: the scan-sign endpoints (data under "attendance" in data.json, per
// group id): the sign rounds a manager opens ("Rounds": name, start and end, the minutes after the
// start a sign-in is on time and before the end a sign-out is, whether sign-in and sign-out are
// needed) and the members' sign-ins and sign-outs ("Signs"), with the tables and the roll call of the
// rounds computed from them, the leaves and the roll-call marks. A round's QR code is
// "SIGN-ENTER{#}id" or "SIGN-EXIT{#}id"; signing is open from the round's start to its end.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

class GroupSigns {

    static void register(StudyServer server) {
        JsonObject store = server.store.getAsJsonObject("attendance");
        JsonArray groups = server.store.getAsJsonObject("home").getAsJsonArray("groups");
        server.action("GetSignQrcodeList", r -> {
            JsonObject att = Attendance.managed(store, groups, r);
            JsonObject group = Home.byId(groups, r.field("groupId"));
            JsonArray page = Home.page(r, Attendance.list(att, "Rounds"), o -> true);
            for (JsonElement e : page) {
                JsonObject round = e.getAsJsonObject();
                int in = 0, out = 0;
                for (JsonElement s : Attendance.list(att, "Signs")) {
                    JsonObject sign = s.getAsJsonObject();
                    if (sign.get("RoundId").equals(round.get("Id"))) {
                        in += "SIGN-ENTER".equals(sign.get("Flag").getAsString()) ? 1 : 0;
                        out += "SIGN-EXIT".equals(sign.get("Flag").getAsString()) ? 1 : 0;
                    }
                }
                round.addProperty("StartEndTimeName", span(round));
                round.addProperty("Count", members(server, group).size());
                round.addProperty("SignCount", in);
                round.addProperty("OutCount", out);
            }
            return page;
        });
        server.action("PostSignQrcodeInfo", r -> {
            r.form.put("groupId", r.field("GroupId"));
            JsonObject att = Attendance.managed(store, groups, r);
            String start = r.field("StartTime"), end = r.field("EndTime");
            int lose = Integer.parseInt(r.field("LoseTime"));
            boolean in = "true".equals(r.field("IsNeedSignIn")), out = "true".equals(r.field("IsNeedSignOut"));
            if (r.field("Name") == null || r.field("Name").trim().isEmpty()) {
                throw new StudyServer.Failure(1, "请输入签到事由");
            }
            if (start == null || end == null || start.compareTo(end) >= 0) {
                throw new StudyServer.Failure(1, "结束时间必须晚于开始时间");
            }
            if (lose < 1 || lose > minutes(start, end) / 2) {
                throw new StudyServer.Failure(1, "截止时长不能大于总时间的一半");
            }
            if (!in && !out) {
                throw new StudyServer.Failure(1, "需要签到和需要签退至少要选择一个");
            }
            JsonObject round = new JsonObject();
            round.addProperty("Id", "sq" + System.nanoTime());
            round.addProperty("Name", r.field("Name").trim());
            round.addProperty("StartTime", start);
            round.addProperty("EndTime", end);
            round.addProperty("LoseTime", lose);
            round.addProperty("IsNeedSignIn", in);
            round.addProperty("IsNeedSignOut", out);
            round.addProperty("CreateTime", Home.now());
            // newest first
            JsonArray rounds = new JsonArray();
            rounds.add(round);
            rounds.addAll(Attendance.list(att, "Rounds"));
            att.add("Rounds", rounds);
            return null;
        });
        server.action("DeleteSignQrcode", r -> {
            JsonObject[] found = round(store, r.field("Id"));
            r.form.put("groupId", found[0].get("GroupId").getAsString());
            JsonObject att = Attendance.managed(store, groups, r);
            Attendance.list(att, "Rounds").remove(found[1]);
            JsonArray signs = Attendance.list(att, "Signs");
            for (int i = signs.size() - 1; i >= 0; i--) {
                if (signs.get(i).getAsJsonObject().get("RoundId").equals(found[1].get("Id"))) {
                    signs.remove(i);
                }
            }
            return null;
        });
        server.action("GetSignQrcodeInfo", r -> {
            JsonObject round = signing(store, groups, r, r.field("QrId"))[1];
            JsonObject info = new JsonObject();
            info.add("SignName", round.get("Name"));
            info.addProperty("StartEndTimeName", span(round));
            return info;
        });
        server.action("PostRandSignInfo", r -> {
            JsonObject[] found = signing(store, groups, r, r.field("qrcodeId"));
            JsonObject round = found[1];
            String flag = r.field("signFlag"), name = "SIGN-EXIT".equals(flag) ? "签退" : "签到";
            if (!round.get("SIGN-EXIT".equals(flag) ? "IsNeedSignOut" : "IsNeedSignIn").getAsBoolean()) {
                throw new StudyServer.Failure(1, "本次考勤无需" + name);
            }
            String now = Home.now().substring(0, 16);
            if (now.compareTo(round.get("StartTime").getAsString()) < 0 || now.compareTo(round.get("EndTime").getAsString()) > 0) {
                throw new StudyServer.Failure(1, "不在" + name + "时间内（" + span(round) + "）");
            }
            JsonObject att = store.getAsJsonObject(found[0].get("GroupId").getAsString());
            if (sign(att, round, r.user.get("UserId").getAsString(), flag) != null) {
                throw new StudyServer.Failure(1, "你已经" + name + "过了");
            }
            int lose = round.get("LoseTime").getAsInt();
            boolean onTime = "SIGN-EXIT".equals(flag)
                    ? now.compareTo(shift(round.get("EndTime").getAsString(), -lose)) >= 0
                    : now.compareTo(shift(round.get("StartTime").getAsString(), lose)) <= 0;
            JsonObject sign = new JsonObject();
            sign.add("UserId", r.user.get("UserId"));
            sign.add("RoundId", round.get("Id"));
            sign.addProperty("Flag", flag);
            sign.addProperty("ClockTime", Home.now());
            sign.addProperty("Status", onTime ? "正常" : "SIGN-EXIT".equals(flag) ? "早退" : "迟到");
            if (r.gps != null) {
                String[] gps = r.gps.split(",", 3);
                sign.addProperty("Latitude", Double.parseDouble(gps[0]));
                sign.addProperty("Longitude", Double.parseDouble(gps[1]));
                sign.addProperty("GpsAddress", URLDecoder.decode(gps[2], StandardCharsets.UTF_8));
            }
            sign.addProperty("WifiName", r.field("wifiName"));
            Attendance.list(att, "Signs").add(sign);
            JsonObject info = new JsonObject();
            info.add("SignName", round.get("Name"));
            info.add("ClockTime", sign.get("ClockTime"));
            info.add("ClockStatusName", sign.get("Status"));
            return info;
        });
        server.action("QueryRandTimeInfo1", r -> {
            JsonObject att = Attendance.managed(store, groups, r);
            JsonObject round = Home.byId(Attendance.list(att, "Rounds"), r.field("qrcodeId"));
            JsonArray rows = new JsonArray();
            for (JsonObject user : members(server, Home.byId(groups, r.field("groupId")))) {
                rows.add(row(att, round, user, user.get("Name").getAsString()));
            }
            return rows;
        });
        server.action("QueryRandTimeInfo2", r -> {
            JsonObject att = Attendance.joined(store, groups, r);
            JsonArray rows = new JsonArray();
            for (JsonElement e : Attendance.list(att, "Rounds")) {
                rows.add(row(att, e.getAsJsonObject(), r.user, e.getAsJsonObject().get("Name").getAsString()));
            }
            return rows;
        });
        server.action("GetRoomNamingList2", r -> {
            JsonObject att = Attendance.managed(store, groups, r);
            JsonArray rounds = Attendance.list(att, "Rounds");
            // the round asked, else the newest begun (else the next to come)
            String selected = r.field("qrcodeId"), now = Home.now().substring(0, 16);
            if (selected == null || selected.isEmpty()) {
                selected = "";
                for (int i = rounds.size() - 1; i >= 0; i--) {
                    JsonObject round = rounds.get(i).getAsJsonObject();
                    if (selected.isEmpty() || round.get("StartTime").getAsString().compareTo(now) <= 0) {
                        selected = round.get("Id").getAsString();
                    }
                }
            }
            JsonObject naming = new JsonObject();
            JsonArray items = new JsonArray();
            JsonObject chosen = null;
            for (JsonElement e : rounds) {
                JsonObject round = e.getAsJsonObject(), item = new JsonObject();
                item.add("Id", round.get("Id"));
                item.add("Name", round.get("Name"));
                item.addProperty("IsSelected", round.get("Id").getAsString().equals(selected));
                chosen = round.get("Id").getAsString().equals(selected) ? round : chosen;
                items.add(item);
            }
            naming.add("ListData", items);
            JsonArray members = new JsonArray();
            for (JsonObject user : chosen == null ? new java.util.ArrayList<JsonObject>() : members(server, Home.byId(groups, r.field("groupId")))) {
                JsonObject data = record(att, chosen, user.get("UserId").getAsString(), chosen.get("IsNeedSignIn").getAsBoolean() ? "SIGN-ENTER" : "SIGN-EXIT");
                members.add(Attendance.namingMember(server, user.get("UserId").getAsString(), data.get("ClockStatusName").getAsString(),
                        data.get("NamingStatusName").getAsString(), data.has("LeaveApplyId") ? data.get("LeaveApplyId").getAsString() : null));
            }
            naming.add("MemberList", members);
            return naming;
        });
    }

    /** The group's members, its manager aside. */
    private static java.util.List<JsonObject> members(StudyServer server, JsonObject group) {
        java.util.List<JsonObject> users = new java.util.ArrayList<>();
        for (JsonElement id : group.getAsJsonArray("Members")) {
            JsonObject user = server.find("users", "UserId", id.getAsString());
            if (!Groups.manager(group, user)) {
                users.add(user);
            }
        }
        return users;
    }

    /** The group's attendance (with its id as GroupId) and the round of this id, in any group. */
    private static JsonObject[] round(JsonObject store, String id) {
        for (String g : store.keySet()) {
            for (JsonElement e : Attendance.list(store.getAsJsonObject(g), "Rounds")) {
                if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                    JsonObject group = new JsonObject();
                    group.addProperty("GroupId", g);
                    return new JsonObject[]{group, e.getAsJsonObject()};
                }
            }
        }
        throw new StudyServer.Failure(1, "签到二维码已失效");
    }

    /** The round of a scanned code, for a member (not the manager) of its group. */
    private static JsonObject[] signing(JsonObject store, JsonArray groups, StudyServer.Request r, String id) {
        JsonObject[] found = round(store, id);
        JsonObject group = Home.byId(groups, found[0].get("GroupId").getAsString());
        if (!Home.member(group, r) || Groups.manager(group, r.user)) {
            throw new StudyServer.Failure(1, "你不是该班组的组员，不能签到");
        }
        return found;
    }

    private static JsonObject sign(JsonObject att, JsonObject round, String uid, String flag) {
        for (JsonElement e : Attendance.list(att, "Signs")) {
            JsonObject sign = e.getAsJsonObject();
            if (sign.get("RoundId").equals(round.get("Id")) && sign.get("UserId").getAsString().equals(uid) && sign.get("Flag").getAsString().equals(flag)) {
                return sign;
            }
        }
        return null;
    }

    /** A member's sign-in or sign-out of a round: signed, on leave, missed (round over) or not yet; with the roll-call mark. */
    private static JsonObject record(JsonObject att, JsonObject round, String uid, String flag) {
        JsonObject data = new JsonObject();
        JsonObject sign = sign(att, round, uid, flag);
        String status = Home.now().substring(0, 16).compareTo(round.get("EndTime").getAsString()) > 0 ? "缺卡" : "";
        for (JsonElement e : Attendance.list(att, "Leaves")) {
            JsonObject leave = e.getAsJsonObject();
            if (leave.get("UserId").getAsString().equals(uid) && leave.get("StartTime").getAsString().compareTo(round.get("EndTime").getAsString()) <= 0
                    && leave.get("EndTime").getAsString().compareTo(round.get("StartTime").getAsString()) >= 0) {
                status = "请假";
                data.add("LeaveApplyId", leave.get("Id"));
            }
        }
        if (sign != null) {
            status = sign.get("Status").getAsString();
            data.add("ClockTime", sign.get("ClockTime"));
            data.add("ClockAddress", sign.get("GpsAddress"));
        }
        data.addProperty("ClockStatusName", status);
        String naming = "";
        for (JsonElement e : Attendance.list(att, "Namings")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("UserId").getAsString().equals(uid) && o.get("ItemId").equals(round.get("Id"))) {
                naming = Attendance.NAMING[o.get("Status").getAsInt()];
            }
        }
        data.addProperty("NamingStatusName", naming);
        return data;
    }

    private static JsonObject row(JsonObject att, JsonObject round, JsonObject user, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("Name", name);
        row.add("HeadUrl", user.get("HeadUrl"));
        row.addProperty("StartEndTimeName", span(round));
        row.add("IsNeedSignIn", round.get("IsNeedSignIn"));
        row.add("IsNeedSignOut", round.get("IsNeedSignOut"));
        row.add("TimeData1", record(att, round, user.get("UserId").getAsString(), "SIGN-ENTER"));
        row.add("TimeData2", record(att, round, user.get("UserId").getAsString(), "SIGN-EXIT"));
        return row;
    }

    /** "yyyy-MM-dd HH:mm - HH:mm" (the end's date too when it is another day). */
    private static String span(JsonObject round) {
        String start = round.get("StartTime").getAsString(), end = round.get("EndTime").getAsString();
        return start + " - " + (end.startsWith(start.substring(0, 10)) ? end.substring(11) : end);
    }

    private static final String MINUTE = "yyyy-MM-dd HH:mm";

    private static long minutes(String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(MINUTE);
            return (format.parse(end).getTime() - format.parse(start).getTime()) / 60000;
        } catch (java.text.ParseException e) {
            throw new StudyServer.Failure(1, "时间格式错误");
        }
    }

    private static String shift(String time, int minutes) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(MINUTE);
            return format.format(new Date(format.parse(time).getTime() + minutes * 60000L));
        } catch (java.text.ParseException e) {
            throw new StudyServer.Failure(1, "时间格式错误");
        }
    }
}
