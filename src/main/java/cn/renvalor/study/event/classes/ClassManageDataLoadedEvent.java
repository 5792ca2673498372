/*
 * Immutable event delivering a loaded ClassManageData object to the class management handlers.
 */
package cn.renvalor.study.event.classes;

import cn.renvalor.study.model.service4.classes.ClassManageData;

public class ClassManageDataLoadedEvent {

    public final ClassManageData model;

    public ClassManageDataLoadedEvent(ClassManageData model) {
        this.model = model;
    }
}
