/*
 * Adds ad fields to a resource item; opening one with a non-empty AdId first posts a task that
 * calls updateAdCount for that id, then navigates as usual.
 */
package cn.renvalor.study.model.service3.resource.item;

import android.text.TextUtils;

import cn.renvalor.study.$;

import com.andframe.api.pager.Pager;

public class ItemResourceAdvert extends ItemResource {

    public boolean IsAd;

    public String  AdId;

    @Override
    public void startPager(Pager pager, boolean... startForResult) {
        if (!TextUtils.isEmpty(AdId)) {
            $.task().builder(this).working(()-> $.service3.updateAdCount(AdId) ).post();
        }
        super.startPager(pager, startForResult);
    }
}
