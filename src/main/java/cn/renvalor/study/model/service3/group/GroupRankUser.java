/*
 * One row of a ranking: head image, name, memo and rank number as text.
 */
package cn.renvalor.study.model.service3.group;

public class GroupRankUser {
    public String HeadUrl;
    public String Name;
    public String Memo;
    public String RankNo;
}
