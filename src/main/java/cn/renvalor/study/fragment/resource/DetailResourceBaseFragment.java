/*
 * Base for resource detail pages whose status task loads a DetailResource subtype. onTaskLoaded
 * keeps the result in mResData, and the toolbar share and collect buttons act on it. Collecting
 * toggles the server state and flips IsCollect only when the request succeeds.
 */
package cn.renvalor.study.fragment.resource;

import cn.renvalor.study.$;
import cn.renvalor.study.app.AppShareCenter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;

import com.andframe.annotation.inject.InjectExtra;
import com.valnora.fragment.ApStatusFragment;

public abstract class DetailResourceBaseFragment<T extends DetailResource> extends ApStatusFragment<T> {

    /**
     * Null until the first successful load; both toolbar actions read it.
     */
    protected T mResData;

    @InjectExtra("EXTRA_DATA")
    protected String mResId;

    @InjectExtra("EXTRA_DEPUTY")
    protected String mResName;

    public T getResData() {
        return mResData;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.toolbar_share).clicked(v -> doShareResource());
        $(R.id.toolbar_collect).clicked(v -> doCollectResource());
    }

    @Override
    public void onTaskLoaded(T data) {
        mResData = data;
    }

    protected void doShareResource() {
        // Passes mResData as it is, which is null if no load has finished.
        AppShareCenter.doShareResource(this, mResData);
    }

    protected void doCollectResource() {
        // Without data there is nothing to toggle, so a reload is started and the user is told
        // loading failed.
        if (mResData == null) {
            onRefresh();
            toast("数据加载失败...");
            return;
        }
        $.task().builder(this).working(() -> {
            // Sends 0 when the resource is already collected and 1 when it is not, which asks for
            // the opposite of the current state.
            return $.requireBody($.service3.unOrCollectRes(mResData.Id, mResData.IsCollect ? 0 : 1).execute()).parser();
        }).success(() -> {
            // Only after success is the local flag flipped, the matching toast shown and the
            // button's checked state synced.
            mResData.IsCollect = !mResData.IsCollect;
            if (mResData.IsCollect) {
                toast("收藏成功");
            } else {
                toast("取消收藏成功");
            }
            $(R.id.toolbar_collect).checked(mResData.IsCollect);
        }).exception(e -> {
            // On failure IsCollect and the button are left as they were.
            toast("收藏操作失败", e);
        }).post();
    }

}
