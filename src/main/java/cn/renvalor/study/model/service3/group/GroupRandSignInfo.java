package cn.renvalor.study.model.service3.group;

/**
 * The answer to a scan sign-in.
 */
public class GroupRandSignInfo {
    public String SignName;
    public String ClockTime;
    public String ClockStatusName;
}
