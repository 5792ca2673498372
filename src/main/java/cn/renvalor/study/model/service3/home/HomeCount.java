package cn.renvalor.study.model.service3.home;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Counters of the home page: totals, and the new items since the last visit.
 */
public class HomeCount {
    public int MyResCount;
    public int MyMsgCount;
    public int MyNewMsgCount;
    public int MyTestCount;
    public int MyNewTestCount;
    public int MyQuestCount;
    public int MyNewQuestCount;
    public int MyErrCount;
    public int MyGroupCount;
    public int NewGroupCount;
    public int NewRankCount;
    public int NewsMsgCount;
    public float MyResStudyHour;
    public List<GroupMsgCount> MyGroupMsgCount;

    public static class GroupMsgCount {
        public String GroupId;
        public int MsgCount;
    }

    /**
     * Study hours as badge text, e.g. "2.5h".
     */
    public String getMyResStudyHour() {
        return new DecimalFormat("0.#").format(MyResStudyHour) + "h";
    }

    /**
     * New class messages over all classes.
     */
    public int getGroupMsgCount() {
        int count = 0;
        if (MyGroupMsgCount != null) {
            for (GroupMsgCount msg : MyGroupMsgCount) {
                count += msg.MsgCount;
            }
        }
        return count;
    }
}
