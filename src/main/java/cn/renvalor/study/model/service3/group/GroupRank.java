/*
 * A ranking with its title, memo and head image URLs.
 */
package cn.renvalor.study.model.service3.group;

import java.util.List;

public class GroupRank {
    public String Id;
    public String Title;
    public String Memo;
    public List<String> HeadUrls;
}
