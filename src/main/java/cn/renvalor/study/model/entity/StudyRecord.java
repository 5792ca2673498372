package cn.renvalor.study.model.entity;

import java.util.Locale;

/**
 * Study progress kept offline until the server takes it: a video range (start and length in
 * seconds) or a document page read for time seconds.
 */
public class StudyRecord {
    public String resourceId;
    public String packId;
    public long start;
    public long length;
    public int page;
    public int time;
    /**
     * Failed attempts so far.
     */
    public int count;
    public String error;

    public StudyRecord(String resourceId, String packId) {
        this.resourceId = resourceId;
        this.packId = packId;
    }

    @Override
    public String toString() {
        return String.format(Locale.CHINA, "StudyRecord{resourceId=%s, packId=%s, start=%d, length=%d, page=%d, time=%d, count=%d, error=%s}",
                resourceId, packId, start, length, page, time, count, error);
    }
}
