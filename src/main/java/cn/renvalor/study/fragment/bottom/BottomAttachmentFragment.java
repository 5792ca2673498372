/*
 * Shows the attachment list passed in under `EXTRA_DATA` as a bottom sheet, with each row labelled
 * by a name and an icon chosen from the file extension. Tapping a row either opens a document in
 * `AttachViewFragment` or starts a download behind a storage permission check, and the sheet
 * closes either way.
 */
package cn.renvalor.study.fragment.bottom;

import android.view.View;
import android.widget.AdapterView;

import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.common.AttachViewFragment;
import cn.renvalor.study.model.service3.common.Attach;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.valnora.$;
import com.valnora.fragment.ApItemsFragment;

import java.io.File;
import java.util.List;

@BindLayout(R.layout.dialog_bottom_attachment)
public class BottomAttachmentFragment extends ApItemsFragment<Attach> {

    @InjectExtra("EXTRA_DATA")
    List<Attach> mAttachments;

    @Override
    public List<Attach> onTaskLoadList(Paging paging) throws Exception {
        // The injected list is returned as-is, so loading needs no network call.
        return mAttachments;
    }

    @Override
    public ItemViewer<Attach> newItemViewer(int type) {
        return new ListItemViewer<Attach>(R.layout.dialog_bottom_attachment_item) {
            @Override
            public void onBinding(Attach item, int position) {
                // A null `Name` falls back to the last path segment of `Url`, for example
                // "report.pdf" from ".../files/report.pdf".
                String name = (item.Name == null ? (new File(item.Url)).getName() : item.Name);
                $().text(name);
                String ext = "mipmap/icon_file_mini_" + item.fileExt();
                String extPath = getContext().getPackageName() + ":" + ext;
                // `getIdentifier` looks up "mipmap/icon_file_mini_<ext>" in this package and
                // returns 0 when no such resource exists. In that case the generic
                // `icon_file_mini` is used.
                int extResId = App.app().getResources().getIdentifier(extPath, null, null);
                if (extResId > 0) {
                    $().drawableLeft(extResId);
                } else {
                    $().drawableLeft(R.mipmap.icon_file_mini);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Attach attach = mAdapter.get(position);
        if (attach.isDocument()) {
            $.pager().startFragment(AttachViewFragment.class, "EXTRA_DATA", attach);
        } else {
            doStorageWithPermissionCheck(attach::download);
        }
        // Runs right after the open or download is started, in both branches.
        finish();
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View view) {
        return null;
    }
}
