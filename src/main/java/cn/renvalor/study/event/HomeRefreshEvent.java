package cn.renvalor.study.event;

/**
 * Asks the home tab to reload.
 */
public class HomeRefreshEvent {
}
