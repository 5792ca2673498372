/*
 * Directory entry inside a pack. It reports that it needs a preview, yet opens its pager with
 * preview forced off, and it does nothing when it has no Id.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.model.service3.resource.item.ItemResourceCourse;

import com.andframe.api.pager.Pager;

/***
 * 专辑下的目录
 */
public class DirectoryPack extends ItemResourceCourse {
    public String FromName;
    public int DirGrade;

    @Override
    public void startPager(Pager manager, boolean... preview) {
        // An entry without an Id cannot be opened, so the call is dropped silently.
        if (Id == null) {
            return;
        }
        // The caller's preview flags are ignored and false is always passed.
        super.startPager(manager, false);
    }

    @Override
    protected boolean needPreview() {
        return true;
    }
}
