// Stand-in for the app's backend: organisations, login, profile, logout and the version check.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Accounts {

    static void register(StudyServer server) {
        server.open("GetCompanyList", r -> {
            String key = r.field("key") == null ? "" : r.field("key");
            JsonArray found = new JsonArray();
            for (JsonElement e : server.list("companies")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("Name").getAsString().contains(key) || c.get("OrgName").getAsString().contains(key)) {
                    found.add(c);
                }
            }
            return new Object[]{found, server.store.get("clientOrgId").getAsString()};
        });
        server.open("AppLogin", r -> {
            JsonObject user = server.find("users", "LoginName", String.valueOf(r.field("account")));
            if (user == null || !user.get("Password").getAsString().equals(r.field("pwd"))) {
                throw new StudyServer.Failure(1, "用户名或密码错误");
            }
            if (r.organ != null && !r.organ.equals(user.get("BusiOrgId").getAsString())) {
                throw new StudyServer.Failure(1, "该账号不属于当前学校院系");
            }
            JsonObject login = new JsonObject();
            for (String k : new String[]{"UserId", "Name", "HasTeacherRole", "HasManagerRole", "HeadUrl", "Coin"}) {
                if (user.has(k)) {
                    login.add(k, user.get(k));
                }
            }
            login.add("UserInfo", info(server, user));
            JsonObject change = new JsonObject();
            change.addProperty("LastGetTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            login.add("DataChange", change);
            user.addProperty("Online", true);
            return login;
        });
        server.action("GetUserInfo", r -> info(server, r.user));
        server.action("Logout", r -> {
            r.user.addProperty("Online", false);
            return null;
        });
        server.action("PostLoginPosInfo", r -> {
            // the place comes in the app's location header
            JsonObject position = new JsonObject();
            position.add("UserId", r.user.get("UserId"));
            position.addProperty("Gps", r.gps);
            position.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            server.list("loginPositions").add(position);
            return null;
        });
        server.open("CheckNewVersion", r -> {
            JsonObject version = server.store.getAsJsonObject("version").deepCopy();
            String url = version.get("DownUrl").getAsString();
            if (url.startsWith("/")) {
                version.addProperty("DownUrl", r.base + url.substring(1));
            }
            return version;
        });
    }

    /** The profile of a user: the stored user less its password, with the tasks not yet done today. */
    static JsonObject info(StudyServer server, JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("Password");
        info.addProperty("NoFinishedTaskCount", Mine.unfinished(server.store.getAsJsonObject("mine"), user));
        return info;
    }
}
