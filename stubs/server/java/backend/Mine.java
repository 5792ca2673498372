// Stand-in for the app's backend: the mine endpoints (data under "mine" in data.json): profile
// edits (the region by the region names kept there), the daily sign-in with the point tasks, and feedback.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Mine {

    /** the point task that the daily sign-in completes */
    static final String SIGN_TASK = "每日签到";

    static void register(StudyServer server) {
        JsonObject mine = server.store.getAsJsonObject("mine");
        server.action("UpdateUserInfo", r -> {
            String field = String.valueOf(r.field("fieldName"));
            String value = r.field("fieldValue");
            switch (field) {
                case "LoginName":
                    JsonObject other = server.find("users", "LoginName", value);
                    if (other != null && other != r.user) {
                        throw new StudyServer.Failure(1, "该用户名已被使用");
                    }
                    break;
                case "Name":
                case "Sex":
                case "Password":
                    break;
                case "Region":
                    region(mine.getAsJsonObject("regions"), r.user, value);
                    break;
                case "HeadUrl":
                    // the id of the upload (profile completion) or its address (my information)
                    String url = Uploads.url(server, r, value);
                    value = url == null ? value : url;
                    break;
                default:
                    throw new StudyServer.Failure(1, "不能修改" + field);
            }
            r.user.addProperty(field, value);
            return null;
        });
        server.action("PostDaySign", r -> {
            if (r.user.has("IsDaySign") && r.user.get("IsDaySign").getAsBoolean()) {
                throw new StudyServer.Failure(1, "今天已经签到过了");
            }
            int offer = 0;
            for (JsonElement e : mine.getAsJsonArray("tasks")) {
                if (SIGN_TASK.equals(e.getAsJsonObject().get("Name").getAsString())) {
                    offer = e.getAsJsonObject().get("ScoreOffer").getAsInt();
                }
            }
            r.user.addProperty("IsDaySign", true);
            r.user.addProperty("Score", r.user.get("Score").getAsInt() + offer);
            JsonObject done = finished(mine, r.user);
            done.addProperty(SIGN_TASK, done.has(SIGN_TASK) ? done.get(SIGN_TASK).getAsInt() + 1 : 1);
            return new Object[]{null, "签到成功，积分+" + offer};
        });
        server.action("GetTodayTask", r -> {
            JsonObject done = finished(mine, r.user);
            JsonArray tasks = new JsonArray();
            for (JsonElement e : mine.getAsJsonArray("tasks")) {
                JsonObject task = e.getAsJsonObject().deepCopy();
                String name = task.get("Name").getAsString();
                int count = done.has(name) ? done.get(name).getAsInt() : 0;
                task.addProperty("FinishedCount", Math.min(count, task.get("FinishedMax").getAsInt()));
                tasks.add(task);
            }
            return tasks;
        });
        server.action("PostAdvise", r -> {
            JsonObject advise = new JsonObject();
            advise.add("UserId", r.user.get("UserId"));
            advise.addProperty("Title", r.field("title"));
            advise.addProperty("Content", r.field("content"));
            advise.addProperty("ImgUrls", r.field("imgUrls"));
            mine.getAsJsonArray("advises").add(advise);
            return null;
        });
    }

    /** Stores the region's codes ("province,city,county") and its full name, from the region names of the store. */
    private static void region(JsonObject regions, JsonObject user, String codes) {
        String[] parts = codes.split(",", -1);
        StringBuilder name = new StringBuilder();
        for (String code : parts) {
            if (!code.isEmpty() && !regions.has(code)) {
                throw new StudyServer.Failure(1, "地区不存在");
            }
            name.append(code.isEmpty() ? "" : regions.get(code).getAsString());
        }
        String[] keys = {"ProvCode", "CityCode", "CounCode"};
        for (int i = 0; i < keys.length; i++) {
            user.addProperty(keys[i], i < parts.length ? parts[i] : "");
        }
        user.addProperty("RegionName", name.toString());
    }

    /** How many of the point tasks the user has not done as often as they count today. */
    static int unfinished(JsonObject mine, JsonObject user) {
        JsonObject done = finished(mine, user);
        int count = 0;
        for (JsonElement e : mine.getAsJsonArray("tasks")) {
            String name = e.getAsJsonObject().get("Name").getAsString();
            count += (done.has(name) ? done.get(name).getAsInt() : 0) < e.getAsJsonObject().get("FinishedMax").getAsInt() ? 1 : 0;
        }
        return count;
    }

    /** How often the user has done each task today: {task name: count}. */
    private static JsonObject finished(JsonObject mine, JsonObject user) {
        JsonObject all = mine.getAsJsonObject("finished");
        String id = user.get("UserId").getAsString();
        if (!all.has(id)) {
            all.add(id, new JsonObject());
        }
        return all.getAsJsonObject(id);
    }
}
