package cn.renvalor.study.model.service3.resource;

/**
 * A chapter of a video (positions in seconds) or a document (1-based pages).
 */
public class Directory {
    public String Name;
    public String TimeLen;
    public boolean IsStudied;
    public int StartPos;
    public int EndPos;
}
