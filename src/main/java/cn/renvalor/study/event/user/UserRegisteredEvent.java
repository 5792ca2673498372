package cn.renvalor.study.event.user;

/**
 * A new user registered.
 */
public class UserRegisteredEvent {
}
