/*
 * Class statistics screen for one pack and class. It loads a StudyClassMainInfo summary and
 * reports empty when all seven totals are zero or less. It then builds two 2-column grids from
 * enum entries paired with numbers from the summary. Personal cells show done/total ratios;
 * resource cells show bare counts. Entries whose number and total are both zero or less are
 * skipped, and a grid with no cells is hidden with mixPrev(). Tapping a cell opens
 * PackAnalysisClassHomeListFragment with the pack, group, class name, and the cell's type code and
 * label.
 */
package cn.renvalor.study.fragment.resource.pack.analysis;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainInfo;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@BindLayout(R.layout.fragment_pack_analysis_class)
@StatusBarPaddingType(Toolbar.class)
@StatusEmpty(message = "本班级暂无任何统计数据")
public class PackAnalysisClassFragment extends ApStatusFragment<StudyClassMainInfo> {

    @BindView
    private Toolbar mToolbar;

    @BindViewModule(R.id.analysis_classes_grid_personal)
    private ItemsViewer<RecyclerView> mItemsPersonal;

    @BindViewModule(R.id.analysis_classes_grid_resource)
    private ItemsViewer<RecyclerView> mItemsResource;

    /**
     * Extra key for the group id, shared with the pages this screen opens.
     */
    public static final String EXTRA_GROUP = "EXTRA_GROUP";

    @InjectExtra("EXTRA_DATA")
    private String mPackId;

    @InjectExtra(EXTRA_GROUP)
    private String mGroupId;

    /**
     * The class name is used both as the toolbar title and as a query argument to the service.
     */
    @InjectExtra("EXTRA_DEPUTY")
    private String mClassName;

