// Stand-in for the app's backend: the attendance endpoints (data under "attendance" in data.json):
// leave applications and the clock-in of the day's time slots. Per group id: TimeType and approvers
// (given to the group page), the time slots, the clock records and the leave applications.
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
    }

    /** The group's attendance data, when the caller has joined the group of the form's groupId. */
    private static JsonObject joined(JsonObject store, JsonArray groups, StudyServer.Request r) {
        if (!Home.member(Home.byId(groups, r.field("groupId")), r) || !store.has(r.field("groupId"))) {
            throw new StudyServer.Failure(1, "你还不是该班组成员");
        }
        return store.getAsJsonObject(r.field("groupId"));
    }

    /** The member's time slots of the date: clocked, on leave, missed, or (today, own) open to clock. */
    private static JsonArray slots(JsonObject att, String uid, String date, StudyServer.Request r) {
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
