package cn.renvalor.study.model.service.user;

/**
 * A user a resource can be shared with.
 */
public class ShareUser {
    public String UserId;
    public String UserName;
    public String Memo;
}
