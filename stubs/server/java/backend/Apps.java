// Stand-in for the app's backend: the app-wide endpoints: what a scanned code points to, the push
// registrations of the devices, and the password reset of the hidden admin tool.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Apps {

    static void register(StudyServer server) {
        JsonObject home = server.store.getAsJsonObject("home");
        server.action("GetScanData", r -> {
            String type = String.valueOf(r.field("relType"));
            JsonArray list = home.getAsJsonArray("RES".equals(type) ? "resources" : "GROUP".equals(type) ? "groups" : "none");
            for (JsonElement e : list == null ? new JsonArray() : list) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("Id").getAsString().equals(r.field("relId"))) {
                    JsonObject scan = new JsonObject();
                    scan.add("Id", o.get("Id"));
                    scan.add("Name", o.get("Name"));
                    if ("RES".equals(type)) {
                        scan.add("RelType", o.get("RelType"));
                        scan.add("ResType", o.get("ResType"));
                        scan.addProperty("IsFree", o.has("IsFree") && o.get("IsFree").getAsBoolean());
                    } else {
                        scan.addProperty("RelType", 2);
                        scan.addProperty("IsAdded", Home.member(o, r));
                    }
                    return scan;
                }
            }
            throw new StudyServer.Failure(1, "二维码已失效");
        });
        server.action("PostPushRegister", r -> {
            // one registration per user: the device that registered last gets the user's pushes
            JsonObject push = new JsonObject();
            push.add("UserId", r.user.get("UserId"));
            push.addProperty("DeviceToken", r.field("deviceToken"));
            push.addProperty("MobileBrand", Integer.parseInt(r.field("mobileBrand")));
            JsonArray pushes = server.list("pushRegisters");
            pushes.remove(server.find("pushRegisters", "UserId", r.user.get("UserId").getAsString()));
            pushes.add(push);
            return null;
        });
        server.action("ResetUserPassword", r -> {
            JsonObject user = server.find("users", "MobileCode", String.valueOf(r.field("mobileCode")));
            if (user == null) {
                throw new StudyServer.Failure(1, "该手机号未注册");
            }
            // the new password is the last six digits of the number
            String mobile = user.get("MobileCode").getAsString();
            user.addProperty("Password", mobile.substring(Math.max(0, mobile.length() - 6)));
            return null;
        });
    }
}
