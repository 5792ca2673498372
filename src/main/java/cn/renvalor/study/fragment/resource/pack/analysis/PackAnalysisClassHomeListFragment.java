/*
 * Shows one section of a class's analysis as a paged list; it is opened by tapping a header on the
 * summary page. mAnalysisType, the header's Type, picks which of seven service31 list endpoints
 * onTaskLoadList calls, with a page built from the framework's paging state. The returned PageData
 * becomes the rows. The last non-null response is kept in model, so after a successful refresh the
 * toolbar action text shows its percent. Row viewers and click routing mirror the summary page,
 * forwarding the same pack, group and class extras.
 */
package cn.renvalor.study.fragment.resource.pack.analysis;

import android.content.Context;
import android.text.Html;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerLines;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerUser;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerUserActive;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerUserLines;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainActive;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainDocument;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainExample;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainHours;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainPaper;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainSchedule;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainVideo;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonGroup;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.list.StudyClassList;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * 功能描述：资源包，数据分析，班级分类列表
 */
@BindLayout(R.layout.fragment_pack_analysis_class_list)
@StatusBarPaddingType(Toolbar.class)
public class PackAnalysisClassHomeListFragment extends ApItemsFragment<StudyClassCommonItem> {

    /**
     * Read from "EXTRA_DATA", passed to each list endpoint, and forwarded to every page opened
     * from onItemClick.
     */
    @InjectExtra("EXTRA_DATA")
    private String mPackId;

    /**
     * Read from "EXTRA_DEPUTY", used as a query argument and forwarded. Unlike the summary page,
     * the toolbar title here comes from mTitle.
     */
    @InjectExtra("EXTRA_DEPUTY")
    private String mClassName;

    @InjectExtra(EXTRA_GROUP)
    private String mGroupId;

    /**
     * Comes from the tapped header's Type. Only 1 to 7 select an endpoint; any other value loads
     * an empty list.
     */
    @InjectExtra("EXTRA_INDEX")
    private int mAnalysisType;

    /**
     * Plain-text title built by the caller with Html.fromHtml and shown in the toolbar.
     */
    @InjectExtra("EXTRA_MAIN")
    private String mTitle;

