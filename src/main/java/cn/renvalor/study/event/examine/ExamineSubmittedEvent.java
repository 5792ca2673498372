/*
 * Carries the exam that was just submitted, in one final field set by the constructor.
 */
package cn.renvalor.study.event.examine;

import cn.renvalor.study.model.service2.examine.Examine;

/**
 * The exam was submitted.
 */
public class ExamineSubmittedEvent {
    public final Examine examine;

    public ExamineSubmittedEvent(Examine examine) {
        this.examine = examine;
    }
}
