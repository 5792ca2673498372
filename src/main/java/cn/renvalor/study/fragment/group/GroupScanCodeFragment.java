/*
 * Shows a group's name and QR image, and lets the user save or share the framed card as a bitmap.
 * Both actions render mFrame through its drawing cache and destroy the cache afterwards.
 */
package cn.renvalor.study.fragment.group;

import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.AppShareCenter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupData;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.util.java.AfDateGuid;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

@BindLayout(R.layout.fragment_group_scan_code)
@StatusBarPaddingType(Toolbar.class)
public class GroupScanCodeFragment extends ApFragment {

    @InjectExtra(value = "EXTRA_DATA")
    private GroupData.GroupConfig mGroup;

    @BindView(R.id.scan_code_frame)
    private View mFrame;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        $(R.id.scan_code_name).text(mGroup.Name);
        $(R.id.scan_code_image).image(mGroup.QrUrl);
        $(R.id.scan_code_save).clicked(v -> save());
        $(R.id.scan_code_share).clicked(v -> share());
    }

    private void share() {
        mFrame.setDrawingCacheEnabled(true);
        mFrame.buildDrawingCache();
        Bitmap bitmap = mFrame.getDrawingCache();
        // The cache is destroyed in the share callback, not straight away, so the bitmap stays
        // valid while the share is running.
        AppShareCenter.doShareGroup(this, bitmap, mGroup, () -> {
            mFrame.destroyDrawingCache();
        });
    }

    private void save() {
        // The album save runs only after storage permission is granted.
        doStorageWithPermissionCheck(() -> {
            mFrame.setDrawingCacheEnabled(true);
            mFrame.buildDrawingCache();
            Bitmap bitmap = mFrame.getDrawingCache();
            // The file name is the part of AfDateGuid.NewID() after its first six characters, plus
            // ".jpg".
            $.saveToSystemAlbum(bitmap, AfDateGuid.NewID().substring(6) + ".jpg");
            mFrame.destroyDrawingCache();
        });
    }
}
