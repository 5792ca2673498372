package cn.renvalor.study.event.examine;

import cn.renvalor.study.model.service2.examine.Examine;

/**
 * Jump to a subject of the exam from its answer sheet.
 */
public class ExamineSheetEvent {
    public final Examine examine;
    /**
     * Zero-based subject index.
     */
    public final int index;

    public ExamineSheetEvent(Examine examine, int index) {
        this.examine = examine;
        this.index = index;
    }
}
