/*
 * Detail of a resource pack: pricing, study progress, counts and the DirData outline, plus
 * CourseMaster and CourseTeam used to pick a displayed teacher and to judge the logged-in user's
 * role. The role checks read the login user from App on every call and compare UserId strings with
 * TextUtils.equals, so a null login yields false and an empty team simply falls through.
 */
package cn.renvalor.study.model.service3.resource.pack;

import android.text.TextUtils;

import cn.renvalor.study.app.App;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;

import com.valnora.$;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class ResourcePackInfo extends DetailResource {

    public Teacher CourseMaster;
    public List<Teacher> CourseTeam;

    public String UserName;

    public String UserIntro;

    public String UserUrl;

    public String Memo;

    public int ExamCount;

    public int DocPages;

    public int VideoLens;

    public int AuditCount;

    public boolean IsBuyed;

    public float Price;

    public String ResUrl;

    public float AvgScore;

    public int EnrollCount;

    public float StudyPercent;

    public int StudyDocPages;

    public String StudyHour;

    public String StudyStudyHour;

    public int StudyVideoLens;

    public int StudyExamCount;

    public int SignedCount;

    public boolean IsAuditting;

    public int MyClassCount;

    public List<PackTreeItem> DirData;

    public int ResCount;
    public int RemarkCount;
    public int ClassCount;
    public int PlayCount;

    public List<PackTreeItem> getDirectories() {
        return DirData == null ? Collections.emptyList() : DirData;
    }

    /**
     * Both formatters keep at most two decimals, e.g. 12.0 shows "12".
     */
    public String getPrice() {
        return new DecimalFormat("#.##").format(Price);
    }

    public String getStudyPercent() {
        return new DecimalFormat("#.##").format(StudyPercent);
    }

    /**
     * Picks CourseMaster first; else, if the pack's UserName or UserUrl is empty and the team is
     * not empty, its first member; else a new Teacher filled from the pack's UserUrl, UserName and
     * UserIntro, with UserId left null. E.g. no master, UserName "" and team [A, B] gives A; with
     * both name and URL set the pack fields win even when a team exists.
     */
    public Teacher getTeacher() {
        if (CourseMaster != null) {
            return CourseMaster;
        }
        else if (TextUtils.isEmpty(UserName) || TextUtils.isEmpty(UserUrl)) {
            if (CourseTeam != null && CourseTeam.size() > 0) {
                return CourseTeam.get(0);
            }
        }
        return new Teacher(){{
            UserUrl = ResourcePackInfo.this.UserUrl;
            UserName = ResourcePackInfo.this.UserName;
            UserIntro = ResourcePackInfo.this.UserIntro;
        }};
    }

    public List<Teacher> getTeachers() {
        if (CourseTeam == null) {
            return Collections.emptyList();
        }
        // The predicate drops observers and the member whose UserId matches CourseMaster, so the
        // master is not listed twice.
        return $.query(CourseTeam)
                .where(v -> !v.isObserver() && (CourseMaster == null || !TextUtils.equals(v.UserId, CourseMaster.UserId)))
                .toList();
    }

    public boolean isObserver() {
        LoginUser loginUser = App.app().getLoginUser();
        if (CourseTeam != null && loginUser != null) {
            for (Teacher team : CourseTeam) {
                if (TextUtils.equals(loginUser.UserId, team.UserId) && team.isObserver()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the user is a non-observer team member, is the CourseMaster, or has the teacher or
     * manager role; the checks run in that order and stop at the first match.
     */
    public boolean isTeacher() {
        LoginUser loginUser = App.app().getLoginUser();
        if (loginUser == null) {
            return false;
        }
        if (CourseTeam != null && loginUser != null) {
            for (Teacher team : CourseTeam) {
                if (TextUtils.equals(loginUser.UserId, team.UserId) && !team.isObserver()) {
                    return true;
                }
            }
        }
        if (CourseMaster != null && TextUtils.equals(loginUser.UserId, CourseMaster.UserId)) {
            return true;
        }
        return loginUser.HasTeacherRole || loginUser.HasManagerRole;
    }

    public boolean hasMyClass() {
        LoginUser loginUser = App.app().getLoginUser();
        if (loginUser == null) {
            return false;
        }
        // Unlike isTeacher, a manager role alone does not count here; the teacher role returns
        // before any master or team lookup.
        if (loginUser.HasTeacherRole) {
            return true;
        }
        else if (CourseMaster != null && TextUtils.equals(CourseMaster.UserId, loginUser.UserId)) {
            return true;
        }
        if (CourseTeam != null && loginUser != null) {
            for (Teacher team : CourseTeam) {
                if (TextUtils.equals(loginUser.UserId, team.UserId) && !team.isObserver()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class Teacher {
        public String UserId;
        public String UserName;
        public String UserTitle;
        public String UserUrl;
        public String UserIntro;
        public int MemberType;

        /**
         * An explicit IsObserver flag or a MemberType of 2 each mark an observer.
         */
        public boolean isObserver() {
            return IsObserver || MemberType == 2;
        }

        public boolean IsObserver;
    }
}
