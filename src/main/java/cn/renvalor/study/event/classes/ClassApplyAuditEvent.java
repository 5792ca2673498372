/*
 * Immutable event pairing a ClassApply record with the option string chosen when auditing it.
 */
package cn.renvalor.study.event.classes;

import cn.renvalor.study.model.service4.classes.ClassApply;

public class ClassApplyAuditEvent {

    public final ClassApply model;

    public final String option;

    public ClassApplyAuditEvent(ClassApply model, String option) {
        this.model = model;
        this.option = option;
    }
}
