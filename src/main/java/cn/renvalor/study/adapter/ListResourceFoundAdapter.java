/*
 * Lists found resources with two row kinds. Ads become a full-width banner image built in code.
 * Every other row is a card showing the type, the rating, share and status markers and a count.
 * getItemViewType sorts each item into one of the two kinds, and newItemViewer creates the
 * matching viewer.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.model.service3.resource.item.ItemResourceFound;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;
import com.flyco.roundview.RoundTextView;

import java.util.List;

public class ListResourceFoundAdapter extends ListItemAdapter<ItemResourceFound> {

    public ListResourceFoundAdapter(List<ItemResourceFound> items) {
        super(items);
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a normal resource card and type 1 is an ad banner.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ItemResourceFound item = get(position);
        // Either the ad relation type or the IsAd flag on its own is enough to make the row an ad.
        if (item.is(ResourceType.RelTypeEnum.ad)|| item.IsAd) {
            return 1;
        }
        return 0;
    }

    @Override
    public ItemViewer<ItemResourceFound> newItemViewer(int position) {
        // The argument is tested against 1, the ad value from getItemViewType, so 1 yields the
        // banner and any other value yields the resource card.
        if (position == 1) {
            return new AdvertItem();
        }
        return new ResourceFoundItem();
    }


    static class ResourceFoundItem extends ListItemViewer<ItemResourceFound> {
        @BindView
        private RoundTextView mTvType;

        ResourceFoundItem() {
            super(R.layout.item_resource_find);
        }

        @Override
        public void onBinding(ItemResourceFound item, int index) {
            int colorId = item.is(ResourceType.ResTypeEnum.pack) ? com.valnora.R.color.colorRed : com.valnora.R.color.colorOrange;
            // The preview is 80dp wide at a 16:9 ratio; for example, a 240px width gives 135px
            // high. image_default is shown until the image loads.
            int defaultWidth = AfDensity.dp2px(80f);
            $(R.id.item_find_avatar).visible(item.is(ResourceType.ResTypeEnum.document));
            $(R.id.item_find_title).text(item.Name);
            $(R.id.item_find_preview).image(item.HeadUrl, R.mipmap.image_default, defaultWidth, defaultWidth * 9 / 16)
                    .visible(!item.is(ResourceType.ResTypeEnum.document));
            $(R.id.item_find_type).text(item.ResTypeName).textColorId(colorId);
            // AvgScore is halved for the rating bar, so a score of 8 shows as 4.
            $(R.id.item_find_score).rating(item.AvgScore / 2f);

            // The share badge appears only for shareable items that have not been bought.
            $(R.id.item_find_share).visible(item.IsShare && !item.IsBuyed);
            // The bought and price views are always hidden on this list.
            $(R.id.item_find_bought,R.id.item_find_price).gone();

            // NormalCode 0 or below shows neither marker, 3 shows only the end marker, and any
            // other positive value shows only the error marker.
            $(R.id.item_find_error).visible(item.NormalCode > 0 && item.NormalCode != 3);
            $(R.id.item_find_end).visible(item.NormalCode == 3);

            $(R.id.item_find_count).text(item.getCount());

            mTvType.getDelegate().setStrokeColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    static class AdvertItem extends ListItemViewer<ItemResourceFound> {
        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            // No layout is inflated here: the image fills the parent's width (-1) at a fixed 100dp
            // height and is centre-cropped.
            return $.query(new ImageView(context)).scaleType(ImageView.ScaleType.CENTER_CROP)
                    .layoutParams(new ViewGroup.LayoutParams(-1, AfDensity.dp2px(100))).view();
        }

        @Override
        public void onBinding(ItemResourceFound item, int index) {
            // With no id, the query targets the row's own view, which is the ImageView created in
            // onCreateView.
            $().image(item.HeadUrl);
        }
    }

}
