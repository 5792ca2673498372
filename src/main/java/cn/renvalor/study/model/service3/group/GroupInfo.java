package cn.renvalor.study.model.service3.group;

/**
 * A class's introduction; Memo is HTML.
 */
public class GroupInfo {
    public String Name;
    public String Memo;
    public boolean IsOpenApply;
}
