// Stand-in for the app's backend: the signup endpoints (data under "signup" in data.json).
// SMS codes can't be sent here: each one is kept in the store under signup.codes.<phone>
// ({Code, Temp}), where a test reads it as a user reads the SMS.
package backend;

import com.google.gson.JsonObject;

import java.util.Random;
import java.util.function.Function;

class Signup {

    private static final Random random = new Random();

    static void register(StudyServer server) {
        JsonObject codes = new JsonObject();
        server.store.getAsJsonObject("signup").add("codes", codes);
        server.open("SendVerifyCode", r -> {
            String phone = String.valueOf(r.field("mobileCode"));
            JsonObject owner = server.find("users", "MobileCode", phone);
            String temp = r.field("temp");
            // a code to the caller's own phone confirms a device model change (temp 3)
            if (!"2".equals(temp) && owner != null && (owner != r.user || !"3".equals(temp))) {
                throw new StudyServer.Failure(1, "该手机号码已被使用");
            } else if ("2".equals(temp) && owner == null) {
                throw new StudyServer.Failure(1, "该手机号码未注册");
            }
            JsonObject code = new JsonObject();
            code.addProperty("Code", String.format("%06d", random.nextInt(1000000)));
            code.addProperty("Temp", temp);
            codes.add(phone, code);
            return null;
        });
        server.open("UserRegister", r -> {
            String phone = r.field("mobiCode");
            use(codes, phone, "1", r.field("verifyCode"));
            if (server.find("users", "LoginName", phone) != null) {
                throw new StudyServer.Failure(1, "该手机号码已被使用");
            }
            JsonObject user = new JsonObject();
            user.addProperty("UserId", "u" + (1001 + server.list("users").size()));
            user.addProperty("LoginName", phone);
            user.addProperty("Password", r.field("password"));
            user.addProperty("BusiOrgId", r.organ);
            user.addProperty("Name", r.field("name"));
            user.addProperty("MobileCode", phone);
            server.list("users").add(user);
            JsonObject registered = new JsonObject();
            registered.add("UserId", user.get("UserId"));
            registered.addProperty("Msg", "注册成功，请用手机号码 " + phone + " 登录");
            return registered;
        });
        server.open("ResetPassword", r -> {
            use(codes, r.field("mobileCode"), "2", r.field("verifyCode"));
            server.find("users", "MobileCode", r.field("mobileCode")).addProperty("Password", r.field("password"));
            return null;
        });
        // the profile edits of Mine (registered before), for the new user and with a new phone number
        Function<StudyServer.Request, Object> profile = server.action("UpdateUserInfo");
        server.open("UpdateUserInfo", r -> profile.apply(new StudyServer.Request(r.query, r.form,
                server.find("users", "UserId", r.field("newUserId")), r.organ, r.base)));
        server.action("UpdateUserInfo", r -> {
            if (!"MobileCode".equals(r.field("fieldName"))) {
                return profile.apply(r);
            }
            use(codes, r.field("fieldValue"), "3", r.field("verifyCode"));
            r.user.addProperty("MobileCode", r.field("fieldValue"));
            return null;
        });
    }

    /** Checks the code last sent to the phone for this use, and uses it up. */
    static void use(JsonObject codes, String phone, String temp, String code) {
        JsonObject sent = phone == null ? null : codes.getAsJsonObject(phone);
        if (sent == null || !sent.get("Temp").getAsString().equals(temp) || !sent.get("Code").getAsString().equals(code)) {
            throw new StudyServer.Failure(1, "验证码错误");
        }
        codes.remove(phone);
    }
}
