package cn.renvalor.study.event.user;

import cn.renvalor.study.model.service.user.LoginUser;

/**
 * The login state changed.
 */
public class UserLoginEvent {
    /**
     * Null after a logout.
     */
    public final LoginUser user;

    public UserLoginEvent(LoginUser user) {
        this.user = user;
    }
}
