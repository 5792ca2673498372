// Stand-in for the app's backend: the course pack endpoints (data under "packs" in data.json, by pack id):
// pack page and directory, sign-up and its review, pack comments and discussions, the teacher's
// classes, and the teaching analytics, which are computed from the members' study records
// ("Records": minutes of a video, pages of a document, questions of an exercise set done on a day)
// and the members' answers to the pack's test papers ("Exams").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

class Packs {

    /** the resources of the home list, which the packs' directories name by id */
    private static JsonArray home;

    static void register(StudyServer server) {
        JsonObject packs = server.store.getAsJsonObject("packs");
        home = server.store.getAsJsonObject("home").getAsJsonArray("resources");
        for (String id : packs.keySet()) {
            packs.getAsJsonObject(id).addProperty("Id", id);
        }
        Function<StudyServer.Request, JsonObject> pack = r -> {
            String id = r.field("packId");
            if (id == null || !packs.has(id)) {
                throw new StudyServer.Failure(1, "课程包不存在或已删除");
            }
            return packs.getAsJsonObject(id);
        };
        server.action("GetPackBaseData", r -> {
            JsonObject p = pack.apply(r);
            String uid = uid(r);
            JsonObject info = new JsonObject();
            for (String key : new String[]{"Id", "Name", "Memo", "Price"}) {
                info.add(key, p.get(key));
            }
            for (JsonElement t : p.getAsJsonArray("Team")) {
                if (t.getAsJsonObject().get("UserId").getAsString().equals(p.get("Master").getAsString())) {
                    info.add("CourseMaster", t);
                }
            }
            info.add("CourseTeam", p.get("Team"));
            info.addProperty("IsBuyed", status(p, uid) == 1 || teaches(p, uid));
            info.addProperty("IsAuditting", status(p, uid) == 0);
            int enrolled = members(p, null).size();
            info.addProperty(p.get("Price").getAsFloat() > 0 ? "EnrollCount" : "SignedCount", enrolled);
            info.addProperty("AuditCount", teaches(p, uid) ? pending(p).size() : 0);
            info.addProperty("MyClassCount", myClasses(p, uid).size());
            info.addProperty("ClassCount", classes(p).size());
            info.addProperty("PlayCount", p.getAsJsonArray("Records").size());
            int[] totals = new int[4];
            int[] done = new int[4];
            JsonArray dirs = new JsonArray();
            int count = 0;
            for (JsonElement d : p.getAsJsonArray("Dirs")) {
                JsonObject dir = new JsonObject();
                dir.add("Id", d.getAsJsonObject().get("Id"));
                dir.add("Name", d.getAsJsonObject().get("Name"));
                dir.addProperty("Level", 1);
                dir.addProperty("IsLeaf", true);
                dirs.add(dir);
                count += d.getAsJsonObject().getAsJsonArray("Res").size();
            }
            for (JsonObject res : resources(p)) {
                totals[type(res)] += total(res);
                done[type(res)] += done(p, uid, res);
            }
            info.add("DirData", dirs);
            info.addProperty("ResCount", count);
            info.addProperty("VideoLens", totals[1]);
            info.addProperty("DocPages", totals[2]);
            info.addProperty("ExamCount", totals[3]);
            info.addProperty("StudyVideoLens", done[1]);
            info.addProperty("StudyDocPages", done[2]);
            info.addProperty("StudyExamCount", done[3]);
            info.addProperty("StudyHour", format(hours(p, null)));
            info.addProperty("StudyStudyHour", format(hours(p, uid)));
            info.addProperty("StudyPercent", percent(p, uid));
            float scores = 0;
            int rated = 0;
            for (JsonElement e : p.getAsJsonArray("Remarks")) {
                int score = e.getAsJsonObject().get("Score").getAsInt();
                scores += score;
                rated += score > 0 ? 1 : 0;
            }
            info.addProperty("AvgScore", rated == 0 ? 0 : scores / rated);
            info.addProperty("RemarkCount", p.getAsJsonArray("Remarks").size());
            return info;
        });
        server.action("GetPackDirResData", r -> {
            JsonObject p = pack.apply(r);
            boolean open = status(p, uid(r)) == 1 || teaches(p, uid(r)) || observes(p, uid(r));
            JsonArray dirs = new JsonArray();
            for (JsonElement d : p.getAsJsonArray("Dirs")) {
                JsonObject dir = new JsonObject();
                dir.add("Id", d.getAsJsonObject().get("Id"));
                dir.add("Name", d.getAsJsonObject().get("Name"));
                dir.addProperty("Level", 1);
                dir.addProperty("IsLeaf", true);
                JsonArray list = new JsonArray();
                for (JsonElement id : d.getAsJsonObject().getAsJsonArray("Res")) {
                    JsonObject res = resource(p, id.getAsString()).deepCopy();
                    if (discussion(p, id.getAsString())) {
                        int posts = 0;
                        for (JsonElement e : p.getAsJsonArray("Remarks")) {
                            posts += e.getAsJsonObject().get("ResId").equals(id) ? 1 : 0;
                        }
                        res.addProperty("Count", posts);
                    }
                    if (!open && !p.getAsJsonArray("Free").contains(id)) {
                        res.addProperty("Id", ""); // locked until bought or signed up
                    }
                    list.add(res);
                }
                dir.add("ResData", list);
                dirs.add(dir);
            }
            JsonObject items = new JsonObject();
            items.add("DirDatas", dirs);
            return items;
        });
        server.action("CoursePackSign", r -> {
            JsonObject p = pack.apply(r);
            if (status(p, uid(r)) >= 0) {
                throw new StudyServer.Failure(1, status(p, uid(r)) == 0 ? "报名正在审核中" : "你已报名该课程包");
            }
            if (p.get("Price").getAsFloat() > 0) {
                throw new StudyServer.Failure(1, "该课程包需要购买");
            }
            if (!r.user.has("GroupId") || r.user.get("GroupId").getAsString().isEmpty()) {
                throw new StudyServer.Failure(1, "请先设置班级");
            }
            JsonObject member = new JsonObject();
            for (String key : new String[]{"UserId", "Name", "MobileCode", "GroupId", "ClassName"}) {
                member.add(key, r.user.get(key));
            }
            boolean audit = p.get("NeedAudit").getAsBoolean();
            member.addProperty("Status", audit ? 0 : 1);
            member.addProperty("ApplyTime", Home.now());
            p.getAsJsonArray("Members").add(member);
            return new Object[]{null, audit ? "报名申请已提交，请等待老师审核" : ""};
        });
        server.action("GetPackAuditUserList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            return Home.page(r, toArray(pending(p)), o -> true);
        });
        server.action("PostPackUserAuditData", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            JsonObject member = member(p, r.field("studentUserId"));
            if (member == null || member.get("Status").getAsInt() != 0) {
                throw new StudyServer.Failure(1, "该申请已处理");
            }
            if ("1".equals(r.field("resultOption"))) {
                member.addProperty("Status", 1);
            } else {
                p.getAsJsonArray("Members").remove(member);
            }
            return toArray(pending(p));
        });
        server.action("GetMyPackClassList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            JsonArray list = new JsonArray();
            for (String groupId : myClasses(p, uid(r))) {
                JsonObject known = byId(server.store.getAsJsonObject("classes").getAsJsonArray("list"), groupId);
                if (known == null) {
                    continue; // a class deleted since
                }
                JsonObject item = new JsonObject();
                item.addProperty("GroupId", groupId);
                item.add("ClassName", known.get("Name"));
                JsonObject org = server.find("companies", "BusiOrgId", known.get("OrgId").getAsString());
                item.add("OrgName", org == null ? null : org.get("OrgName"));
                item.addProperty("Count", String.valueOf(members(p, m -> m.get("GroupId").getAsString().equals(groupId)).size()));
                list.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("MyClassList", list);
            return answer;
        });
        server.action("PostMyPackClassSelectData", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            if (byId(server.store.getAsJsonObject("classes").getAsJsonArray("list"), r.field("groupId")) == null) {
                throw new StudyServer.Failure(1, "班级不存在");
            }
            if (!p.getAsJsonObject("Classes").has(uid(r))) {
                p.getAsJsonObject("Classes").add(uid(r), new JsonArray());
            }
            JsonArray mine = p.getAsJsonObject("Classes").getAsJsonArray(uid(r));
            if (mine.contains(new JsonPrimitive(r.field("groupId")))) {
                throw new StudyServer.Failure(1, "该班级已在我的教学班级中");
            }
            mine.add(r.field("groupId"));
            return null;
        });
        // pack comments (resId empty) and discussion posts (resId = a discussion of the pack); the
        // comments of a resource go to the resources area as before
        Function<StudyServer.Request, Object> resourceRemarks = server.action("GetResRemarkList");
        server.action("GetResRemarkList", r -> {
            String resId = r.field("resId") == null ? "" : r.field("resId");
            if (r.field("packId") == null || !packs.has(r.field("packId")) || !resId.isEmpty() && !discussion(pack.apply(r), resId)) {
                return resourceRemarks.apply(r);
            }
            JsonArray all = pack.apply(r).getAsJsonArray("Remarks");
            JsonArray list = new JsonArray();
            for (JsonElement e : all) {
                if (e.getAsJsonObject().get("ResId").getAsString().equals(resId)) {
                    JsonObject o = seen(r, e.getAsJsonObject());
                    if (o.has("QuoteId")) {
                        o.add("QuoteRemark", seen(r, Home.byId(all, o.remove("QuoteId").getAsString())));
                    }
                    list.add(o);
                }
            }
            return new Object[]{Home.page(r, list, o -> true), list.size()};
        });
        Function<StudyServer.Request, Object> postRemark = server.action("PostResRemark");
        server.action("PostResRemark", r -> {
            String resId = r.field("resId") == null ? "" : r.field("resId");
            if (r.field("packId") == null || !packs.has(r.field("packId")) || !resId.isEmpty() && !discussion(pack.apply(r), resId)) {
                return postRemark.apply(r);
            }
            String content = r.field("content");
            if (content == null || content.trim().length() < 4) {
                throw new StudyServer.Failure(1, "评论至少四个字");
            }
            JsonArray list = pack.apply(r).getAsJsonArray("Remarks");
            String reply = r.field("replyRemarkId");
            if (reply != null) {
                resId = Home.byId(list, reply).get("ResId").getAsString(); // a reply goes with the post it quotes
            }
            int score = Integer.parseInt(r.field("score"));
            boolean graded = resId.isEmpty() && reply == null;
            if (graded && (score < 1 || score > 10)) {
                throw new StudyServer.Failure(1, "评分最少半星");
            }
            JsonObject remark = new JsonObject();
            remark.addProperty("Id", "pm" + System.nanoTime());
            remark.addProperty("ResId", resId);
            remark.addProperty("Remark", content);
            remark.addProperty("Score", graded ? score : 0);
            remark.addProperty("RemarkTime", Home.now());
            remark.add("UserId", r.user.get("UserId"));
            remark.add("UserName", r.user.get("Name"));
            remark.add("Likes", new JsonArray());
            if (reply != null) {
                Home.byId(list, reply).addProperty("HasReply", true);
                remark.addProperty("QuoteId", reply);
            }
            list.add(remark);
            // newest first
            for (int i = list.size() - 1; i > 0; i--) {
                list.set(i, list.get(i - 1));
            }
            list.set(0, remark);
            return new Object[]{null, reply != null ? "回复成功" : resId.isEmpty() ? "评论成功" : "发表成功"};
        });
        Function<StudyServer.Request, Object> like = server.action("LikeOrUnlike");
        server.action("LikeOrUnlike", r -> {
            for (String id : packs.keySet()) {
                for (JsonElement e : packs.getAsJsonObject(id).getAsJsonArray("Remarks")) {
                    JsonObject remark = e.getAsJsonObject();
                    if ("1".equals(r.field("type")) && remark.get("Id").getAsString().equals(r.field("recId"))) {
                        if (!remark.has("Likes")) {
                            remark.add("Likes", new JsonArray());
                        }
                        remark.getAsJsonArray("Likes").remove(r.user.get("UserId"));
                        if ("1".equals(r.field("op"))) {
                            remark.getAsJsonArray("Likes").add(r.user.get("UserId"));
                        }
                        return new Object[]{null, "1".equals(r.field("op")) ? "点赞成功" : "已取消点赞"};
                    }
                }
            }
            return like.apply(r);
        });
        analytics(server, pack);
    }

    /** The teaching analytics of a pack, of its classes (by class name), papers and students. */
    private static void analytics(StudyServer server, Function<StudyServer.Request, JsonObject> pack) {
        server.action("GetStudyMainInfo", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            List<LocalDate> weeks = weeks(p);
            JsonArray active = new JsonArray();
            float[] studied = new float[weeks.size() + 1];
            for (int i = 0; i < weeks.size(); i++) {
                float[] score = new float[5];
                for (JsonElement e : p.getAsJsonArray("Records")) {
                    JsonObject o = e.getAsJsonObject();
                    if (week(o.get("Date").getAsString()).equals(weeks.get(i))) {
                        score[type(resource(p, o.get("ResId").getAsString()))] += o.get("Count").getAsInt();
                    }
                }
                for (JsonElement e : p.getAsJsonArray("Remarks")) {
                    score[4] += week(e.getAsJsonObject().get("RemarkTime").getAsString()).equals(weeks.get(i)) ? 1 : 0;
                }
                JsonObject a = new JsonObject();
                a.addProperty("WeekStartDate", weeks.get(i) + " 00:00:00");
                a.addProperty("ActiveCount", active(p, weeks.get(i), null).size());
                a.addProperty("ScoreVideo", score[1]);
                a.addProperty("ScoreDoc", score[2]);
                a.addProperty("ScoreExer", score[3]);
                a.addProperty("ScoreAct", score[4]);
                studied[i + 1] = score[1] + score[2] + score[3] + score[4];
                active.add(a);
            }
            LocalDate last = weeks.get(weeks.size() - 1);
            JsonArray classes = new JsonArray();
            int newClasses = 0;
            for (Map.Entry<String, Integer> c : classes(p).entrySet()) {
                List<JsonObject> ms = members(p, m -> m.get("ClassName").getAsString().equals(c.getKey()));
                JsonObject item = new JsonObject();
                item.add("GroupId", ms.get(0).get("GroupId"));
                item.addProperty("ClassName", c.getKey());
                item.addProperty("Count", c.getValue());
                item.addProperty("ActiveCount", active(p, last, c.getKey()).size());
                List<String> teachers = new ArrayList<>();
                for (JsonElement t : p.getAsJsonArray("Team")) {
                    if (myClasses(p, t.getAsJsonObject().get("UserId").getAsString()).contains(ms.get(0).get("GroupId").getAsString())) {
                        teachers.add(t.getAsJsonObject().get("UserName").getAsString());
                    }
                }
                item.addProperty("TeacherNames", String.join("、", teachers));
                classes.add(item);
                newClasses += week(ms.get(0).get("ApplyTime").getAsString()).equals(last) ? 1 : 0;
            }
            int joined = members(p, m -> week(m.get("ApplyTime").getAsString()).equals(last)).size();
            int activeNow = active(p, last, null).size();
            int activeBefore = active(p, last.minusWeeks(1), null).size();
            JsonObject summary = new JsonObject();
            summary.addProperty("ClassCount", String.valueOf(classes.size()));
            summary.addProperty("StudentCount", String.valueOf(members(p, null).size()));
            summary.addProperty("WeekActiveStudentCount", String.valueOf(activeNow));
            summary.addProperty("WeekAddClassCount", String.valueOf(newClasses));
            summary.addProperty("WeekAddStudentCount", String.valueOf(joined));
            summary.addProperty("WeekAddActiveStudentCount", String.valueOf(activeNow - activeBefore));
            summary.addProperty("WeekStudyScore", format(studied[weeks.size()]));
            summary.addProperty("WeekAddAStudyScore", format(studied[weeks.size()] - studied[weeks.size() - 1]));
            JsonObject info = new JsonObject();
            info.add("ActiveData", active);
            info.add("ClassData", classes);
            info.add("SummaryData", summary);
            return info;
        });
        server.action("GetStudyClassMainInfo", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            List<JsonObject> ms = classMembers(p, r);
            List<LocalDate> weeks = weeks(p);
            JsonObject info = new JsonObject();
            info.addProperty("WeekStartDate", weeks.get(weeks.size() - 1) + " 00:00:00");
            info.addProperty("AllTotalCount", ms.size());
            info.addProperty("AllFinishCount", count(ms, m -> percent(p, id(m)) >= 100));
            info.addProperty("ActiveTotalCount", ms.size());
            info.addProperty("ActiveUserCount", count(ms, m -> active(p, weeks.get(weeks.size() - 1), null).contains(id(m))));
            info.addProperty("HourTotalCount", ms.size());
            info.addProperty("HourFinishCount", count(ms, m -> hours(p, id(m)) >= hours(p, null)));
            String[] names = {null, "Video", "Doc", "Exam"};
            for (int type = 1; type <= 3; type++) {
                List<JsonObject> list = mixtures(p, ms, type);
                info.addProperty(names[type] + "TotalCount", list.size());
                info.addProperty(names[type] + "FinishCount", count(list, o -> o.get("FinishCount").getAsInt() == ms.size()));
                info.add(names[type] + "Data", toArray(list));
            }
            List<JsonObject> papers = papers(p, ms);
            info.addProperty("TestTotalCount", papers.size());
            info.addProperty("TestFinishCount", count(papers, o -> o.get("Count").getAsInt() == ms.size()));
            info.add("PaperData", toArray(papers));
            info.add("AllData", toArray(schedules(p, ms)));
            info.add("ActiveData", toArray(actives(p, ms)));
            info.add("HourData", toArray(hourList(p, ms)));
            return info;
        });
        server.action("GetStudyClassDataAllList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            List<JsonObject> list = schedules(p, classMembers(p, r));
            return classList(r, list, list.size(), "FinishCount", count(list, o -> o.get("TotalPercent").getAsFloat() >= 100));
        });
        server.action("GetStudyClassDataActiveList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            List<JsonObject> list = actives(p, classMembers(p, r));
            return classList(r, list, list.size(), "ActiveCount", count(list, o -> o.get("IsActive").getAsBoolean()));
        });
        server.action("GetStudyClassDataHourList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            List<JsonObject> list = hourList(p, classMembers(p, r));
            return classList(r, list, list.size(), "FinishCount", count(list, o -> o.get("StudyHourPercent").getAsFloat() >= 100));
        });
        server.action("GetStudyClassDataExamList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            List<JsonObject> list = papers(p, classMembers(p, r));
            return classList(r, list, list.size(), "PassCount", count(list, o -> o.get("PassPercent").getAsFloat() >= 60));
        });
        server.action("GetStudyClassDataVideoDocExerList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            List<JsonObject> ms = classMembers(p, r);
            List<JsonObject> list = mixtures(p, ms, Integer.parseInt(r.query.get("type")));
            return classList(r, list, list.size(), "FinishCount", count(list, o -> o.get("FinishCount").getAsInt() == ms.size()));
        });
        server.action("GetStudyClassDataVideoDocExerListDetail", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            JsonObject res = resource(p, r.field("resId"));
            if (res == null || type(res) == 0) {
                throw new StudyServer.Failure(1, "资源不存在或已删除");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : classMembers(p, r)) {
                JsonObject item = user(m);
                item.addProperty("FinishCount", done(p, id(m), res));
                item.addProperty("FinishPercent", Math.round(share(p, id(m), res) * 100));
                item.addProperty("CorrectPercent", right(p, id(m), res));
                list.add(item);
            }
            return classList(r, list, list.size(), "FinishCount", count(list, o -> o.get("FinishPercent").getAsInt() >= 100));
        });
        server.action("GetStudyClassDataExamDetail", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            return paperDetail(p, classMembers(p, r), paper(p, r.field("resId")));
        });
        server.action("GetStudyClassDataExamDetailScore", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            List<JsonObject> ms = classMembers(p, r);
            List<JsonObject> list = scores(p, ms, paper(p, r.field("resId")));
            return classList(r, list, ms.size(), "PassCount", count(list, o -> o.get("IsPass").getAsBoolean()));
        });
        server.action("GetStudyClassDataExamDetailSubject", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            JsonObject paper = paperDetail(p, classMembers(p, r), paper(p, r.field("resId")));
            List<JsonObject> list = new ArrayList<>();
            paper.getAsJsonArray("Subjects").forEach(e -> list.add(e.getAsJsonObject()));
            return classList(r, list, list.size(), "CorrectCount", count(list, o -> o.get("Accuracy").getAsFloat() >= 60));
        });
        // one student's lists: type 1 videos, 2 documents, 3 hours; exercise sets; exams
        server.action("GetStudyClassDataAllVideoDocHourList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            int type = Integer.parseInt(r.query.get("type"));
            String uid = r.field("studentUserId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject res : resources(p)) {
                JsonElement hour = p.getAsJsonObject("Hours").get(res.get("Id").getAsString());
                if (type == 3 ? hour != null : type(res) == type) {
                    JsonObject item = new JsonObject();
                    item.add("ResId", res.get("Id"));
                    item.add("Name", res.get("Name"));
                    item.addProperty("FinishPercent", Math.round(share(p, uid, res) * 100));
                    item.addProperty("FinishCount", type == 3 ? hour.getAsFloat() * share(p, uid, res) : done(p, uid, res));
                    list.add(item);
                }
            }
            return classList(r, list, list.size(), "FinishCount", count(list, o -> o.get("FinishPercent").getAsInt() >= 100));
        });
        server.action("GetStudyClassDataAllExerList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            String uid = r.field("studentUserId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject res : resources(p)) {
                if (type(res) == 3) {
                    JsonObject item = new JsonObject();
                    item.add("ResId", res.get("Id"));
                    item.add("Name", res.get("Name"));
                    item.addProperty("FinishPercent", Math.round(share(p, uid, res) * 100));
                    item.addProperty("FinishCount", done(p, uid, res));
                    item.addProperty("CorrectPercent", right(p, uid, res));
                    list.add(item);
                }
            }
            return classList(r, list, list.size(), "FinishCount", count(list, o -> o.get("FinishPercent").getAsInt() >= 100));
        });
        server.action("GetStudyClassDataAllExamList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("Exams")) {
                JsonObject exam = e.getAsJsonObject();
                if (exam.get("UserId").getAsString().equals(r.field("studentUserId"))) {
                    JsonObject paper = byId(p.getAsJsonArray("Papers"), exam.get("PaperId").getAsString());
                    JsonObject item = new JsonObject();
                    item.add("Name", paper.get("Name"));
                    item.add("ExamId", exam.get("Id"));
                    item.addProperty("Score", score(paper, exam));
                    item.addProperty("IsPass", score(paper, exam) >= paper.get("PassScore").getAsFloat());
                    list.add(item);
                }
            }
            return classList(r, list, list.size(), "PassCount", count(list, o -> o.get("IsPass").getAsBoolean()));
        });
        server.action("GetStudyClassDataAllExamSubList", r -> {
            for (JsonObject p : all(server)) {
                JsonObject exam = byId(p.getAsJsonArray("Exams"), r.field("examId"));
                if (exam != null) {
                    teacher(p, r);
                    JsonArray subjects = byId(p.getAsJsonArray("Papers"), exam.get("PaperId").getAsString()).getAsJsonArray("Subjects");
                    List<JsonObject> list = new ArrayList<>();
                    for (int i = 0; i < subjects.size(); i++) {
                        JsonObject item = new JsonObject();
                        item.add("SortNo", subjects.get(i).getAsJsonObject().get("SortNo"));
                        item.add("Title", subjects.get(i).getAsJsonObject().get("Title"));
                        item.addProperty("IsCorrect", subjects.get(i).getAsJsonObject().get("Answer").equals(exam.getAsJsonArray("Answers").get(i)));
                        list.add(item);
                    }
                    return classList(r, list, list.size(), "CorrectCount", count(list, o -> o.get("IsCorrect").getAsBoolean()));
                }
            }
            throw new StudyServer.Failure(1, "考试记录不存在");
        });
        server.action("GetStudyClassList", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> c : classes(p).entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("ClassName", c.getKey());
                item.addProperty("Count", c.getValue());
                list.add(item);
            }
            return list;
        });
        server.action("PostStudyClassUnion", r -> {
            JsonObject p = teacher(pack.apply(r), r);
            String name = r.field("newClassName") == null ? "" : r.field("newClassName").trim();
            if (name.length() < 2 || name.length() > 16) {
                throw new StudyServer.Failure(1, "班级由2-16个汉字组成");
            }
            List<String> merged = List.of(r.field("classList").split("\\{#\\}"));
            if (merged.size() < 2 || !classes(p).keySet().containsAll(merged)) {
                throw new StudyServer.Failure(1, "请选择至少两个本课程包的班级");
            }
            if (classes(p).containsKey(name) && !merged.contains(name)) {
                throw new StudyServer.Failure(1, "已经存在相同的班级");
            }
            for (JsonObject m : members(p, m -> merged.contains(m.get("ClassName").getAsString()))) {
                m.addProperty("ClassName", name);
            }
            return null;
        });
    }

    private static List<JsonObject> all(StudyServer server) {
        List<JsonObject> list = new ArrayList<>();
        server.store.getAsJsonObject("packs").entrySet().forEach(e -> list.add(e.getValue().getAsJsonObject()));
        return list;
    }

    private static JsonObject paper(JsonObject p, String id) {
        JsonObject paper = byId(p.getAsJsonArray("Papers"), id);
        if (paper == null) {
            throw new StudyServer.Failure(1, "试卷不存在或已删除");
        }
        return paper;
    }

    private static String id(JsonObject member) {
        return member.get("UserId").getAsString();
    }

    private static int count(List<JsonObject> list, Predicate<JsonObject> filter) {
        int n = 0;
        for (JsonObject o : list) {
            n += filter.test(o) ? 1 : 0;
        }
        return n;
    }

    /** The enrolled members of the class asked for (by its name, else by its id). */
    private static List<JsonObject> classMembers(JsonObject p, StudyServer.Request r) {
        String name = r.field("className");
        return name != null && !name.isEmpty() ? members(p, m -> m.get("ClassName").getAsString().equals(name))
                : members(p, m -> m.get("GroupId").getAsString().equals(r.field("groupId")));
    }

    /** A page of the list with its totals, as StudyClassList. */
    private static JsonObject classList(StudyServer.Request r, List<JsonObject> list, int total, String countName, int count) {
        JsonObject answer = new JsonObject();
        answer.addProperty("TotalCount", total);
        answer.addProperty(countName, count);
        answer.add("PageData", Home.page(r, toArray(list), o -> true));
        return answer;
    }

    /** The weeks from the first record's to the last record's (this week when nothing was recorded). */
    private static List<LocalDate> weeks(JsonObject p) {
        LocalDate first = null;
        LocalDate last = null;
        for (JsonElement e : p.getAsJsonArray("Records")) {
            LocalDate w = week(e.getAsJsonObject().get("Date").getAsString());
            first = first == null || w.isBefore(first) ? w : first;
            last = last == null || w.isAfter(last) ? w : last;
        }
        if (first == null) {
            first = last = week(Home.now());
        }
        List<LocalDate> weeks = new ArrayList<>();
        for (LocalDate w = first; !w.isAfter(last); w = w.plusWeeks(1)) {
            weeks.add(w);
        }
        return weeks;
    }

    /** The enrolled members (of the class, when named) who studied in the week. */
    private static List<String> active(JsonObject p, LocalDate week, String className) {
        List<String> users = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("Records")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject m = member(p, o.get("UserId").getAsString());
            if (week(o.get("Date").getAsString()).equals(week) && m != null && m.get("Status").getAsInt() == 1
                    && (className == null || m.get("ClassName").getAsString().equals(className)) && !users.contains(id(m))) {
                users.add(id(m));
            }
        }
        return users;
    }

    private static JsonObject user(JsonObject member) {
        JsonObject item = new JsonObject();
        item.add("UserId", member.get("UserId"));
        item.add("Name", member.get("Name"));
        item.addProperty("HeadUrl", "");
        return item;
    }

    /** Right answers in percent of the questions the user did of an exercise set. */
    private static int right(JsonObject p, String userId, JsonObject res) {
        int done = done(p, userId, res);
        return done == 0 ? 0 : Math.round(100f * done(p, userId, res, "Right") / done);
    }

    private static List<JsonObject> schedules(JsonObject p, List<JsonObject> ms) {
        List<JsonObject> list = new ArrayList<>();
        List<LocalDate> weeks = weeks(p);
        List<String> active = active(p, weeks.get(weeks.size() - 1), null);
        for (JsonObject m : ms) {
            JsonObject item = user(m);
            item.addProperty("TotalPercent", percent(p, id(m)));
            item.addProperty("IsActive", active.contains(id(m)));
            float[] done = new float[4];
            float[] total = new float[4];
            int right = 0;
            for (JsonObject res : resources(p)) {
                done[type(res)] += done(p, id(m), res);
                total[type(res)] += total(res);
                right += type(res) == 3 ? done(p, id(m), res, "Right") : 0;
            }
            item.addProperty("VideoStudyLen", done[1]);
            item.addProperty("VideoStudyPercent", total[1] == 0 ? 0 : Math.round(done[1] * 100 / total[1]));
            item.addProperty("DocStudyPage", done[2]);
            item.addProperty("DocStudyPercent", total[2] == 0 ? 0 : Math.round(done[2] * 100 / total[2]));
            item.addProperty("ExamStudyCount", done[3]);
            // the tests taken and the share of them passed
            int tests = 0;
            int passed = 0;
            for (JsonElement e : p.getAsJsonArray("Exams")) {
                JsonObject exam = e.getAsJsonObject();
                if (exam.get("UserId").equals(m.get("UserId"))) {
                    JsonObject paper = paper(p, exam.get("PaperId").getAsString());
                    tests++;
                    passed += score(paper, exam) >= paper.get("PassScore").getAsFloat() ? 1 : 0;
                }
            }
            item.addProperty("ExamCount", tests);
            item.addProperty("ExamPercent", tests == 0 ? 0 : Math.round(100f * passed / tests));
            item.addProperty("ExamStudyPercent", total[3] == 0 ? 0 : Math.round(done[3] * 100 / total[3]));
            item.addProperty("ExamStudyCorrectRate", done[3] == 0 ? 0 : Math.round(right * 100 / done[3]));
            item.addProperty("StudyHour", hours(p, id(m)));
            item.addProperty("StudyHourPercent", Math.round(hours(p, id(m)) * 100 / hours(p, null)));
            list.add(item);
        }
        return list;
    }

    /** Each member's activity: the share of the pack's weeks in which they studied. */
    private static List<JsonObject> actives(JsonObject p, List<JsonObject> ms) {
        List<LocalDate> weeks = weeks(p);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : ms) {
            int weeksActive = 0;
            for (LocalDate w : weeks) {
                weeksActive += active(p, w, null).contains(id(m)) ? 1 : 0;
            }
            JsonObject item = user(m);
            item.addProperty("ActiveValue", Math.round(100f * weeksActive / weeks.size()));
            item.addProperty("IsActive", active(p, weeks.get(weeks.size() - 1), null).contains(id(m)));
            list.add(item);
        }
        return list;
    }

    private static List<JsonObject> hourList(JsonObject p, List<JsonObject> ms) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : ms) {
            JsonObject item = user(m);
            item.addProperty("StudyHour", hours(p, id(m)));
            item.addProperty("StudyHourPercent", Math.round(hours(p, id(m)) * 100 / hours(p, null)));
            list.add(item);
        }
        return list;
    }

    /** The class's study of each resource of the type: who took part, who finished it. */
    private static List<JsonObject> mixtures(JsonObject p, List<JsonObject> ms, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject res : resources(p)) {
            if (type(res) == type) {
                JsonObject item = new JsonObject();
                item.add("ResId", res.get("Id"));
                item.add("Name", res.get("Name"));
                item.addProperty("Count", count(ms, m -> done(p, id(m), res) > 0));
                item.addProperty("FinishCount", count(ms, m -> done(p, id(m), res) >= total(res)));
                item.addProperty("FinishPercent", ms.isEmpty() ? 0 : Math.round(100f * item.get("FinishCount").getAsInt() / ms.size()));
                list.add(item);
            }
        }
        return list;
    }

    /** The score of an exam in percent of the paper's subjects answered right. */
    private static float score(JsonObject paper, JsonObject exam) {
        JsonArray subjects = paper.getAsJsonArray("Subjects");
        int right = 0;
        for (int i = 0; i < subjects.size(); i++) {
            right += subjects.get(i).getAsJsonObject().get("Answer").equals(exam.getAsJsonArray("Answers").get(i)) ? 1 : 0;
        }
        return Math.round(1000f * right / subjects.size()) / 10f;
    }

    /** The class members' exams of the paper. */
    private static List<JsonObject> exams(JsonObject p, List<JsonObject> ms, JsonObject paper) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("Exams")) {
            JsonObject exam = e.getAsJsonObject();
            if (exam.get("PaperId").equals(paper.get("Id")) && count(ms, m -> m.get("UserId").equals(exam.get("UserId"))) > 0) {
                list.add(exam);
            }
        }
        return list;
    }

    private static List<JsonObject> papers(JsonObject p, List<JsonObject> ms) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("Papers")) {
            JsonObject paper = e.getAsJsonObject();
            List<JsonObject> exams = exams(p, ms, paper);
            int passed = count(exams, x -> score(paper, x) >= paper.get("PassScore").getAsFloat());
            JsonObject item = new JsonObject();
            item.add("ResId", paper.get("Id"));
            item.add("Name", paper.get("Name"));
            item.addProperty("Count", exams.size());
            item.addProperty("PassCount", passed);
            item.addProperty("PassPercent", exams.isEmpty() ? 0 : Math.round(100f * passed / exams.size()));
            list.add(item);
        }
        return list;
    }

    /** The class's scores of the paper, best first. */
    private static List<JsonObject> scores(JsonObject p, List<JsonObject> ms, JsonObject paper) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject exam : exams(p, ms, paper)) {
            JsonObject item = user(member(p, exam.get("UserId").getAsString()));
            item.add("ExamId", exam.get("Id"));
            item.addProperty("Score", score(paper, exam));
            item.addProperty("IsPass", score(paper, exam) >= paper.get("PassScore").getAsFloat());
            list.add(item);
        }
        list.sort((a, b) -> Float.compare(b.get("Score").getAsFloat(), a.get("Score").getAsFloat()));
        return list;
    }

    /**
     * The paper's statistics for the class: pass rate, highest, lowest and mean score, difficulty
     * (mean score over full marks), discrimination (mean of the better half less that of the other
     * half, over full marks), reliability (KR-20 over the subjects), validity (correlation of the
     * score with the study progress), the score bands, and per subject its accuracy, difficulty,
     * discrimination and the wrong answer given most.
     */
    private static JsonObject paperDetail(JsonObject p, List<JsonObject> ms, JsonObject paper) {
        List<JsonObject> exams = exams(p, ms, paper);
        exams.sort((a, b) -> Float.compare(score(paper, b), score(paper, a)));
        JsonArray subjects = paper.getAsJsonArray("Subjects");
        int n = exams.size();
        int half = Math.max(1, n / 2);
        float sum = 0;
        float max = 0;
        float min = n == 0 ? 0 : 100;
        float upper = 0;
        float lower = 0;
        JsonObject bands = new JsonObject();
        String[] names = {"LT30", "LT30", "LT30", "GE30", "GE40", "GE50", "GE60", "GE70", "GE80", "GE90", "GE90"};
        for (String name : names) {
            bands.addProperty(name, 0);
        }
        for (int i = 0; i < n; i++) {
            float score = score(paper, exams.get(i));
            sum += score;
            max = Math.max(max, score);
            min = Math.min(min, score);
            upper += i < half ? score / half : 0;
            lower += i >= n - half ? score / half : 0;
            String band = names[(int) score / 10];
            bands.addProperty(band, bands.get(band).getAsInt() + 1);
        }
        float mean = n == 0 ? 0 : sum / n;
        float variance = 0;
        float progressMean = 0;
        for (JsonObject exam : exams) {
            variance += (score(paper, exam) - mean) * (score(paper, exam) - mean) / Math.max(1, n);
            progressMean += percent(p, exam.get("UserId").getAsString()) / n;
        }
        float covariance = 0;
        float progressVariance = 0;
        for (JsonObject exam : exams) {
            float progress = percent(p, exam.get("UserId").getAsString()) - progressMean;
            covariance += (score(paper, exam) - mean) * progress;
            progressVariance += progress * progress;
        }
        JsonArray subjectList = new JsonArray();
        float pq = 0;
        for (int s = 0; s < subjects.size(); s++) {
            JsonObject subject = subjects.get(s).getAsJsonObject();
            int right = 0;
            int upperRight = 0;
            int lowerRight = 0;
            Map<String, Integer> wrong = new LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                JsonElement answer = exams.get(i).getAsJsonArray("Answers").get(s);
                boolean isRight = subject.get("Answer").equals(answer);
                right += isRight ? 1 : 0;
                upperRight += isRight && i < half ? 1 : 0;
                lowerRight += isRight && i >= n - half ? 1 : 0;
                if (!isRight) {
                    wrong.merge(answer.getAsString(), 1, Integer::sum);
                }
            }
            float accuracy = n == 0 ? 0 : (float) right / n;
            pq += accuracy * (1 - accuracy);
            String prone = "无";
            for (Map.Entry<String, Integer> w : wrong.entrySet()) {
                prone = prone.equals("无") || w.getValue() > wrong.get(prone) ? w.getKey() : prone;
            }
            JsonObject item = new JsonObject();
            item.addProperty("Name", subject.get("SortNo").getAsInt() + ". " + subject.get("Title").getAsString());
            item.addProperty("Accuracy", Math.round(accuracy * 100));
            item.addProperty("Difficulty", Math.round(accuracy * 100) / 100f);
            item.addProperty("Discrimination", Math.round(100f * (upperRight - lowerRight) / half) / 100f);
            item.addProperty("ProneError", prone);
            subjectList.add(item);
        }
        // the scores are in percent of the subjects answered right: the variance in subjects is variance * k^2 / 100^2
        int k = subjects.size();
        float totalVariance = variance * k * k / 10000f;
        JsonObject base = new JsonObject();
        base.addProperty("TotalCount", ms.size());
        base.addProperty("TestCount", n);
        base.addProperty("PassCount", count(exams, x -> score(paper, x) >= paper.get("PassScore").getAsFloat()));
        base.addProperty("PassRate", n == 0 ? 0 : Math.round(100f * base.get("PassCount").getAsInt() / n));
        base.addProperty("MaxScore", max);
        base.addProperty("MinScore", min);
        base.addProperty("AvgScore", Math.round(mean * 10) / 10f);
        base.addProperty("Difficulty", Math.round(mean) / 100f);
        base.addProperty("Discrimination", Math.round(upper - lower) / 100f);
        base.addProperty("Reliability", k < 2 || totalVariance == 0 ? 0 : Math.round(100f * k / (k - 1) * (1 - pq / totalVariance)) / 100f);
        base.addProperty("Validity", variance == 0 || progressVariance == 0 ? 0
                : Math.round(100 * covariance / Math.sqrt(variance * n * progressVariance)) / 100f);
        JsonObject detail = new JsonObject();
        detail.add("BaseData", base);
        detail.add("ScoreSection", bands);
        detail.add("ScoreList", toArray(scores(p, ms, paper)));
        detail.add("Subjects", subjectList);
        return detail;
    }

    /** A pack comment as the app reads it: its author, and its likes as the caller sees them. */
    private static JsonObject seen(StudyServer.Request r, JsonObject remark) {
        JsonObject o = remark.deepCopy();
        JsonObject user = new JsonObject();
        user.add("UserId", o.remove("UserId"));
        user.add("UserName", o.remove("UserName"));
        o.add("RemarkUserInfo", user);
        JsonArray likes = o.has("Likes") ? o.remove("Likes").getAsJsonArray() : new JsonArray();
        o.addProperty("LikeCount", likes.size());
        o.addProperty("IsLike", likes.contains(r.user.get("UserId")));
        return o;
    }

    static String uid(StudyServer.Request r) {
        return r.user.get("UserId").getAsString();
    }

    static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    static String format(float value) {
        return new java.text.DecimalFormat("#.##").format(value);
    }

    static JsonObject member(JsonObject p, String userId) {
        for (JsonElement e : p.getAsJsonArray("Members")) {
            if (e.getAsJsonObject().get("UserId").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** -1 not signed up, 0 waiting for review, 1 enrolled */
    static int status(JsonObject p, String userId) {
        JsonObject m = member(p, userId);
        return m == null ? -1 : m.get("Status").getAsInt();
    }

    private static boolean team(JsonObject p, String userId, boolean observer) {
        for (JsonElement t : p.getAsJsonArray("Team")) {
            JsonObject o = t.getAsJsonObject();
            if (o.get("UserId").getAsString().equals(userId) && (o.get("MemberType").getAsInt() == 2) == observer) {
                return true;
            }
        }
        return false;
    }

    static boolean teaches(JsonObject p, String userId) {
        return p.get("Master").getAsString().equals(userId) || team(p, userId, false);
    }

    static boolean observes(JsonObject p, String userId) {
        return team(p, userId, true);
    }

    /** Only the pack's teachers (and observers, who may look) see its members and analytics. */
    static JsonObject teacher(JsonObject p, StudyServer.Request r) {
        if (!teaches(p, uid(r)) && !observes(p, uid(r))) {
            throw new StudyServer.Failure(1, "你不是该课程包的老师");
        }
        return p;
    }

    static List<JsonObject> pending(JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("Members")) {
            if (e.getAsJsonObject().get("Status").getAsInt() == 0) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The enrolled members that pass the filter (all of them for null). */
    static List<JsonObject> members(JsonObject p, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("Members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("Status").getAsInt() == 1 && (filter == null || filter.test(m))) {
                list.add(m);
            }
        }
        return list;
    }

    /** The classes of the enrolled members: class name to member count, in order of first member. */
    static Map<String, Integer> classes(JsonObject p) {
        Map<String, Integer> classes = new LinkedHashMap<>();
        for (JsonObject m : members(p, null)) {
            classes.merge(m.get("ClassName").getAsString(), 1, Integer::sum);
        }
        return classes;
    }

    static List<String> myClasses(JsonObject p, String userId) {
        List<String> list = new ArrayList<>();
        JsonObject classes = p.getAsJsonObject("Classes");
        if (classes.has(userId)) {
            classes.getAsJsonArray(userId).forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }

    static JsonObject resource(JsonObject p, String id) {
        JsonObject res = byId(p.getAsJsonArray("Items"), id);
        return res != null ? res : byId(home, id);
    }

    static boolean discussion(JsonObject p, String id) {
        JsonObject res = byId(p.getAsJsonArray("Items"), id);
        return res != null && res.get("ResType").getAsInt() == 12;
    }

    /** The pack's videos, documents and exercise sets, in directory order. */
    static List<JsonObject> resources(JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement d : p.getAsJsonArray("Dirs")) {
            for (JsonElement id : d.getAsJsonObject().getAsJsonArray("Res")) {
                JsonObject res = resource(p, id.getAsString());
                if (type(res) > 0) {
                    list.add(res);
                }
            }
        }
        return list;
    }

    /** 1 video, 2 document, 3 exercise set, 0 anything else */
    static int type(JsonObject res) {
        int type = res.get("ResType").getAsInt();
        return type >= 1 && type <= 3 ? type : 0;
    }

    /** Minutes of a video, pages of a document, questions of an exercise set. */
    static int total(JsonObject res) {
        String[] fields = {null, "TimeLen", "PageCount", "ExerCount"};
        return res.get(fields[type(res)]).getAsInt();
    }

    /** What the user did of the resource, by the records (up to its total); field "Right" counts right answers. */
    static int done(JsonObject p, String userId, JsonObject res, String field) {
        int sum = 0;
        for (JsonElement e : p.getAsJsonArray("Records")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("UserId").getAsString().equals(userId) && o.get("ResId").equals(res.get("Id")) && o.has(field)) {
                sum += o.get(field).getAsInt();
            }
        }
        return Math.min(sum, total(res));
    }

    static int done(JsonObject p, String userId, JsonObject res) {
        return done(p, userId, res, "Count");
    }

    /** The share (0-1) of the resource the user has done. */
    static float share(JsonObject p, String userId, JsonObject res) {
        return total(res) == 0 ? 0 : (float) done(p, userId, res) / total(res);
    }

    /** Study hours earned (a resource's hours in proportion to what was done), or the pack's hours for null. */
    static float hours(JsonObject p, String userId) {
        float sum = 0;
        for (JsonObject res : resources(p)) {
            JsonElement hour = p.getAsJsonObject("Hours").get(res.get("Id").getAsString());
            sum += hour == null ? 0 : hour.getAsFloat() * (userId == null ? 1 : share(p, userId, res));
        }
        return Math.round(sum * 100) / 100f;
    }

    /** The user's progress through the pack's resources, in percent. */
    static float percent(JsonObject p, String userId) {
        List<JsonObject> list = resources(p);
        float sum = 0;
        for (JsonObject res : list) {
            sum += share(p, userId, res);
        }
        return list.isEmpty() ? 0 : Math.round(sum * 10000 / list.size()) / 100f;
    }

    /** The Monday of the day's week. */
    static LocalDate week(String date) {
        return LocalDate.parse(date.substring(0, 10)).with(DayOfWeek.MONDAY);
    }
}
