package cn.renvalor.study.event;

/**
 * Study coins were recharged.
 */
public class RechargedEvent {
}
