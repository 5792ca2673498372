// Stand-in for the app's backend: file uploads (UploadFile, logged in and open) and DeleteFile.
// The bytes of the multipart part are kept in memory under a new id and served back by GET at
// the upload's FileUrl; the store's "uploads" list holds each upload's id, path, type and owner.
// Other areas turn the ids a post names (imgUrls, voiceUrls) into addresses with url().
package backend;

import com.google.gson.JsonObject;

class Uploads {

    private static int next = 1;

    static void register(StudyServer server) {
        server.action("UploadFile", r -> upload(server, r));
        server.open("UploadFile", r -> upload(server, r));
        server.action("DeleteFile", r -> {
            JsonObject file = server.find("uploads", "Id", r.field("fileUrl"));
            if (file == null || !file.get("UserId").equals(r.user.get("UserId"))) {
                throw new StudyServer.Failure(1, "文件不存在或已删除");
            }
            server.list("uploads").remove(file);
            server.uploads.remove(file.get("Path").getAsString());
            return null;
        });
    }

    private static JsonObject upload(StudyServer server, StudyServer.Request r) {
        Object[] part = r.files.get("file-0-4");
        if (part == null) {
            throw new StudyServer.Failure(1, "请选择要上传的文件");
        }
        String name = (String) part[0];
        String id = "f" + next++;
        String path = "upload/" + id + (name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')));
        server.uploads.put(path, (byte[]) part[1]);
        JsonObject file = new JsonObject();
        file.addProperty("Id", id);
        file.addProperty("Path", path);
        file.addProperty("FileType", r.field("fileType"));
        file.addProperty("UserId", r.user == null ? null : r.user.get("UserId").getAsString());
        server.list("uploads").add(file);
        JsonObject answer = new JsonObject();
        answer.addProperty("Id", id);
        answer.addProperty("FileUrl", r.base + path);
        return answer;
    }

    /** The address an uploaded file is served at, from its id; null for an unknown id. */
    static String url(StudyServer server, StudyServer.Request r, String id) {
        JsonObject file = server.find("uploads", "Id", id);
        return file == null ? null : r.base + file.get("Path").getAsString();
    }
}
