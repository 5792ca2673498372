/*
 * Data for the news home page: top items and the news list.
 */
package cn.renvalor.study.model.service3.news;

import cn.renvalor.study.model.service3.home.HomeTop;

import java.util.List;

public class NewsHomeInfo {
    public List<HomeTop> Tops;
    public List<NewsItem> NewsList;
}
