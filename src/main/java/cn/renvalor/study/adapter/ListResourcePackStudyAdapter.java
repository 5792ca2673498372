/*
 * Shows a pack's contents as a single-select tree. The roots are the packs followed by the
 * directory pages, and each directory expands into its resources and then its subdirectories.
 * Select mode starts in the constructor and is never closed, and only resources with a non-empty
 * Id can be selected. Directories are drawn by MixtureGroup, shaded by their Level. Everything
 * else is drawn by MixtureItem, which reflects the selection state and greys out rows that have no
 * Id.
 */
package cn.renvalor.study.adapter;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.item.ItemResource;
import cn.renvalor.study.model.service3.resource.item.ItemResourcePack;
import cn.renvalor.study.model.service3.resource.pack.PackDirItem;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.widget.select.SelectListItemViewer;
import com.andframe.widget.tree.SelectTreeItemViewer;
import com.andframe.widget.tree.TreeBuilder;
import com.andframe.widget.tree.TreeViewItemAdapter;
import com.valnora.$;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.Collections;
import java.util.List;

public class ListResourcePackStudyAdapter extends TreeViewItemAdapter<ItemResource> {

    public ListResourcePackStudyAdapter(List<ItemResourcePack> packs, List<PackDirItem> pages) {
        super(getList(packs, pages), getTreeBuilder(), false);
        setSingle(true);
        // Select mode is on from construction, and closeSelectMode below keeps it that way.
        beginSelectMode();
    }

    private static List<ItemResource> getList(List<ItemResourcePack> packs, List<PackDirItem> pages) {
        // Both lists are cast to ItemResource and joined, with all packs placed before all
        // directory pages.
        return $.query(packs).map(e -> (ItemResource) e).append($.query(pages).map(e -> e)).toList();
    }

    private static TreeBuilder<ItemResource> getTreeBuilder() {
        // Gives the children of a node. Only directories have children; any other node returns
        // null and is treated as a leaf.
        return new TreeBuilder<>(e -> {
            if (e instanceof PackDirItem) {
                PackDirItem item = (PackDirItem) e;
                // A leaf directory with no resources gets one placeholder pack that carries only a
                // label and no Id. isCanSelect therefore rejects it, and MixtureItem draws it
                // greyed out.
                if (item.IsLeaf && ((PackDirItem) e).getResources().size() == 0) {
                    return Collections.singleton(new ItemResourcePack() {
                        {
                            Name = "暂无资源";
                        }
                    });
                }
                // A directory's resources come first, followed by its subdirectories from getNext.
                return $.query(((PackDirItem) e).getResources())
                        .map(e1 -> (ItemResource) e1).append($.query(((PackDirItem) e).getNext()).map(e2 -> (ItemResource) e2));
            } else {
                return null;
            }
        });
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Directories are type 1 and are drawn by MixtureGroup; everything else is type 0 and
        // drawn by MixtureItem.
        if (get(position) instanceof PackDirItem) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected boolean isCanSelect(ItemResource bean, int position) {
        // Directories and items with an empty Id (such as the placeholder) can never be selected;
        // all other items defer to the base rule.
        if (bean instanceof PackDirItem) {
            return false;
        }
        if (TextUtils.isEmpty(bean.Id)) {
            return false;
        }
        return super.isCanSelect(bean, position);
    }

    @Override
    public boolean closeSelectMode() {
        // Returning false refuses to leave select mode, so selection stays active for the
        // adapter's whole life.
        return false;
    }

    @Override
    protected SelectTreeItemViewer<ItemResource> newTreeViewItem(int position) {
        // Matches getItemViewType: 0 creates a resource row and any other value creates a
        // directory row.
        if (position == 0) return new MixtureItem();
        else return new MixtureGroup();
    }

    @BindLayout(R.layout.fragment_detail_pack_item_resource)
    public static class MixtureItem extends SelectTreeItemViewer<ItemResource> {
        /**
         * These colours are shared by all MixtureItem instances and resolved on the first view
         * creation; mColorPrimary still being 0 marks them as not yet loaded.
         */
        private static int mColorPrimary;
        private static int mColorTextContent;
        private static int mColorTextAssistant;
        @BindView
        private RoundTextView mTextType;

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            if (mColorPrimary == 0) {
                mColorPrimary = ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary);
                mColorTextContent = ContextCompat.getColor(getContext(), com.valnora.R.color.colorTextContent);
                mColorTextAssistant = ContextCompat.getColor(getContext(), com.valnora.R.color.colorTextAssistant);
            }
        }

