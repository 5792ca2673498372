package cn.renvalor.study.event.user;

/**
 * A new phone number was bound.
 */
public class UserBindPhoneEvent {
    public final String phone;

    public UserBindPhoneEvent(String phone) {
        this.phone = phone;
    }
}