    @BindView
    private Toolbar mToolbar;
    /**
     * Written by onTaskLoadList and read by onTaskLoadedRefresh. It holds the most recent non-null
     * response, so a load that yields null keeps the previous one.
     */
    private StudyClassList<? extends StudyClassCommonItem> model;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mTitle);
    }

    @Override
    public int getItemViewType(int position) {
        // Codes must stay in step with newItemViewer's branches. Any type not listed, such as a
        // header, gets the superclass value.
        StudyClassCommonItem item = mAdapter.get(position);
        if (item instanceof StudyClassMainSchedule) return 1;
        if (item instanceof StudyClassMainActive) return 2;
        if (item instanceof StudyClassMainPaper) return 3;
        if (item instanceof StudyClassMainVideo) return 4;
        if (item instanceof StudyClassMainDocument) return 5;
        if (item instanceof StudyClassMainExample) return 6;
        if (item instanceof StudyClassMainHours) return 7;

        return super.getItemViewType(position);
    }

    @Override
    public ItemViewer<StudyClassCommonItem> newItemViewer(int viewType) {
        if (viewType == 1) { // 整体学习情况
            return new ItemViewerUser() {

                @Override
                public void onBinding(StudyClassCommonItem data, int position) {
                    super.onBinding(data, position);
                    // The cast holds because only StudyClassMainSchedule items get view type 1.
                    StudyClassMainSchedule item = (StudyClassMainSchedule) data;
                    $(R.id.item_common_active)
                            .text("活跃")
                            .visible(item.IsActive);
                }

                @Override
                public int getLayoutId(Context context) {
                    return R.layout.item_analysis_common_active;
                }
            };
        } else if (viewType == 2) { // 活跃度
            // The arrow is hidden because onItemClick has no branch for activity rows.
            return new ItemViewerUserActive() {
                @Override
                public void onViewCreated() {
                    super.onViewCreated();
                    $(R.id.item_common_arrow).gone();
                }

                @Override
                public void onBinding(StudyClassCommonItem data, int position) {
                    super.onBinding(data, position);
                    $(R.id.item_common_content)
                            .text("%s", data.getContent())
                            .textColorId(colorIdByPercent(data.getValue()));
                }
            };
        } else if (viewType == 3) { // 测验
            return new ItemViewerLines();
        } else if (viewType == 4) { // 视频
            return new ItemViewerLines();
        } else if (viewType == 5) { // 文档
            return new ItemViewerLines();
        } else if (viewType == 6) { // 练习
            return new ItemViewerLines();
        } else if (viewType == 7) { // 学时
            return new ItemViewerUserLines();
        } else { // 分组
            // Header rows render their HTML name, with a fixed "全部" button label set at view
            // creation.
            return new ListItemViewer<StudyClassCommonItem>(R.layout.item_analysis_common_group) {
                @Override
                public void onViewCreated() {
                    super.onViewCreated();
                    $(R.id.item_common_btn).text("全部");
                }

                @Override
                public void onBinding(StudyClassCommonItem data, int position) {
                    $(R.id.item_common_name).html(data.getName());
                }
            };
        }
    }

    @Override
    public List<StudyClassCommonItem> onTaskLoadList(Paging paging) throws Exception {
        List<StudyClassCommonItem> list = new LinkedList<>();
        // This local shadows the field, which is why the field is written through this.model
        // below.
        StudyClassList<? extends StudyClassCommonItem> model = null;
        // For example, a header Type of 4 leads to getStudyClassDataVideoList. Each call converts
        // the framework paging into a ServicePage for that request.
        if (mAnalysisType == 1) {
            model = $.service31.getStudyClassDataAllList(mPackId, mGroupId, mClassName, ServicePage.from(paging));
        } else if (mAnalysisType == 2) {
            model = $.service31.getStudyClassDataActiveList(mPackId, mGroupId, mClassName, ServicePage.from(paging));
        } else if (mAnalysisType == 3) {
            model = $.service31.getStudyClassDataExamList(mPackId, mGroupId, mClassName, ServicePage.from(paging));
        } else if (mAnalysisType == 4) {
            model = $.service31.getStudyClassDataVideoList(mPackId, mGroupId, mClassName, ServicePage.from(paging));
        } else if (mAnalysisType == 5) {
            model = $.service31.getStudyClassDataDocumentList(mPackId, mGroupId, mClassName, ServicePage.from(paging));
        } else if (mAnalysisType == 6) {
            model = $.service31.getStudyClassDataExampleList(mPackId, mGroupId, mClassName, ServicePage.from(paging));
        } else if (mAnalysisType == 7) {
            model = $.service31.getStudyClassDataHourList(mPackId, mGroupId, mClassName, ServicePage.from(paging));
        }
        // A null model, from an unknown type, returns an empty list and leaves the stored response
        // untouched.
        if (model != null) {
            this.model = model;
            list.addAll(model.PageData);
        }
        return list;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<StudyClassCommonItem> mData) {
        super.onTaskLoadedRefresh(paging, mData);
        // The toolbar text is set only when the load succeeded and some response has been stored;
        // this override is the only place it changes. The percent shown is the stored response's
        // getPercent value.
        if (paging.success() && model != null) {
            $(R.id.toolbar_action).text(model.getPercent());
        }
    }

    @Override
    public void onItemClick(StudyClassCommonItem item, int position) {
        if (item instanceof StudyClassCommonGroup) {
            StudyClassCommonGroup data = (StudyClassCommonGroup) item;
            // Tags are stripped so the next instance gets a plain toolbar title. Type then selects
            // that instance's endpoint.
            String title = Html.fromHtml(data.Name).toString();
            startPager(PackAnalysisClassHomeListFragment.class,
                    "EXTRA_DATA", mPackId,
                    EXTRA_GROUP, mGroupId,
                    "EXTRA_DEPUTY", mClassName,
                    "EXTRA_INDEX", data.Type,
                    "EXTRA_MAIN", title);
        } else if (item instanceof StudyClassMainVideo) {
            StudyClassMainVideo data = (StudyClassMainVideo) item;
            // Detail pages receive the row item plus index 1 for video, 2 for document and 3 for
            // exercise.
            startPager(PackAnalysisClassHomeDetailFragment.class,
                    "EXTRA_DATA", mPackId,
                    EXTRA_GROUP, mGroupId,
                    "EXTRA_DEPUTY", mClassName,
                    "EXTRA_MAIN", data,
                    "EXTRA_INDEX", 1);
        } else if (item instanceof StudyClassMainDocument) {
            StudyClassMainDocument data = (StudyClassMainDocument) item;
            startPager(PackAnalysisClassHomeDetailFragment.class,
                    "EXTRA_DATA", mPackId,
                    EXTRA_GROUP, mGroupId,
                    "EXTRA_DEPUTY", mClassName,
                    "EXTRA_MAIN", data,
                    "EXTRA_INDEX", 2);
        } else if (item instanceof StudyClassMainExample) {
            StudyClassMainExample data = (StudyClassMainExample) item;
            startPager(PackAnalysisClassHomeDetailFragment.class,
                    "EXTRA_DATA", mPackId,
                    EXTRA_GROUP, mGroupId,
                    "EXTRA_DEPUTY", mClassName,
                    "EXTRA_MAIN", data,
                    "EXTRA_INDEX", 3);
        } else if (item instanceof StudyClassMainSchedule) {
            // Schedule and paper rows pass the item with no index. Hour rows below add index 4.
            startPager(PackAnalysisClassStudentFragment.class,
                    "EXTRA_DATA", mPackId,
                    EXTRA_GROUP, mGroupId,
                    "EXTRA_DEPUTY", mClassName,
                    "EXTRA_MAIN", item);
        } else if (item instanceof StudyClassMainPaper) {
            startPager(PackAnalysisClassPaperFragment.class,
                    "EXTRA_DATA", mPackId,
                    EXTRA_GROUP, mGroupId,
                    "EXTRA_DEPUTY", mClassName,
                    "EXTRA_MAIN", item);
        } else if (item instanceof StudyClassMainHours) {
            startPager(PackAnalysisClassStudentListFragment.class,
                    "EXTRA_DATA", mPackId,
                    EXTRA_GROUP, mGroupId,
                    "EXTRA_DEPUTY", mClassName,
                    "EXTRA_MAIN", item,
                    "EXTRA_INDEX", 4);
        }
    }

    /**
     * Shared key for the group id, used by both injection and outgoing startPager calls.
     */
    private static final String EXTRA_GROUP = "EXTRA_GROUP";
}
