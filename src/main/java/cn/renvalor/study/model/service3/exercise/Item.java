package cn.renvalor.study.model.service3.exercise;

/**
 * An option of a choice subject; SortNo is its 0-based letter index (0 is A).
 */
public class Item {
    public int SortNo;
    public String Content;
}
