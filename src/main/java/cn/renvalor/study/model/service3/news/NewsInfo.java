/*
 * A news article with its source, publish time, read info, HTML content, keywords and remarks.
 */
package cn.renvalor.study.model.service3.news;

import cn.renvalor.study.model.service3.resource.Remark;

import java.util.List;

/**
 * A news article; Content is HTML.
 */
public class NewsInfo {
    public String Id;
    public String Title;
    public String Source;
    public String PubTime;
    public String ReadInfo;
    public String Content;
    public List<String> KeyList;
    public List<Remark> RemarkList;
}
