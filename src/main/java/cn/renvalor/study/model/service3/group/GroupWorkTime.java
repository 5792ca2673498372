package cn.renvalor.study.model.service3.group;

/**
 * A clock-in time slot of the user's class and how it was clocked.
 */
public class GroupWorkTime {
    public String TimeNo;
    public String TimeName;
    public String Name;
    public String ClockTime;
    public String GpsAddress;
    public String WifiName;
    public String ClockStatusName;
    public String NamingStatusName;
    public String ApplyId;
    public boolean IsClockEnable;
}
