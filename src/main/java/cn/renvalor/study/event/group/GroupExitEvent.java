package cn.renvalor.study.event.group;

import cn.renvalor.study.model.service3.FindGroup;

/**
 * The user left a class.
 */
public class GroupExitEvent {
    public final FindGroup group;

    public GroupExitEvent(FindGroup group) {
        this.group = group;
    }
}
