package cn.renvalor.study.model.service3.group;

/**
 * A member's attendance in one time slot: sign-in (TimeData1) and sign-out (TimeData2).
 */
public class GroupRandTimeInfo {
    public String Name;
    public String HeadUrl;
    public String StartEndTimeName;
    public boolean IsNeedSignIn;
    public boolean IsNeedSignOut;
    public GroupWorkTimeInfo.TimeData TimeData1;
    public GroupWorkTimeInfo.TimeData TimeData2;
}
