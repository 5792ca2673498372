package cn.renvalor.study.event;

/**
 * The news tab was shown, so its badge is cleared.
 */
public class NewsMsgClearEvent {
}
