package cn.renvalor.study.model.service.user;

/**
 * The answer to a registration: the new user's id and a message for the user.
 */
public class UserRegistered {
    public String UserId;
    public String Msg;

    public String getMsg() {
        return Msg;
    }
}
