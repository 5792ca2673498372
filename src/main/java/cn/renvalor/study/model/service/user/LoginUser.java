/*
 * Holds a logged-in user's data as public mutable fields, with one getter that renders the float
 * coin balance as text.
 */
package cn.renvalor.study.model.service.user;

import cn.renvalor.study.model.service2.index.NewCounts;

import java.text.DecimalFormat;

/**
 * 登录用户model
 */
public class LoginUser {
    public int StatusCode;

    public String UserId;
    public String Name;
    public int BusiOrgType;// 机构类型
    public float Coin;
    public boolean HasTeacherRole;
    public boolean HasAuditRole;
    public boolean HasManagerRole;
    public int LoginType;
    public String Password;
    public UserInfo UserInfo;
    public NewCounts DataChange;
    public String HeadUrl;// 头像
    public boolean IsOpenAd;// 是否广告

    /**
     * Formats Coin with at most two decimals and drops trailing zeros, so 12.5f gives 12.5 and
     * 3.0f gives 3.
     */
    public String getCoin() {
        return new DecimalFormat("#.##").format(Coin);
    }
}
