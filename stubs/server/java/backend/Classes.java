// Stand-in for the app's backend: the classes endpoints (data under "classes" in data.json): the
// classes of a school, students' applications for a new class and their review by a manager,
// and setting a student's class (once).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Function;

class Classes {

    /** the number of the last class added */
    private static final int[] next = {0};

    static void register(StudyServer server) {
        JsonObject data = server.store.getAsJsonObject("classes");
        JsonArray classes = data.getAsJsonArray("list");
        JsonArray applies = data.getAsJsonArray("applies");
        // the roles of the class manager's home menu, given by user id
        for (JsonElement id : data.getAsJsonArray("managers")) {
            server.find("users", "UserId", id.getAsString()).addProperty("HasManagerRole", true);
        }
        server.action("GetClassList", r -> organList(server, r.user, classes));
        server.action("GetClassManageData", r -> {
            JsonObject manage = organList(server, r.user, classes);
            JsonArray pending = new JsonArray();
            for (JsonElement e : applies) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("Status").getAsInt() == 0 && inSchool(server, r.user, a.get("OrgId").getAsString())) {
                    pending.add(a);
                }
            }
            manage.add("ApplyList", pending);
            return manage;
        });
        server.action("PostClassCreateData", r -> {
            String name = r.field("className");
            String orgId = r.field("orgId");
            unique(classes, name, null);
            if ("1".equals(r.field("option"))) {
                JsonObject apply = new JsonObject();
                apply.addProperty("Id", "a" + (applies.size() + 1));
                apply.addProperty("ClassName", name);
                apply.addProperty("OrgId", orgId);
                apply.addProperty("OrgName", orgName(server, orgId));
                apply.add("UserId", r.user.get("UserId"));
                apply.add("ApplyName", r.user.get("Name"));
                apply.add("ApplyMobile", r.user.get("MobileCode"));
                apply.addProperty("Status", 0);
                applies.add(apply);
                return null;
            }
            return add(server, classes, orgId, name).get("Id");
        });
        server.action("PostClassEditDelete", r -> {
            JsonObject c = byId(classes, r.field("groupId"));
            if (c == null) {
                throw new StudyServer.Failure(1, "班级不存在");
            }
            if ("2".equals(r.field("option"))) {
                classes.remove(c);
            } else {
                unique(classes, r.field("className"), c);
                c.addProperty("Name", r.field("className"));
            }
            return null;
        });
        server.action("PostCreateApplyAudit", r -> {
            JsonObject apply = byId(applies, r.field("applyId"));
            if (apply == null || apply.get("Status").getAsInt() != 0) {
                throw new StudyServer.Failure(1, "该申请已处理");
            }
            if ("1".equals(r.field("option"))) {
                unique(classes, r.field("className"), null);
                apply.addProperty("ClassName", r.field("className"));
                apply.add("GroupId", add(server, classes, apply.get("OrgId").getAsString(), r.field("className")).get("Id"));
            } else {
                apply.addProperty("ReasonCode", r.field("reasonCode"));
            }
            apply.addProperty("Status", Integer.parseInt(r.field("option")));
            return null;
        });
        // the profile edits registered before, plus the class (given by its id), which is set only once
        Function<StudyServer.Request, Object> profile = server.action("UpdateUserInfo");
        server.action("UpdateUserInfo", r -> {
            if (!"ClassName".equals(r.field("fieldName"))) {
                return profile.apply(r);
            }
            if (r.user.has("GroupId") && !r.user.get("GroupId").getAsString().isEmpty()) {
                throw new StudyServer.Failure(1, "班级只能设置一次");
            }
            JsonObject c = byId(classes, r.field("fieldValue"));
            if (c == null) {
                throw new StudyServer.Failure(1, "班级不存在");
            }
            r.user.add("GroupId", c.get("Id"));
            r.user.add("ClassName", c.get("Name"));
            return null;
        });
    }

    /** The colleges of the user's school (the organisations of the same school) and their classes. */
    private static JsonObject organList(StudyServer server, JsonObject user, JsonArray classes) {
        JsonArray orgs = new JsonArray();
        for (JsonElement e : server.list("companies")) {
            JsonObject c = e.getAsJsonObject();
            if (inSchool(server, user, c.get("BusiOrgId").getAsString())) {
                JsonObject org = new JsonObject();
                org.add("Id", c.get("BusiOrgId"));
                org.add("Name", c.get("OrgName"));
                orgs.add(org);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : classes) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (inSchool(server, user, c.get("OrgId").getAsString())) {
                c.addProperty("OrgName", orgName(server, c.get("OrgId").getAsString()));
                c.addProperty("Count", count(server, c));
                list.add(c);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("OrgList", orgs);
        answer.add("ClassList", list);
        return answer;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean inSchool(StudyServer server, JsonObject user, String orgId) {
        JsonObject own = server.find("companies", "BusiOrgId", user.get("BusiOrgId").getAsString());
        JsonObject org = server.find("companies", "BusiOrgId", orgId);
        return own != null && org != null && own.get("Name").equals(org.get("Name"));
    }

    private static String orgName(StudyServer server, String orgId) {
        JsonObject org = server.find("companies", "BusiOrgId", String.valueOf(orgId));
        if (org == null) {
            throw new StudyServer.Failure(1, "请选择院系");
        }
        return org.get("OrgName").getAsString();
    }

    private static int count(StudyServer server, JsonObject c) {
        int n = 0;
        for (JsonElement e : server.list("users")) {
            JsonElement group = e.getAsJsonObject().get("GroupId");
            n += group != null && group.equals(c.get("Id")) ? 1 : 0;
        }
        return n;
    }

    /** Refuses a name that another class (than the one renamed) already has. */
    private static void unique(JsonArray classes, String name, JsonObject renamed) {
        for (JsonElement e : classes) {
            if (e != renamed && e.getAsJsonObject().get("Name").getAsString().equals(name)) {
                throw new StudyServer.Failure(1, "已经存在相同的班级");
            }
        }
    }

    private static JsonObject add(StudyServer server, JsonArray classes, String orgId, String name) {
        orgName(server, orgId);
        JsonObject c = new JsonObject();
        c.addProperty("Id", "c" + (++next[0]));
        c.addProperty("Name", name);
        c.addProperty("OrgId", orgId);
        classes.add(c);
        return c;
    }
}
