package cn.renvalor.study.model.service3.group;

import java.util.List;

/**
 * Roll call of a class: the lessons to pick from and the members with their status.
 */
public class GroupRoomNaming {
    public List<Data> ListData;
    public List<Member> MemberList;

    public static class Data {
        public String Id;
        public String Name;
        public boolean IsSelected;
    }

    public static class Member {
        public String UserId;
        public String Name;
        public String Sex;
        public String HeadUrl;
        /**
         * 1-based clock status (正常, 迟到, 早退, 缺卡, 请假); null when not clocked.
         */
        public Integer ClockStatus;
        public String ClockStatusName;
        public String NamingStatusName;
        public boolean IsNamingEnable;
        /**
         * The leave application, when there is one.
         */
        public String ApplyId;
    }
}
