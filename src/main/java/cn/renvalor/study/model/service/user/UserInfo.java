/*
 * Holds a user's profile fields, task and test counters and badge counts as public data; only the
 * coin balance has formatting logic.
 */
package cn.renvalor.study.model.service.user;

import java.text.DecimalFormat;

/**
 * 用户信息
 */
public class UserInfo {
    public String UserId;
    public String LoginName;
    public String Name;
    public String Sex;
    public String MobileCode;
    public String HeadUrl;
    public String CounCode;
    public String ClassName;
    public float Coin;
    public boolean IsDaySign;// 是否允许签到
    public String RegionName;// 地区名称
    public String ProvCode;// 地区Code
    public String CityCode;
    public String GroupId;
    public String GradeName;
    public int Score;
    public int NoFinishedTaskCount;
    public int AuditCount;
    public int TestCount;
    public int PayResCount;
    public GradeIcon GradeIconCount;

    /**
     * Uses the same two-decimal pattern as the login model, so 7.25f gives 7.25 and 10f gives 10;
     * the decimal separator follows the default locale.
     */
    public String getCoin() {
        return new DecimalFormat("#.##").format(Coin);
    }
}
