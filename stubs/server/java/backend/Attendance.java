// Stand-in for the app's backend: the attendance endpoints (data under "attendance" in data.json):
// leave applications, the clock-in of the day's time slots, the roll call and the attendance tables
// computed from them. Per group id: TimeType and approvers (given to the group page), the time slots,
// the clock records, the leave applications and the roll-call marks ("Namings": the member, the slot
// or sign round as ItemId, the date for slots, Status 1 arrived, 2 absent, 3 leave).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

class Attendance {

    private static final String[] LEAVE_TYPES = {"事假", "病假", "其他"};
    static final String[] NAMING = {"", "已到", "未到", "请假"};
    private static final java.util.List<String> CLOCK_STATUS = java.util.List.of("正常", "迟到", "早退", "缺卡", "请假");

    static void register(StudyServer server) {
        JsonObject store = server.store.getAsJsonObject("attendance");
        JsonArray groups = server.store.getAsJsonObject("home").getAsJsonArray("groups");
        Function<StudyServer.Request, Object> groupData = server.action("GetGroupData");
        server.action("GetGroupData", r -> {
            JsonObject data = (JsonObject) groupData.apply(r);
            JsonObject att = store.getAsJsonObject(r.field("groupId"));
            if (att != null) {
                JsonObject config = data.getAsJsonObject("GroupConfig");
                config.add("TimeType", att.get("TimeType"));
                JsonArray approvers = new JsonArray();
                for (JsonElement id : att.getAsJsonArray("Approvers")) {
                    JsonObject user = new JsonObject();
                    user.add("Id", id);
                    user.add("Name", server.find("users", "UserId", id.getAsString()).get("Name"));
                    approvers.add(user);
                }
                config.add("AcceptUsers", approvers);
            }
            return data;
        });
        server.action("PostLeaveApply", r -> {
            JsonObject att = joined(store, groups, r);
            String start = r.field("startTime"), end = r.field("endTime");
            if (start.compareTo(end) >= 0) {
                throw new StudyServer.Failure(1, "结束时间必须晚于开始时间");
            }
            JsonArray auditors = JsonParser.parseString(r.field("auditUserIds")).getAsJsonArray();
            if (auditors.isEmpty()) {
                throw new StudyServer.Failure(1, "请选择审批人");
            }
            for (JsonElement id : auditors) {
                if (!att.getAsJsonArray("Approvers").contains(id)) {
                    throw new StudyServer.Failure(1, "审批人不在本班组的审批人中");
                }
            }
            JsonObject leave = new JsonObject();
            leave.addProperty("Id", "lv" + System.nanoTime());
            leave.add("UserId", r.user.get("UserId"));
            leave.addProperty("LeaveType", Integer.parseInt(r.field("leaveType")));
            leave.addProperty("StartTime", start);
            leave.addProperty("EndTime", end);
            leave.addProperty("Memo", r.field("content"));
            leave.add("AuditUserIds", auditors);
            leave.addProperty("ImgUrls", r.field("imgUrls"));
            leave.addProperty("ApplyTime", Home.now());
            att.getAsJsonArray("Leaves").add(leave);
            return null;
        });
        server.action("GetLeaveInfo", r -> {
            for (String g : store.keySet()) {
                for (JsonElement e : store.getAsJsonObject(g).getAsJsonArray("Leaves")) {
                    JsonObject leave = e.getAsJsonObject();
                    if (leave.get("Id").getAsString().equals(r.field("Id"))) {
                        return leaveInfo(server, leave);
                    }
                }
            }
            throw new StudyServer.Failure(1, "请假申请不存在");
        });
        server.action("GetWorkTimeInfo", r -> {
            JsonObject att = joined(store, groups, r);
            return slots(att, r.field("memberUserId"), r.field("queryDate"), r);
        });
        server.action("PostWorkClockInfo", r -> {
            JsonObject att = joined(store, groups, r);
            String today = Home.now().substring(0, 10), uid = r.user.get("UserId").getAsString();
            JsonObject slot = null;
            for (JsonElement e : slots(att, uid, today, r)) {
                if (e.getAsJsonObject().get("TimeNo").getAsString().equals(r.field("timeNo"))) {
                    slot = e.getAsJsonObject();
                }
            }
            if (slot == null) {
                throw new StudyServer.Failure(1, "打卡时段不存在");
            }
            if (!slot.get("IsClockEnable").getAsBoolean()) {
                throw new StudyServer.Failure(1, "该时段不能打卡");
            }
            if (r.gps == null) {
                throw new StudyServer.Failure(1, "获取位置信息失败，不能打卡");
            }
            String[] gps = r.gps.split(",", 3);
            JsonObject clock = new JsonObject();
            clock.addProperty("UserId", uid);
            clock.addProperty("Date", today);
            clock.add("TimeNo", slot.get("TimeNo"));
            clock.addProperty("ClockTime", Home.now());
            clock.addProperty("Latitude", Double.parseDouble(gps[0]));
            clock.addProperty("Longitude", Double.parseDouble(gps[1]));
            clock.addProperty("GpsAddress", URLDecoder.decode(gps[2], StandardCharsets.UTF_8));
            clock.addProperty("WifiName", r.field("wifiName"));
            att.getAsJsonArray("Clocks").add(clock);
            return slots(att, uid, today, r);
        });
        server.action("QueryWorkTimeInfo1", r -> {
            JsonObject att = managed(store, groups, r);
            String date = r.field("queryDate") == null || r.field("queryDate").isEmpty() ? Home.now().substring(0, 10) : r.field("queryDate");
            JsonObject info = table(server, att, Home.byId(groups, r.field("groupId")));
            for (JsonElement m : info.getAsJsonArray("MemberList")) {
                String uid = m.getAsJsonObject().get("UserId").getAsString();
                if (r.field("memberUserId") == null || r.field("memberUserId").isEmpty() || r.field("memberUserId").equals(uid)) {
                    info.getAsJsonArray("Datas").add(row(uid, m.getAsJsonObject().get("Name").getAsString(), slots(att, uid, date, r)));
                }
            }
            return info;
        });
        server.action("QueryWorkTimeInfo2", r -> {
            JsonObject att = joined(store, groups, r);
            JsonObject group = Home.byId(groups, r.field("groupId"));
            String me = r.user.get("UserId").getAsString();
            String uid = r.field("memberUserId") == null || r.field("memberUserId").isEmpty() ? me : r.field("memberUserId");
            boolean manager = Groups.manager(group, r.user);
            if (!uid.equals(me) && !manager) {
                throw new StudyServer.Failure(1, "只能查看自己的考勤");
            }
            JsonObject info = table(server, att, group);
            if (!manager) {
                info.add("MemberList", new JsonArray());
            }
            // one row a day: the date asked, or the days of the last three months with a record, and today
            java.util.TreeSet<String> days = new java.util.TreeSet<>(java.util.Comparator.reverseOrder());
            java.time.LocalDate today = java.time.LocalDate.now();
            if (r.field("queryDate") != null && !r.field("queryDate").isEmpty()) {
                days.add(r.field("queryDate"));
            } else {
                days.add(today.toString());
                String from = today.minusMonths(3).toString();
                for (String list : new String[]{"Clocks", "Namings", "Leaves"}) {
                    for (JsonElement e : att.has(list) ? att.getAsJsonArray(list) : new JsonArray()) {
                        JsonObject o = e.getAsJsonObject();
                        if (o.get("UserId").getAsString().equals(uid) && o.has("Date")) {
                            days.add(o.get("Date").getAsString());
                        } else if (o.get("UserId").getAsString().equals(uid) && o.has("StartTime")) {
                            java.time.LocalDate day = java.time.LocalDate.parse(o.get("StartTime").getAsString().substring(0, 10));
                            for (; !day.isAfter(java.time.LocalDate.parse(o.get("EndTime").getAsString().substring(0, 10))); day = day.plusDays(1)) {
                                days.add(day.toString());
                            }
                        }
                    }
                }
                days.removeIf(d -> d.isEmpty() || d.compareTo(from) < 0 || d.compareTo(today.toString()) > 0);
            }
            for (String day : days) {
                JsonObject row = row(uid, day, slots(att, uid, day, r));
                info.getAsJsonArray("Datas").add(row);
            }
            return info;
        });
        server.action("GetRoomNamingList1", r -> {
            JsonObject att = managed(store, groups, r);
            String today = Home.now().substring(0, 10), time = Home.now().substring(11, 16);
            // the slot asked, else the latest slot begun today (else the first)
            String selected = r.field("timeNo");
            if (selected == null || selected.isEmpty()) {
                for (JsonElement e : att.getAsJsonArray("Slots")) {
                    JsonObject slot = e.getAsJsonObject();
                    if (selected == null || selected.isEmpty() || slot.get("TimeName").getAsString().compareTo(time) <= 0) {
                        selected = slot.get("TimeNo").getAsString();
                    }
                }
            }
            JsonObject naming = new JsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement e : att.getAsJsonArray("Slots")) {
                JsonObject slot = e.getAsJsonObject(), item = new JsonObject();
                item.add("Id", slot.get("TimeNo"));
                item.addProperty("Name", slot.get("Name").getAsString() + " " + slot.get("TimeName").getAsString());
                item.addProperty("IsSelected", slot.get("TimeNo").getAsString().equals(selected));
                items.add(item);
            }
            naming.add("ListData", items);
            JsonArray members = new JsonArray();
            for (JsonElement m : table(server, att, Home.byId(groups, r.field("groupId"))).getAsJsonArray("MemberList")) {
                String uid = m.getAsJsonObject().get("UserId").getAsString();
                for (JsonElement e : slots(att, uid, today, r)) {
                    JsonObject slot = e.getAsJsonObject();
                    if (slot.get("TimeNo").getAsString().equals(selected)) {
                        members.add(namingMember(server, uid, slot.get("ClockStatusName").getAsString(), slot.get("NamingStatusName").getAsString(),
                                slot.has("ApplyId") ? slot.get("ApplyId").getAsString() : null));
                    }
                }
            }
            naming.add("MemberList", members);
            return naming;
        });
        server.action("PostRoomNamingInfo", r -> {
            JsonObject att = managed(store, groups, r);
            JsonObject group = Home.byId(groups, r.field("groupId"));
            int status = Integer.parseInt(r.field("statusCode"));
            JsonObject member = server.find("users", "UserId", r.field("memberUserId"));
            if (member == null || !group.getAsJsonArray("Members").contains(member.get("UserId")) || Groups.manager(group, member)) {
                throw new StudyServer.Failure(1, "该用户不是本班组的组员");
            }
            if (status < 1 || status > 3) {
                throw new StudyServer.Failure(1, "点名状态不正确");
            }
            // a slot of today (clock-in groups) or a sign round (scan-sign groups)
            boolean bySlot = att.get("TimeType").getAsInt() == 1;
            String item = r.field("selectedItemId");
            boolean found = false;
            for (JsonElement e : att.getAsJsonArray(bySlot ? "Slots" : "Rounds")) {
                found |= e.getAsJsonObject().get(bySlot ? "TimeNo" : "Id").getAsString().equals(item);
            }
            if (!found) {
                throw new StudyServer.Failure(1, "点名时段不存在");
            }
            String date = bySlot ? Home.now().substring(0, 10) : "";
            JsonArray namings = list(att, "Namings");
            for (int i = namings.size() - 1; i >= 0; i--) {
                JsonObject o = namings.get(i).getAsJsonObject();
                if (o.get("UserId").equals(member.get("UserId")) && o.get("ItemId").getAsString().equals(item) && o.get("Date").getAsString().equals(date)) {
                    namings.remove(i);
                }
            }
            JsonObject naming = new JsonObject();
            naming.add("UserId", member.get("UserId"));
            naming.addProperty("ItemId", item);
            naming.addProperty("Date", date);
            naming.addProperty("Status", status);
            naming.addProperty("NamingTime", Home.now());
            namings.add(naming);
            return null;
        });
    }

    static JsonArray list(JsonObject att, String name) {
        if (!att.has(name)) {
            att.add(name, new JsonArray());
        }
        return att.getAsJsonArray(name);
    }

    /** The group's attendance data, when the caller manages the group of the form's groupId. */
    static JsonObject managed(JsonObject store, JsonArray groups, StudyServer.Request r) {
        JsonObject att = joined(store, groups, r);
        if (!Groups.manager(Home.byId(groups, r.field("groupId")), r.user)) {
            throw new StudyServer.Failure(1, "只有管理员可以查看和点名");
        }
        return att;
    }

    /** A table with the slots as titles, the group's members (its manager aside) and no rows yet. */
    private static JsonObject table(StudyServer server, JsonObject att, JsonObject group) {
        JsonObject info = new JsonObject();
        JsonArray titles = new JsonArray();
        for (JsonElement e : att.getAsJsonArray("Slots")) {
            titles.add(e.getAsJsonObject().get("Name"));
        }
        info.add("Titles", titles);
        JsonArray members = new JsonArray();
        for (JsonElement id : group.getAsJsonArray("Members")) {
            JsonObject user = server.find("users", "UserId", id.getAsString());
            if (!Groups.manager(group, user)) {
                JsonObject member = new JsonObject();
                member.add("UserId", id);
                member.add("Name", user.get("Name"));
                members.add(member);
            }
        }
        info.add("MemberList", members);
        info.add("Datas", new JsonArray());
        return info;
    }

    /** A table row: TimeData1.. from the slots (or sign records) in order. */
    static JsonObject row(String uid, String name, JsonArray slots) {
        JsonObject row = new JsonObject();
        row.addProperty("UserId", uid);
        row.addProperty("Name", name);
        for (int i = 0; i < slots.size() && i < 6; i++) {
            JsonObject slot = slots.get(i).getAsJsonObject(), data = new JsonObject();
            for (String[] k : new String[][]{{"ClockTime", "ClockTime"}, {"GpsAddress", "ClockAddress"}, {"ClockStatusName", "ClockStatusName"},
                    {"NamingStatusName", "NamingStatusName"}, {"ApplyId", "LeaveApplyId"}}) {
                if (slot.has(k[0])) {
                    data.add(k[1], slot.get(k[0]));
                }
            }
            row.add("TimeData" + (i + 1), data);
        }
        return row;
    }

    /** A member of the roll call with the clock (or sign) status and the mark of the item. */
    static JsonObject namingMember(StudyServer server, String uid, String clock, String naming, String applyId) {
        JsonObject user = server.find("users", "UserId", uid), member = new JsonObject();
        for (String k : new String[]{"UserId", "Name", "Sex", "HeadUrl"}) {
            member.add(k, user.get(k));
        }
        if (CLOCK_STATUS.contains(clock)) {
            member.addProperty("ClockStatus", CLOCK_STATUS.indexOf(clock) + 1);
        }
        member.addProperty("ClockStatusName", clock);
        member.addProperty("NamingStatusName", naming);
        member.addProperty("IsNamingEnable", true);
        member.addProperty("ApplyId", applyId);
        return member;
    }

    /** The group's attendance data, when the caller has joined the group of the form's groupId. */
    static JsonObject joined(JsonObject store, JsonArray groups, StudyServer.Request r) {
        if (!Home.member(Home.byId(groups, r.field("groupId")), r) || !store.has(r.field("groupId"))) {
            throw new StudyServer.Failure(1, "你还不是该班组成员");
        }
        return store.getAsJsonObject(r.field("groupId"));
    }

    /** The member's time slots of the date: clocked, on leave, missed, or (today, own) open to clock. */
    static JsonArray slots(JsonObject att, String uid, String date, StudyServer.Request r) {
        String today = Home.now().substring(0, 10);
        JsonArray list = new JsonArray();
        for (JsonElement e : att.getAsJsonArray("Slots")) {
            JsonObject slot = e.getAsJsonObject().deepCopy();
            String moment = date + " " + slot.get("TimeName").getAsString();
            String status = date.compareTo(today) < 0 ? "缺卡" : "";
            for (JsonElement l : att.getAsJsonArray("Leaves")) {
                JsonObject leave = l.getAsJsonObject();
                if (leave.get("UserId").getAsString().equals(uid) && leave.get("StartTime").getAsString().compareTo(moment) <= 0
                        && leave.get("EndTime").getAsString().compareTo(moment) >= 0) {
                    status = "请假";
                    slot.add("ApplyId", leave.get("Id"));
                }
            }
            for (JsonElement c : att.getAsJsonArray("Clocks")) {
                JsonObject clock = c.getAsJsonObject();
                if (clock.get("UserId").getAsString().equals(uid) && clock.get("Date").getAsString().equals(date)
                        && clock.get("TimeNo").equals(slot.get("TimeNo"))) {
                    status = "正常";
                    for (String k : new String[]{"ClockTime", "GpsAddress", "WifiName"}) {
                        slot.add(k, clock.get(k));
                    }
                }
            }
            slot.addProperty("ClockStatusName", status);
            String naming = "";
            for (JsonElement n : list(att, "Namings")) {
                JsonObject o = n.getAsJsonObject();
                if (o.get("UserId").getAsString().equals(uid) && o.get("Date").getAsString().equals(date) && o.get("ItemId").equals(slot.get("TimeNo"))) {
                    naming = NAMING[o.get("Status").getAsInt()];
                }
            }
            slot.addProperty("NamingStatusName", naming);
            slot.addProperty("IsClockEnable", status.isEmpty() && date.equals(today) && uid.equals(r.user.get("UserId").getAsString()));
            list.add(slot);
        }
        return list;
    }

    private static JsonObject leaveInfo(StudyServer server, JsonObject leave) {
        JsonObject info = new JsonObject();
        info.add("UserName", server.find("users", "UserId", leave.get("UserId").getAsString()).get("Name"));
        info.addProperty("LeaveTypeName", LEAVE_TYPES[leave.get("LeaveType").getAsInt() - 1]);
        for (String k : new String[]{"StartTime", "EndTime", "Memo"}) {
            info.add(k, leave.get(k));
        }
        JsonArray audit = new JsonArray();
        audit.add(auditLine(info.get("UserName").getAsString() + " 提交申请 " + leave.get("ApplyTime").getAsString(), 0));
        for (JsonElement id : leave.getAsJsonArray("AuditUserIds")) {
            audit.add(auditLine("等待 " + server.find("users", "UserId", id.getAsString()).get("Name").getAsString() + " 审批", 1));
        }
        info.add("AuditInfo", audit);
        JsonArray files = new JsonArray();
        if (leave.has("ImgUrls") && !leave.get("ImgUrls").isJsonNull()) {
            for (String url : leave.get("ImgUrls").getAsString().split(",")) {
                JsonObject file = new JsonObject();
                file.addProperty("Url", url);
                file.addProperty("FileType", 3);
                files.add(file);
            }
        }
        info.add("ImgFileList", files);
        return info;
    }

    private static JsonObject auditLine(String text, int flag) {
        JsonObject line = new JsonObject();
        line.addProperty("Info", text);
        line.addProperty("Flag", flag);
        return line;
    }
}
