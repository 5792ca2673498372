/*
 * Home-page recommendation entry that supplies its id and title to ResourceType and decides
 * whether opening it needs a preview. When it carries an ad id, it reports the ad view before
 * opening.
 */
package cn.renvalor.study.model.service3.home;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.model.service.base.ResourceType;

import com.andframe.api.pager.Pager;

/**
 * 顶部推荐视图
 */
public class HomeTop extends ResourceType {
    public String Id;
    public String Title;
    public String HeadUrl;
    public boolean IsFree;
    public boolean IsAdded;

    public String AdId;

    @Override
    public String getId() {
        return Id;
    }

    @Override
    public String getName() {
        return Title;
    }

    @Override
    protected boolean needPreview() {
        // A group resource needs a preview until it has been added; any other resource needs one
        // until it is free.
        if (is(RelTypeEnum.group)) {
            return !IsAdded;
        }
        return !IsFree;
    }


    @Override
    public void startPager(Pager manager, boolean... preview) {
        // The ad count is posted only when AdId is non-empty, and the pager opens either way.
        if (!TextUtils.isEmpty(AdId)) {
            $.task().builder(this).working(() -> $.service3.updateAdCount(AdId)).post();
        }
        super.startPager(manager, preview);
    }
}