        @Override
        protected boolean onBinding(ItemResource bean, int index, int level, boolean expand, SelectStatus checked) {
            RoundViewDelegate delegate = mTextType.getDelegate();
            // A selected row gets a filled primary badge with white text and a primary-coloured
            // name; an unselected row gets a transparent badge with primary text and a
            // content-coloured name.
            delegate.setBackgroundColor(checked == SelectStatus.SELECTED ? mColorPrimary : Color.TRANSPARENT);
            mTextType.setTextColor(checked == SelectStatus.SELECTED ? Color.WHITE : mColorPrimary);
            $(R.id.course_item_name).text(bean.Name).textColor(checked == SelectStatus.SELECTED ? mColorPrimary : mColorTextContent);
            // This runs after the selection colours, so a row with no Id always ends up in the
            // assistant grey for text, stroke and name.
            if (TextUtils.isEmpty(bean.Id)) {
                mTextType.setTextColor(mColorTextAssistant);
                delegate.setStrokeColor(mColorTextAssistant);
                $(R.id.course_item_name).textColor(mColorTextAssistant);
            } else {
                delegate.setStrokeColor(mColorPrimary);
            }
            // Packs show their count as HTML and hide the type label when it is empty. Other items
            // have both views cleared so that a recycled row keeps no stale values.
            if (bean instanceof ItemResourcePack) {
                ItemResourcePack item = (ItemResourcePack) bean;
                $(R.id.course_item_status).html(item.getCount());
                $(R.id.course_item_type).text(item.ResTypeName).gone(TextUtils.isEmpty(item.ResTypeName));
            } else {
                $(R.id.course_item_status).text("");
                $(R.id.course_item_type).text("").gone(true);
            }
            return true;
        }

    }

    @BindLayout(R.layout.fragment_detail_pack_item_group)
    public static class MixtureGroup extends SelectTreeItemViewer<ItemResource> {

        @Override
        protected boolean onBinding(ItemResource bean, int index, int level, boolean isExpand, SelectStatus checked) {
            $(R.id.name).text(bean.Name);
            // The arrow turns 90 degrees while the directory is expanded.
            $(R.id.arrow).rotation(isExpand ? 90 : 0);
            if (bean instanceof PackDirItem) {
                PackDirItem item = (PackDirItem) bean;
                // Deeper directories get lighter shading: Level 0–1 is dark grey with white text
                // and a 0.9 arrow, Level 2 is mid grey with a 0.75 arrow, and deeper levels are
                // light grey with a 0.5 arrow.
                if (item.Level <= 1) {
                    $().backgroundColor(0xFF949494);
                    $(R.id.name).textColorId(com.andframe.R.color.white);
                    $(R.id.arrow).scale(0.9f).imageTintColorId(com.andframe.R.color.white);
                } else if (item.Level == 2) {
                    $().backgroundColor(0xFFBCBCBC);
                    $(R.id.arrow).scale(1);
                    $(R.id.name).textColorId(com.valnora.R.color.colorTextContent);
                    $(R.id.arrow).scale(0.75f).imageTintColorId(com.valnora.R.color.colorGrayDark);
                } else {
                    $().backgroundColor(0xFFE4E4E4);
                    $(R.id.name).textColorId(com.valnora.R.color.colorTextContent);
                    $(R.id.arrow).scale(0.5f).imageTintColorId(com.valnora.R.color.colorGray);
                }
            }
            return true;
        }
    }

}
