/*
 * Immutable event carrying the ClassExisting record of a class that was modified.
 */
package cn.renvalor.study.event.classes;

import cn.renvalor.study.model.service4.classes.ClassExisting;

public class ClassModifyEvent {

    public final ClassExisting model;

    public ClassModifyEvent(ClassExisting model) {
        this.model = model;
    }
}
