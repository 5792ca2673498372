/*
 * Lists resource groups and advertisement entries together, with two row types chosen by each
 * item's IsAd flag. getItemViewType maps ads to 1 and groups to 0, getViewTypeCount declares both,
 * and newItemViewer turns the type back into an AdItem or a FindGroupItem. These three must agree,
 * or rows would get the wrong viewer. Ad rows are a full-width image built in code; group rows
 * bind the item_group_find layout.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.item.ItemResourceGroup;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;
import com.szysky.customize.siv.SImageView;

import java.util.List;

public class ListGroupAdapter extends ListItemAdapter<ItemResourceGroup> {

    public ListGroupAdapter(List<ItemResourceGroup> data) {
        super(data);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an item with IsAd true yields 1, which newItemViewer maps to AdItem; false
        // yields 0 and a FindGroupItem.
        return get(position).IsAd ? 1 : 0;
    }

    @Override
    public ItemViewer<ItemResourceGroup> newItemViewer(int viewtype) {
        return viewtype == 0 ? new FindGroupItem() : new AdItem();
    }

    @Override
    public int getViewTypeCount() {
        // Two matches the number of distinct values getItemViewType can return, namely 0 and 1.
        return 2;
    }

    static class AdItem extends ListItemViewer<ItemResourceGroup> {
        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            // The ad image fills the row width at a fixed height of 100 dp converted to pixels,
            // cropped to fill.
            return $.query(new ImageView(context))
                    .scaleType(ImageView.ScaleType.CENTER_CROP)
                    .layoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AfDensity.dp2px(100)))
                    .view();
        }

        @Override
        public void onBinding(ItemResourceGroup item, int position) {
            // The ad picture comes from HeadUrl, the same field group rows use for their preview
            // image.
            $().image(item.HeadUrl);
        }
    }

    @BindLayout(R.layout.item_group_find)
    public static class FindGroupItem extends ListItemViewer<ItemResourceGroup> {

        /**
         * Bound by annotation; each binding feeds it the group's member avatar URLs as an array.
         */
        @BindView
        private SImageView imageView;

        @Override
        public void onBinding(ItemResourceGroup item, int position) {
            $(R.id.lg_title).text(item.Name);
            $(R.id.lg_preview).image(item.HeadUrl);
            $(R.id.lg_type).text(item.GroupTypeName);
            $(R.id.lg_assistant).text(item.Manager);
            $(R.id.lg_join).text("已加入").visible(item.IsAdded);
            // MemberCount fills the %d slot, so it is formatted as a decimal integer ahead of the
            // word for people.
            $(R.id.lg_status)
                    .html("<font color='#%s'>%d</font> 人", com.valnora.R.color.colorOrange, item.MemberCount);
            // When HeadUrls is null, the avatar strip is cleared for this row.
            if (item.HeadUrls != null) {
                imageView.setImageUrls(item.HeadUrls.toArray(new String[0]));
            } else {
                imageView.setImageUrls(new String[0]);
            }
        }
    }
}
