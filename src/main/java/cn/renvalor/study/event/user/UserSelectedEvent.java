package cn.renvalor.study.event.user;

import cn.renvalor.study.model.service.user.ShareUser;

import java.util.List;

/**
 * Users picked in the user selector.
 */
public class UserSelectedEvent {
    public final List<ShareUser> users;

    public UserSelectedEvent(List<ShareUser> users) {
        this.users = users;
    }
}
