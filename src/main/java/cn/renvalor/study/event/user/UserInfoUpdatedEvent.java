package cn.renvalor.study.event.user;

import cn.renvalor.study.model.service.user.UserInfo;

/**
 * The user's info was reloaded or changed.
 */
public class UserInfoUpdatedEvent {
    public final UserInfo userInfo;

    public UserInfoUpdatedEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
