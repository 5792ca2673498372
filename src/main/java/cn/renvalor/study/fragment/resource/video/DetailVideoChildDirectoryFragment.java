/*
 * Single-page list of a video's directory entries under a header showing the entry count. Entries
 * come from the latest VideoPlayUpdatedEvent for this resource when one has arrived, otherwise
 * from the loaded ResourceStudy or DetailResourcePreview. Both onDataLoad and onTaskLoadList apply
 * this event-first choice. Tapping an entry with a positive start position posts a
 * VideoSkipRequestEvent to move playback there.
 */
package cn.renvalor.study.fragment.resource.video;

import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListDirectoryAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.video.VideoPlayUpdatedEvent;
import cn.renvalor.study.event.video.VideoSkipRequestEvent;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;
import cn.renvalor.study.model.service3.resource.detail.DetailResourcePreview;
import cn.renvalor.study.model.service3.resource.detail.ResourceStudy;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_video_directory)
@ItemsHeader(R.id.fdvd_header_lyt)
@ItemsSinglePage
public class DetailVideoChildDirectoryFragment extends DetailChildBaseFragment<Directory> {

    @BindView(R.id.fdvd_header_lyt)
    private View mHeaderView;

    /**
     * Last play-update event for this resource; once set, its dirs replace the resource's list in
     * both loading paths.
     */
    private VideoPlayUpdatedEvent mEvent;

    @Override
    public void onDataLoad(DetailResource res) {
        super.onDataLoad(res);
        if (res instanceof ResourceStudy) {
            ResourceStudy study = (ResourceStudy) res;
            $.query(mHeaderView)
                    .query(R.id.fdvd_list_count)
                    .html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, study.getDirs().size());
            // When the adapter is null nothing is set here, and the list is filled later through
            // onTaskLoadList.
            if (mAdapter != null) {
                mAdapter.set(mEvent != null ? mEvent.dirs : study.getDirs());
            }
        } else if (res instanceof DetailResourcePreview) {
            DetailResourcePreview preview = (DetailResourcePreview) res;
            $.query(mHeaderView)
                    .query(R.id.fdvd_list_count)
                    .html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, preview.getDirs().size());
            if (mAdapter != null) {
                mAdapter.set(mEvent != null ? mEvent.dirs : preview.getDirs());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(VideoPlayUpdatedEvent event) {
        // Runs on the main thread; events for other resources are ignored, while a match is stored
        // and triggers a reload so onTaskLoadList returns its dirs.
        if (event.mResId.equals(mResId)) {
            mEvent = event;
            onRefresh();
        }
    }


    @Override
    public List<Directory> onTaskLoadList(Paging paging) throws Exception {
        if (mEvent != null) {
            return mEvent.dirs;
        }
        if (mResource instanceof ResourceStudy) {
            return ((ResourceStudy) mResource).getDirs();
        }
        if (mResource instanceof DetailResourcePreview) {
            return ((DetailResourcePreview) mResource).getDirs();
        }
        // Any other resource type yields an empty list, not null.
        return new ArrayList<>();
    }

    @Override
    public ItemViewer<Directory> newItemViewer(int viewType) {
        return new ListDirectoryAdapter.DirectoryItem();
    }


    @Override
    public void onItemClick(Directory model, int position) {
        // Entries at position 0 or below are not jumped to; this tab passes false as the skip flag
        // where the notes tab passes true.
        if (model != null && model.StartPos > 0) {
            postEvent(new VideoSkipRequestEvent(mResId, model.StartPos, false));
        }
    }

}