    /**
     * Kept so the click listeners can look up the tapped Item by position; assigned only when a
     * grid has cells.
     */
    private Adapter mAdapterResource;
    private Adapter mAdapterPersonal;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mClassName);
        initItemsViewer();
    }

    private void initItemsViewer() {
        mItemsPersonal.getItemsView().setLayoutManager(new GridLayoutManager(getContext(), 2));
        mItemsPersonal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = mAdapterPersonal.get(position);
                // The cell's type code goes out as EXTRA_INDEX and its label as EXTRA_MAIN.
                startPager(PackAnalysisClassHomeListFragment.class,
                        "EXTRA_DATA", mPackId, EXTRA_GROUP, mGroupId, "EXTRA_DEPUTY", mClassName,
                        "EXTRA_INDEX", item.type, "EXTRA_MAIN", item.name);
            }
        });

        mItemsResource.getItemsView().setLayoutManager(new GridLayoutManager(getContext(), 2));
        mItemsResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = mAdapterResource.get(position);
                startPager(PackAnalysisClassHomeListFragment.class,
                        "EXTRA_DATA", mPackId, EXTRA_GROUP, mGroupId, "EXTRA_DEPUTY", mClassName,
                        "EXTRA_INDEX", item.type, "EXTRA_MAIN", item.name);
            }
        });
    }

    @Override
    public StudyClassMainInfo onTaskLoading() throws Exception {
        return $.service32.getStudyClassMainInfo(mPackId, mGroupId, mClassName);
    }

    /**
     * Builds one Item per enum entry, reading counts and totals at the same index. For example,
     * counts {3,0,0} and totals {10,0,5} give Progress (3/10) and Hours (0/5) and skip Active. The
     * early return gives an empty list only when both the enum list and counts differ in length
     * from totals.
     */
    private List<Item> initItems(List<EnumItem> enums, int[] counts, int[] totals) {
        if (enums.size() != totals.length && counts.length != totals.length) {
            return Collections.emptyList();
        }
        List<Item> list = new ArrayList<>(enums.size());
        for (int index = 0; index < enums.size(); index++) {
            // A cell is kept if either its count or its total is positive.
            if (Math.max(counts[index], totals[index]) > 0) {
                Item item = new Item();
                item.name = enums.get(index).remark();
                item.type = enums.get(index).type();
                item.iconId = enums.get(index).iconId();
                item.count = counts[index];
                item.countTotal = totals[index];
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public boolean isEmpty(StudyClassMainInfo result) {
        if (super.isEmpty(result)) {
            return true;
        }
        int[] hasTotal = {
                result.AllTotalCount, result.ActiveTotalCount, result.HourTotalCount,
                result.VideoTotalCount, result.DocTotalCount, result.ExamTotalCount, result.TestTotalCount,
        };
        for (int number : hasTotal) {
            if (number > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onTaskLoaded(StudyClassMainInfo result) {
        // Array order must match the Personal enum: Progress, Active, Hours.
        int[] hasNumber = {
                result.AllFinishCount, result.ActiveUserCount, result.HourFinishCount
        };
        int[] hasTotal = {
                result.AllTotalCount, result.ActiveTotalCount, result.HourTotalCount
        };
        List<Item> personals = initItems($.query(Personal.values()).map(i -> i).toList(), hasNumber, hasTotal);
        if (personals.size() == 0) {
            // Hides the grid together with its preceding view via mixPrev().
            $(mItemsPersonal.getItemsView()).mixPrev().gone();
        } else {
            $(mItemsPersonal.getItemsView()).mixPrev().visible();
            // Stores the adapter so the personal click listener can resolve positions.
            mItemsPersonal.setAdapter(mAdapterPersonal = new Adapter(personals));
        }

        // Order must match Resource: Video, Document, Example, Examine. These totals are passed as
        // the counts with zero totals, so resource cells show a bare number, not a ratio.
        int[] hasNumbers = {result.VideoTotalCount, result.DocTotalCount, result.ExamTotalCount, result.TestTotalCount};
        List<Item> resources = initItems($.query(Resource.values()).map(i -> i).toList(), hasNumbers, new int[]{0, 0, 0, 0});
        if (resources.size() == 0) {
            // The resource grid disappears when all four resource totals are zero or less.
            $(mItemsResource.getItemsView()).mixPrev().gone();
        } else {
            $(mItemsResource.getItemsView()).mixPrev().visible();
            mItemsResource.setAdapter(mAdapterResource = new Adapter(resources));
        }
    }

    /**
     * Lets initItems read label, icon and type code from either enum in the same way.
     */
    private interface EnumItem {

        int iconId();

        String remark();

        int type();
    }

    private enum Personal implements EnumItem {

        /**
         * Constructor arguments are (remark, iconId, type), so the trailing number is the type
         * code sent as EXTRA_INDEX.
         */
        Progress("学习整体进度", R.drawable.ic_analysis_personal_white, 1),
        Active("学习活跃度", R.drawable.ic_analysis_active_white, 2),
        Hours("完成学时情况", R.drawable.ic_analysis_hours_white, 7),;


        public final String remark;
        public final int type;
        public final int iconId;

        Personal(String remark, int iconId, int type) {
            this.type = type;
            this.remark = remark;
            this.iconId = iconId;
        }

        @Override
        public int iconId() {
            return iconId;
        }

        @Override
        public String remark() {
            return remark;
        }

        @Override
        public int type() {
            return type;
        }
    }

    private enum Resource implements EnumItem {
        Video("视频", R.drawable.ic_analysis_video_white, 4),
        Document("文档", R.drawable.ic_analysis_document_white, 5),
        Example("习题", R.drawable.ic_analysis_example_white, 6),
        /**
         * Declaration order is the display order, so Examine appears last even though its type
         * code, 3, is lower than the others.
         */
        Examine("考试测验", R.drawable.ic_analysis_examine_white, 3),;

        public final String remark;
        public final int type;
        public final int iconId;

        Resource(String remark, int iconId, int type) {
            this.type = type;
            this.remark = remark;
            this.iconId = iconId;
        }

        @Override
        public int iconId() {
            return iconId;
        }

        @Override
        public String remark() {
            return remark;
        }

        @Override
        public int type() {
            return type;
        }
    }

    /**
     * One grid cell; a countTotal of zero or less switches the cell to showing the count alone.
     */
    static public class Item {
        public String name;
        public int count;
        public int countTotal;
        public int type;
        public int iconId;
    }

    static public class Adapter extends ListItemAdapter<Item> {

        public Adapter(List<Item> list) {
            super(list);
        }

        @Override
        public ItemViewer<Item> newItemViewer(int type) {
            return new ListItemViewer<Item>(R.layout.fragment_pack_analysis_class_item) {
                @Override
                public void onBinding(Item item, int position) {
                    $(R.id.class_item_icon).image(item.iconId);
                    $(R.id.class_item_name).text(item.name);
                    // Example: count 3, countTotal 10 shows "(3 / 10)"; countTotal 0 shows " 3 ".
                    if (item.countTotal > 0) {
                        $(R.id.class_item_detail).text("(%d / %d)", item.count, item.countTotal);
                    } else {
                        $(R.id.class_item_detail).text(" %d ", item.count);
                    }
                }
            };
        }
    }
}
