/*
 * Binds a list of Directory entries to rows of the item_directory layout, showing name, time
 * length and a studied or not-studied marker. newItemViewer creates a DirectoryItem for every view
 * type. DirectoryDocumentItem shares that layout and binding, but clears the left drawable of the
 * length field once, when its row view is created.
 */
package cn.renvalor.study.adapter;

import android.graphics.drawable.Drawable;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.Directory;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public class ListDirectoryAdapter extends ListItemAdapter<Directory> {


    public ListDirectoryAdapter(List<Directory> data) {
        super(data);
    }

    @Override
    public ItemViewer<Directory> newItemViewer(int viewtype) {
        return new DirectoryItem();
    }

    @BindLayout(R.layout.item_directory)
    public static class DirectoryItem extends ListItemViewer<Directory> {
        @Override
        public void onBinding(Directory item, int position) {
            $(R.id.ld_title).text(item.Name);
            $(R.id.ld_length).text(item.TimeLen);
            // Studied entries read 【已学】 in orange and the rest read 【未学】 in the content colour;
            // both branches set text and colour, so a recycled row always takes the new item's
            // state.
            $(R.id.ld_status)
                    .text(item.IsStudied ? "【已学】" : "【未学】")
                    .textColorId(item.IsStudied ? com.valnora.R.color.colorOrange : com.valnora.R.color.colorTextContent);
        }
    }

    @BindLayout(R.layout.item_directory)
    public static class DirectoryDocumentItem extends DirectoryItem {
        @Override
        public void onViewCreated() {
            // The super call runs first so the parent setup is finished before the drawable is
            // cleared. Because this happens per created view rather than per bind, it holds across
            // recycling.
            super.onViewCreated();
            $(R.id.ld_length).drawableLeft((Drawable) null);
        }

        @Override
        public void onBinding(Directory item, int position) {
            super.onBinding(item, position);
        }
    }
}
