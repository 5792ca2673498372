/*
 * Shows a news feed in which advert entries and ordinary articles use two different row viewers.
 * The IsAd flag on each NewsItem selects view type 1 (a full-width image built in code) or 0 (the
 * bound news layout). getViewTypeCount returns 2 so both row kinds can be recycled separately.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.news.NewsItem;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;

import java.util.List;

public class ListNewsAdapter extends ListItemAdapter<NewsItem> {
    public ListNewsAdapter(List<NewsItem> list) {
        super(list);
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0 and 1 are the only values returned, matching the count of 2 below and the check
        // in newItemViewer.
        return get(position).IsAd ? 1 : 0;
    }

    @Override
    public ItemViewer<NewsItem> newItemViewer(int viewType) {
        return viewType == 1 ? new AdvertItem() : new NewsItemItem();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Advert row with no layout resource: onCreateView builds a bare ImageView as the whole row.
     */
    public static class AdvertItem extends ListItemViewer<NewsItem> {
        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            // The width -1 is MATCH_PARENT in ViewGroup.LayoutParams, so the image spans the list,
            // with the height fixed at 100 dp and center-cropped.
            return $.query(new ImageView(context)).scaleType(ImageView.ScaleType.CENTER_CROP)
                    .layoutParams(new ViewGroup.LayoutParams(-1, AfDensity.dp2px(100))).view();
        }

        @Override
        public void onBinding(NewsItem item, int position) {
            // $() with no id targets the row's root view, here the ImageView created above.
            $().image(item.HeadUrl);
        }
    }

    @BindLayout(R.layout.item_index_news)
    public static class NewsItemItem extends ListItemViewer<NewsItem> {
        @Override
        public void onBinding(NewsItem item, int position) {
            $(R.id.lin_title).text(item.Name);
            $(R.id.lin_preview).image(item.HeadUrl);
            $(R.id.lin_assistant).text(item.Source);
            // The comment count is hidden when RemarkCount is 0 or below.
            $(R.id.lin_count).text("%d 评论", item.RemarkCount).visible(item.RemarkCount > 0);
        }
    }
}
