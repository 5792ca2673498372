/*
 * Immutable event reporting which ClassExisting a ClassSelectFragment picked, keeping that
 * fragment so handlers can tell which selector sent it.
 */
package cn.renvalor.study.event.classes;

import cn.renvalor.study.fragment.classes.ClassSelectFragment;
import cn.renvalor.study.model.service4.classes.ClassExisting;

public class ClassSelectedEvent {

    public final ClassExisting model;

    public final ClassSelectFragment fragment;

    public ClassSelectedEvent(ClassSelectFragment fragment, ClassExisting model) {
        this.model = model;
        this.fragment = fragment;
    }
}
