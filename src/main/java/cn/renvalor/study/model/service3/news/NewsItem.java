/*
 * News list item that adds free and added flags, a source and a remark count to
 * ItemResourceAdvert, and overrides the preview rule.
 */
package cn.renvalor.study.model.service3.news;

import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.model.service3.resource.item.ItemResourceAdvert;

public class NewsItem extends ItemResourceAdvert {
    public boolean IsFree = false;
    public boolean IsAdded = false;
    public String Source = null;
    public int RemarkCount = 0;

    @Override
    protected boolean needPreview() {
        // Same rule as HomeTop: a group needs a preview until IsAdded, and anything else needs one
        // until IsFree.
        if (is(ResourceType.RelTypeEnum.group)) {
            return !IsAdded;
        }
        return !IsFree;
    }
}
