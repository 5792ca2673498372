/*
 * Lists one student's records for a single analysis type chosen by the EXTRA_INDEX extra: 0 tests,
 * 1 videos, 2 documents, 3 exercises, 4 study hours. onViewCreated titles the toolbar from the
 * student name and the type, and newItemViewer picks a row layout by type. onTaskLoadList calls
 * the matching service method for each page and keeps the last response in model, which
 * onTaskLoadedRefresh then uses to show a percentage in the toolbar action. Only test rows react
 * to clicks, and they open the per-question detail page for that paper.
 */
package cn.renvalor.study.fragment.resource.pack.analysis;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerLines;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerUserScore;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassMainUser;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.list.StudyClassList;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student.StudyStudentPaper;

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
 * 学情统计 - 班级学情统计 - 学生学情统计 - 试卷列表
 *                                                      视频列表
 *                                                      文档列表
 *                                                      练题列表
 *                                                      学时列表
 */
@BindLayout(R.layout.fragment_pack_analysis_class_list)
@StatusBarPaddingType(Toolbar.class)
public class PackAnalysisClassStudentListFragment extends ApItemsFragment<StudyClassCommonItem> {


    /**
     * Uses the same key string as PackAnalysisClassStudentFragment, which sends the group id under
     * it.
     */
    private static final String EXTRA_GROUP = "EXTRA_GROUP";

    @BindView
    private Toolbar mToolbar;

    @InjectExtra(EXTRA_GROUP)
    private String mGroupId;
    @InjectExtra(EXTRA_DATA)
    private String mPackId;
    @InjectExtra(EXTRA_DEPUTY)
    private String mClassName;
    @InjectExtra(EXTRA_MAIN)
    private StudyClassMainUser mStudent;
    /**
     * Also drives the viewer choice, the service call and the title suffix.
     */
    @InjectExtra(EXTRA_INDEX)
    private int mAnalysisType;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Only the non-test types show a completion rate, so type 0 gets no suffix.
        String percent = mAnalysisType > 0 ? "(完成率)" : "";
        String title[] = {"测试测验", "视频学习", "文档学习", "习题练习", "完成学时" };
        // For type 2 and a student named A, the title is "A-文档学习(完成率)"; the modulo keeps an index
        // such as 7 inside the five-entry array by mapping it to 2.
        mToolbar.setTitle(mStudent.Name + "-" + title[mAnalysisType % 5] + percent);
    }

    @Override
    public ItemViewer<StudyClassCommonItem> newItemViewer(int viewType) {
        // Percentage types use line rows with the arrow hidden, since only test rows lead anywhere
        // on click.
        if (mAnalysisType > 0){
            return new ItemViewerLines() {
                @Override
                public void onViewCreated() {
                    super.onViewCreated();
                    $(R.id.item_common_arrow).gone();
                }
            };
        }
        // Test scores use the user-score row without the avatar, because every row belongs to the
        // same student.
        return new ItemViewerUserScore() {
            @Override
            public void onViewCreated() {
                super.onViewCreated();
                $(R.id.item_common_avatar).gone();
            }
        };
    }

    /**
     * Holds the most recent non-null response so onTaskLoadedRefresh can read its percentage after
     * the load task finishes; a null response leaves the previous value in place.
     */
    private StudyClassList<? extends StudyClassCommonItem> model;

    @Override
    public List<StudyClassCommonItem> onTaskLoadList(Paging paging) throws Exception {
        List<StudyClassCommonItem> items = new LinkedList<>();
        StudyClassList<? extends StudyClassCommonItem> list = null;
        // Any value other than 1 to 4, including 0, falls through to the full exam list.
        if (mAnalysisType == 1){
            list = $.service31.getStudyClassStudentVideoList(
                    mPackId, mClassName, mStudent.UserId, ServicePage.from(paging));
        }else if (mAnalysisType == 2){
            list = $.service31.getStudyClassStudentDocumentList(
                    mPackId, mClassName, mStudent.UserId, ServicePage.from(paging));
        }else if (mAnalysisType == 3){
            list = $.service31.getStudyClassStudentExampleList(
                    mPackId, mClassName, mStudent.UserId, ServicePage.from(paging));
        }else if (mAnalysisType == 4){
            list = $.service31.getStudyClassStudentHoursList(
                    mPackId, mClassName, mStudent.UserId, ServicePage.from(paging));
        }else {
            list = $.service31.getStudyClassStudentAllExamList(
                    mPackId, mClassName, mStudent.UserId, ServicePage.from(paging));
        }
        // A null response yields an empty page rather than an exception.
        if (list != null){
            model = list;
            items.addAll(list.PageData);
        }
        return items;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<StudyClassCommonItem> items) {
        super.onTaskLoadedRefresh(task, items);
        // Skipped on failure or before any response has arrived, which leaves the action text
        // unchanged.
        if (task.success() && model != null){
            $(R.id.toolbar_action).text(model.getPercent());
        }
    }

    @Override
    public void onItemClick(StudyClassCommonItem item, int position) {
        // Only exam papers carry an ExamId, so clicks on other item types do nothing.
        if (item instanceof StudyStudentPaper){
            String id = ((StudyStudentPaper) item).ExamId;
            // The second extra becomes the detail page's toolbar title, for example "A-" followed
            // by the paper name.
            startPager(PackAnalysisClassStudentSubjectsFragment.class
                    , EXTRA_DATA, id
                    , EXTRA_MAIN, mStudent.Name + "-" + item.getName());
        }
    }
}
