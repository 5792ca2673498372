/*
 * Lists a manager's scan sign-in rounds for one group, page by page from the server, and lets them
 * add or delete rounds. A toolbar item opens a dialog form whose binders write straight into a
 * kept GroupPostScan, which is checked before it is sent. Tapping a round offers its sign-in and
 * sign-out QR codes, drawn locally with ZXing, and a delete that asks for confirmation first. The
 * form view and its GroupPostScan live across dialogs until an add succeeds.
 */
package cn.renvalor.study.fragment.group;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupPostScan;
import cn.renvalor.study.model.service3.group.GroupScanSign;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.feature.AfJsoner;
import com.andframe.impl.viewer.ViewerWrapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A manager's scan sign-in rounds of a group (EXTRA_DATA). A round shows its sign-in and sign-out
 * QR codes ("SIGN-ENTER{#}id", "SIGN-EXIT{#}id", which App.doQuickMark opens for the members) or
 * is deleted; "添加" opens the form of a new round (GroupPostScan).
 */
@BindLayout(R.layout.fragment_group_attendance_flexible)
@StatusBarPaddingType(Toolbar.class)
public class GroupScanListFragment extends ApItemsFragment<GroupScanSign> {

    /**
     * The group's Id keys the list request and becomes GroupId of every new round.
     */
    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    @BindView
    private Toolbar mToolbar;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle("扫码签到");
        // Added in code and always shown as an action. The click is consumed by returning true.
        mToolbar.getMenu().add("添加").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener(item -> {
            showAddForm();
            return true;
        });
    }

    /** The form and the round it fills are kept, so a round refused by a check is mended, not typed again. */
    private View mForm;
    private GroupPostScan mPost;

    /**
     * Only the first call builds the form and wires its binders. Later calls reuse that view,
     * first detaching it from the previous dialog, since an Android view can have only one parent.
     */
    private void showAddForm() {
        if (mForm == null) {
            mPost = new GroupPostScan();
            mForm = LayoutInflater.from(getContext()).inflate(R.layout.fragment_group_scan_list_add, null);
            // Turns the picked dates into the minute-precision text sent as StartTime and EndTime.
            // It uses the same pattern the pickers display.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            ApCommonBarBinder binder = new ApCommonBarBinder(new ViewerWrapper(mForm)).setSmart(true);
            binder.input(R.id.scan_add_name).bind((b, value) -> mPost.Name = value);
            ApCommonBarBinder.DateTimeBinder start = binder.datetime(R.id.scan_add_start).format("yyyy-MM-dd HH:mm")
                    .bind((b, value) -> mPost.StartTime = format.format(value));
            ApCommonBarBinder.DateTimeBinder close = binder.datetime(R.id.scan_add_close).format("yyyy-MM-dd HH:mm")
                    .bind((b, value) -> mPost.EndTime = format.format(value));
            // The start and close pickers check each other, so neither can be moved past the
            // other.
            start.verifyBefore(close);
            close.verifyAfter(start);
            // The names array runs parallel to these values. Picking index 2 shows "15分钟" and sets
            // LoseTime to 15.
            int[] minutes = {5, 10, 15, 30, 60};
            String[] names = new String[minutes.length];
            for (int i = 0; i < minutes.length; i++) {
                names[i] = minutes[i] + "分钟";
            }
            // The preselected label is built from mPost's current LoseTime, in the same "<n>分钟"
            // form as the options.
            binder.select(R.id.scan_add_lose, names).value(mPost.LoseTime + "分钟").bind((b, name, i) -> mPost.LoseTime = minutes[i]);
            binder.check(R.id.scan_add_in).bind((b, value) -> mPost.IsNeedSignIn = value);
            binder.check(R.id.scan_add_out).bind((b, value) -> mPost.IsNeedSignOut = value);
            // Set once when the form is built. Because the form is reused, this value stays in
            // place across dialogs.
            mPost.GroupId = mGroup.Id;
        } else if (mForm.getParent() instanceof ViewGroup) {
            ((ViewGroup) mForm.getParent()).removeView(mForm);
        }
        $.dialog(this).builder().title("添加签到").view(mForm).button("取消").button("提交", (dialog, which) -> {
            // Only a round that passes check is sent. The form and mPost are left as they are, so
            // a refused round can be corrected the next time the dialog opens.
            if (mPost.check(this)) {
                // The round is sent as a field map in the background. The response body must be
                // present and must pass verify before success runs.
                $.task().builder(this).wait(this, "提交")
                        .working(() -> $.requireBody($.service3.postGroupScanSign(AfJsoner.toMap(mPost)).execute()).verify())
                        .success(() -> {
                            toast("添加成功");
                            // Dropping the form makes the next add build a fresh view and a new
                            // GroupPostScan, rather than showing the last round's values.
                            mForm = null;
                            // Reloads the list so the new round and its counts come from the
                            // server.
                            onRefresh();
                        })
                        .post();
            }
        }).show();
    }

    @Override
    public List<GroupScanSign> onTaskLoadList(Paging paging) throws Exception {
        // Converts the framework paging into the server's page parameters and parses the body into
        // the page's rounds.
        return $.requireBody($.service3.listGroupScanSign(mGroup.Id, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemViewer<GroupScanSign> newItemViewer(int viewType) {
        return new ListItemViewer<GroupScanSign>(R.layout.fragment_group_attendance_flexible_item) {
            @Override
            public void onBinding(GroupScanSign info, int position) {
                $(R.id.flexible_item_name).text(info.Name);
                $(R.id.flexible_item_date).text("时段：%s", info.StartEndTimeName);
                $(R.id.flexible_item_assistant).text("共 %d 人，签到 %d 人，签退 %d 人", info.Count, info.SignCount, info.OutCount);
            }
        };
    }

    @Override
    public void onItemClick(GroupScanSign info, int position) {
        // The QR entries appear only for the directions the round needs. "删除" is always added
        // last, so the click handler can find it by position.
        List<String> items = new ArrayList<>();
        if (info.IsNeedSignIn) {
            items.add("签到二维码");
        }
        if (info.IsNeedSignOut) {
            items.add("签退二维码");
        }
        items.add("删除");
        String[] array = items.toArray(new String[0]);
        $.dialog(this).builder().title(info.Name).items(array, (dialog, which) -> {
            // Delete is always the last entry, whatever precedes it. With only sign-out enabled
            // the array is ["签退二维码","删除"], so which 1 deletes.
            if (which == array.length - 1) {
                delete(info);
            } else {
                // The direction is read from the label's prefix. For a round with Id 42, the
                // sign-in entry encodes "SIGN-ENTER{#}42".
                boolean signIn = array[which].startsWith("签到");
                showQrCode(info.Name + (signIn ? "（签到）" : "（签退）"), (signIn ? "SIGN-ENTER" : "SIGN-EXIT") + "{#}" + info.Id);
            }
        }).show();
    }

    private void showQrCode(String title, String content) {
        // The code is 240 dp converted to pixels, so a density of 3 gives a 720-pixel square.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The pixel array is row-major, so module (x, y) goes to index y*size+x. Set
                    // modules are drawn black and the rest white.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
            $.dialog(this).builder().title(title).view(image).button("关闭").show();
        } catch (WriterException e) {
            // An encoding failure produces a toast instead of a dialog.
            toast("二维码生成失败", e);
        }
    }

    private void delete(GroupScanSign info) {
        // Nothing is deleted until the user confirms. On success the round is removed from the
        // adapter in place, without reloading the list.
        $.dialog(this).builder().title("删除提示").message("确定要删除“" + info.Name + "”吗？").button("取消")
                .button("删除", (dialog, which) -> $.task().builder()
                        .wait(this, "删除")
                        .working(() -> $.requireBody($.service3.deleteSignQrcode(info.Id).execute()).verify())
                        .success(() -> mAdapter.remove(info))
                        .post())
                .show();
    }
}
