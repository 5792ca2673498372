/*
 * Immutable event carrying the ClassExisting record of a newly added class.
 */
package cn.renvalor.study.event.classes;

import cn.renvalor.study.model.service4.classes.ClassExisting;

public class ClassAddedEvent {

    public final ClassExisting model;

    public ClassAddedEvent(ClassExisting model) {
        this.model = model;
    }
}
