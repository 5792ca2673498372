/*
 * Shows bought resources as list rows, with one view type for each resource-type enum constant;
 * every type uses the same ResourceItem viewer on the item_resource_study layout. ResourceItem
 * fills the row from a BoughtResource: an avatar or a preview image, the source, the title and the
 * type label coloured by resource type, plus the item's MobileModel coloured by whether it matches
 * a shared value.
 */
package cn.renvalor.study.adapter;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.model.service3.mine.BoughtResource;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;
import com.flyco.roundview.RoundTextView;

import java.util.List;

public class ListResourceBoughtAdapter extends ListItemAdapter<BoughtResource> {

    public ListResourceBoughtAdapter(List<BoughtResource> items) {
        super(items);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ordinal that getItemViewType can return, so adding an enum constant
        // raises both values together.
        return ResourceType.ResTypeEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal lies in 0..count-1, so each resource type gets its own recycling pool even
        // though all of them share one viewer class.
        return get(position).getResType().ordinal();
    }

    @Override
    public ItemViewer<BoughtResource> newItemViewer(int position) {
        // Position is ignored; every view type gets the same viewer.
        return new ResourceItem();
    }

    static class ResourceItem extends ListItemViewer<BoughtResource> implements Runnable {
        @BindView
        private RoundTextView mTvType;

        ResourceItem() {
            super(R.layout.item_resource_study);
        }

        @Override
        public void run() {

        }

        @Override
        public void onBinding(BoughtResource item, int index) {
            // Packs are red and every other type is orange; the same colour id tints both the type
            // text and the mTvType stroke further down.
            int colorId = item.is(ResourceType.ResTypeEnum.pack) ? com.valnora.R.color.colorRed : com.valnora.R.color.colorOrange;
            int defaultWidth = AfDensity.dp2px(70f);
            // Documents show the avatar while every other type shows the preview image below, so
            // exactly one of the two is visible.
            $(R.id.study_item_avatar).visible(item.is(ResourceType.ResTypeEnum.document));
            $(R.id.study_item_from).text(item.FromName);
            $(R.id.study_item_title).text(item.Name);
            // The preview is 16:9 at 70dp wide; for example, a 140px width gives 140*9/16 = 78px
            // high after integer division.
            $(R.id.study_item_preview).image(item.HeadUrl, defaultWidth, defaultWidth * 9 / 16).visible(!item.is(ResourceType.ResTypeEnum.document));
            $(R.id.study_item_type).text(item.ResTypeName).textColorId(colorId);
            // Error and end markers are always hidden for bought rows.
            $(R.id.study_item_error).gone();
            $(R.id.study_item_end).gone();

            // The progress view is reused to show MobileModel: green when it equals $.model, red
            // otherwise.
            $(R.id.study_item_progress).text(item.MobileModel)
                    .textColorId($.model.equals(item.MobileModel) ? com.valnora.R.color.colorGreen : com.valnora.R.color.red);


            // The stroke needs a resolved ARGB value rather than a resource id, so it is looked up
            // through ContextCompat.
            mTvType.getDelegate().setStrokeColor(ContextCompat.getColor(getContext(), colorId));

        }
    }

}
