/*
 * Data for one voice clip: its URL, id, integer duration and a read flag.
 */
package cn.renvalor.study.model.service3.common;

public class Voice {
    public String Url;
    public String Id;
    public int TimeLen;
    public boolean IsReaded;
}
