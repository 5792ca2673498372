package cn.renvalor.study.widget.drawable;

/**
 * A studied range of a video, as fractions (0..1) of its length; marked ranges are drawn on the
 * seek bar.
 */
public class StudySegment {
    public float start;
    public float close;
    public boolean marked;
}
