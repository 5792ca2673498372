/*
 * Holds four public badge counts (crown, moon, star and sun) and has no behaviour of its own.
 */
package cn.renvalor.study.model.service.user;

/**
 * 用户成长体系之徽章信息
 */
public class GradeIcon {
    public int CrownCount;
    public int MoonCount;
    public int StarCount;
    public int SunCount;
}
