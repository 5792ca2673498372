package cn.renvalor.study.model.service3.group;

import java.util.List;

/**
 * Attendance table of a class: column Titles, one Data row per member with up to six clock
 * records, and the members to filter by.
 */
public class GroupWorkTimeInfo {
    public List<Member> MemberList;
    public List<String> Titles;
    public List<Data> Datas;

    public static class Member {
        public String UserId;
        public String Name;
    }

    public static class Data {
        public String UserId;
        public String Name;
        public TimeData TimeData1;
        public TimeData TimeData2;
        public TimeData TimeData3;
        public TimeData TimeData4;
        public TimeData TimeData5;
        public TimeData TimeData6;
    }

    /**
     * One clock record.
     */
    public static class TimeData {
        public String ClockTime;
        public String ClockAddress;
        public String ClockStatusName;
        public String NamingStatusName;
        public String LeaveApplyId;
    }
}
