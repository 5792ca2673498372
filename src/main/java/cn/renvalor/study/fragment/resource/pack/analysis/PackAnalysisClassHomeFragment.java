/*
 * Loads one class's learning summary for a resource pack in a single service31 call and flattens
 * it into one list, where each non-empty section is preceded by a StudyClassCommonGroup header
 * whose Type is 1 to 7. getItemViewType gives each concrete row type a code from 1 to 7, and
 * newItemViewer builds the matching row viewer from that code; headers fall through to the
 * group-row branch. onItemClick routes taps. A header opens PackAnalysisClassHomeListFragment with
 * its Type as the section index, and some row kinds open detail, student or paper pages. Every
 * page opened forwards the same pack id, group id and class name extras this fragment received.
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
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainActive;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainDocument;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainExample;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainHours;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainInfo;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainPaper;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainSchedule;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainVideo;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonGroup;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 功能描述：资源包，数据分析，班级汇总信息
 */
@BindLayout(R.layout.fragment_pack_analysis_class_home)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class PackAnalysisClassHomeFragment extends ApItemsFragment<StudyClassCommonItem> {

    /**
     * Read from "EXTRA_DATA"; it is the first argument of the summary service call and is
     * forwarded under the same key to every page opened from onItemClick.
     */
    @InjectExtra("EXTRA_DATA")
    private String mPackId;

    /**
     * Read from "EXTRA_DEPUTY" and used three ways: as the toolbar title, as a service query
     * argument, and as a forwarded extra.
     */
    @InjectExtra("EXTRA_DEPUTY")
    private String mClassName;

    /**
     * Uses the EXTRA_GROUP constant declared at the end of the class, so injection and the
     * startPager calls below read and write the same key.
     */
    @InjectExtra(EXTRA_GROUP)
    private String mGroupId;

    @BindView
    private Toolbar mToolbar;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Sets the toolbar title from the injected class name. This relies on both fields already
        // being filled by the time onViewCreated runs.
        mToolbar.setTitle(mClassName);
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins. newItemViewer branches on the returned
        // code, so a new row type needs a code here and a branch there. Headers and any other type
        // get the superclass value, which reaches the group-row branch when it is not 1 to 7.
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
        // Schedule rows reuse ItemViewerUser but swap in a layout that carries an extra badge. The
        // badge reads "活跃" and is shown only when IsActive is true.
        if (viewType == 1) { // 整体学习情况
            return new ItemViewerUser() {

                @Override
                public void onBinding(StudyClassCommonItem data, int position) {
                    super.onBinding(data, position);
                    // The cast holds because getItemViewType returns 1 only for
                    // StudyClassMainSchedule items.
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
            // The arrow is hidden once, when the view is created, because onItemClick has no
            // branch for StudyClassMainActive and a tap on these rows does nothing.
            return new ItemViewerUserActive() {
                @Override
                public void onViewCreated() {
                    super.onViewCreated();
                    $(R.id.item_common_arrow).gone();
                }

                @Override
                public void onBinding(StudyClassCommonItem data, int position) {
                    super.onBinding(data, position);
                    // Shows the content text coloured by colorIdByPercent applied to the item's
                    // value.
                    $(R.id.item_common_content)
                            .text("%s", data.getContent())
                            .textColorId(colorIdByPercent(data.getValue()));
                }
            };
        } else if (viewType == 3) { // 测验
            // Types 3 to 6 all use the same plain ItemViewerLines. Only type 7 uses the user
            // variant.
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
            // Fallback branch for headers. The name is bound as HTML so that the grey font suffix
            // added in onTaskLoadList renders in colour. The button label is fixed to "全部" once,
            // at view creation, because it never changes per row.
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
        // The paging argument is not passed on, so the whole summary comes from this one request.
        StudyClassMainInfo model = $.service31.getStudyClassMainInfo(mPackId, mGroupId, mClassName);
        List<StudyClassCommonItem> list = new LinkedList<>();
        // A section is added only when its list is non-null and non-empty, so a header never
        // appears without rows. Sections always come in this order: overall, activity, paper,
        // video, document, exercise, hours.
        if (model.AllData != null && model.AllData.size() > 0) {
            list.add(new StudyClassCommonGroup(1, "整体学习情况<font color='#888888'>(整体进度)</font>"));
            list.addAll(model.AllData);
        }
        if (model.ActiveData != null && model.ActiveData.size() > 0) {
            // Builds the week range shown in the activity header. WeekStartDate is parsed, and six
            // days are added for the end date. For example, a start on the 1st of a month gives an
            // end on the 7th. If parsing fails, the exception leaves onTaskLoadList, because it
            // declares throws Exception.
            String weekStartDate = model.WeekStartDate;
            Date startDate = AfDateFormat.STANDARD.parse(weekStartDate);
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(startDate);
            // Calendar.add on DAY_OF_YEAR carries across month and year ends. For example, a start
            // on the 29th of the last month gives an end on the 4th of the next year.
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            Date endDate = calendar.getTime();
            // "y.M.d" prints unpadded month and day, which keeps the range text short.
            DateFormat dateFormat = new SimpleDateFormat("y.M.d", Locale.CHINA);
            String startText = dateFormat.format(startDate);
            String endText = dateFormat.format(endDate);
            String date = String.format(Locale.CHINA, "%s-%s", startText, endText);

            // The header's Type 2 becomes EXTRA_INDEX when the header is tapped, and the list page
            // uses it to pick its endpoint.
            list.add(new StudyClassCommonGroup(2, "学习活跃度<font color='#888888'>(" + date + ")</font>"));
            list.addAll(model.ActiveData);
        }
        if (model.PaperData != null && model.PaperData.size() > 0) {
            list.add(new StudyClassCommonGroup(3, "测试测验<font color='#888888'>(及格率)</font>"));
            list.addAll(model.PaperData);
        }
        if (model.VideoData != null && model.VideoData.size() > 0) {
            list.add(new StudyClassCommonGroup(4, "视频学习<font color='#888888'>(完成率)</font>"));
            list.addAll(model.VideoData);
        }
        if (model.DocData != null && model.DocData.size() > 0) {
            list.add(new StudyClassCommonGroup(5, "文档学习<font color='#888888'>(完成率)</font>"));
            list.addAll(model.DocData);
        }
        if (model.ExamData != null && model.ExamData.size() > 0) {
            list.add(new StudyClassCommonGroup(6, "习题练习<font color='#888888'>(完成率)</font>"));
            list.addAll(model.ExamData);
        }
        if (model.HourData != null && model.HourData.size() > 0) {
            list.add(new StudyClassCommonGroup(7, "学时完成<font color='#888888'>(完成率)</font>"));
            list.addAll(model.HourData);
        }
        return list;
    }

    @Override
    public void onItemClick(StudyClassCommonItem item, int position) {
        // Html.fromHtml strips the font tag, so the next page gets a plain title such as
        // "测试测验(及格率)". data.Type is read there as the analysis type.
        if (item instanceof StudyClassCommonGroup) {
            StudyClassCommonGroup data = (StudyClassCommonGroup) item;
            String title = Html.fromHtml(data.Name).toString();
            startPager(PackAnalysisClassHomeListFragment.class,
                    "EXTRA_DATA", mPackId,
                    EXTRA_GROUP, mGroupId,
                    "EXTRA_DEPUTY", mClassName,
                    "EXTRA_INDEX", data.Type,
                    "EXTRA_MAIN", title);
        } else if (item instanceof StudyClassMainVideo) {
            // Video, document and exercise rows all open the same detail page. They pass the item
            // itself and an index of 1, 2 or 3 to tell that page which kind it received.
            StudyClassMainVideo data = (StudyClassMainVideo) item;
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
            // Schedule rows open the student page and paper rows open the paper page, both without
            // an index. Hour rows open the student list with index 4.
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

    private static final String EXTRA_GROUP = "EXTRA_GROUP";

}
