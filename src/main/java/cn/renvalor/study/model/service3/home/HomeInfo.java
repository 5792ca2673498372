package cn.renvalor.study.model.service3.home;

import cn.renvalor.study.model.service3.resource.item.ItemResourceFound;

import java.util.List;

/**
 * 首页信息
 */
public class HomeInfo {
    /**TOP推荐
     */
    public List<HomeTop> Tops;
    /**微课信息
     */
    public List<ItemResourceFound> StudyRes;
    /**我的信息
     */
    public HomeCount MyCounts;
    /**待审班级数
     */
    public int UnAuditClassCount;
}
