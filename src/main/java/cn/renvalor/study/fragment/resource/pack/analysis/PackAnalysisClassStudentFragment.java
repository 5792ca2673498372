/*
 * Shows one student's study summary for a pack. It reads the student record and ids from injected
 * extras, then fills in the name, avatar, active badge and overall progress. It then builds five
 * summary rows: tests, videos, documents, exercises and study hours. Tapping a row's parent view
 * opens PackAnalysisClassStudentListFragment with the same pack, group, class and student extras,
 * plus an index from 0 to 4 that selects which list that fragment loads. Every number goes through
 * format, and the percentages also go through color, which picks a colour by how complete the
 * value is.
 */
package cn.renvalor.study.fragment.resource.pack.analysis;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainSchedule;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import java.text.DecimalFormat;

/**
 * 学情统计 - 班级学情统计 - 学生学情统计
 */
@BindLayout(R.layout.fragment_pack_analysis_class_student)
@StatusBarPaddingType(Toolbar.class)
public class PackAnalysisClassStudentFragment extends ApFragment {

    /**
     * The key string must match the one declared in PackAnalysisClassStudentListFragment, because
     * each class declares its own copy and the list fragment reads mGroupId under it.
     */
    private static final String EXTRA_GROUP = "EXTRA_GROUP";

    @InjectExtra(EXTRA_GROUP)
    private String mGroupId;

    @InjectExtra(EXTRA_DATA)
    private String mPackId;

    @InjectExtra(EXTRA_DEPUTY)
    private String mClassName;

    /**
     * Supplies every figure shown on this page and is passed on whole as EXTRA_MAIN to the list
     * page.
     */
    @InjectExtra(EXTRA_MAIN)
    private StudyClassMainSchedule mItem;

    /**
     * The pattern keeps at most two decimals and drops trailing zeros, so 45.678 shows as "45.68"
     * and 50.0 shows as "50".
     */
    private DecimalFormat format = new DecimalFormat("#.##");

    /**
     * Every row follows the same chain: the html text goes on the label, the click listener goes
     * on its parent, and visibility depends on the row's count being above zero, so a student with
     * ExamCount 0 gets no test row. EXTRA_INDEX is 0 for tests, 1 for video, 2 for documents, 3
     * for exercises and 4 for hours, matching the branches in the list fragment's onTaskLoadList.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        format.format(mItem.TotalPercent);
        //学生信息
        $(R.id.analysis_class_student_name).text(mItem.Name);
        $(R.id.analysis_class_student_avatar).avatar(mItem.HeadUrl);
        // The badge text is fixed, and only its visibility follows IsActive.
        $(R.id.analysis_class_student_active).visible(mItem.IsActive).text("活跃");

        //整体情况
        $(R.id.analysis_class_student_detail).text("整体进度%s%%", format(mItem.TotalPercent));

        //试卷分析
        $(R.id.analysis_class_student_paper).html("已测 <b>%s</b> 次，及格率<font color='#%s'>%s%%</font>",
                format(mItem.ExamCount), color(mItem.ExamPercent), format(mItem.ExamPercent)).toParent()
                .clicked(v -> startPager(PackAnalysisClassStudentListFragment.class
                        , EXTRA_DATA, mPackId
                        , EXTRA_GROUP, mGroupId
                        , EXTRA_DEPUTY, mClassName
                        , EXTRA_MAIN, mItem
                        , EXTRA_INDEX, 0)).mixPrev()
                .visible(mItem.ExamCount > 0);

        //视频分析
        $(R.id.analysis_class_student_video).html("已学 <b>%s</b> 分钟，完成率<font color='#%s'>%s%%</font>",
                format(mItem.VideoStudyLen), color(mItem.VideoStudyPercent), format(mItem.VideoStudyPercent)).toParent()
                .clicked(v -> startPager(PackAnalysisClassStudentListFragment.class
                        , EXTRA_DATA, mPackId
                        , EXTRA_GROUP, mGroupId
                        , EXTRA_DEPUTY, mClassName
                        , EXTRA_MAIN, mItem
                        , EXTRA_INDEX, 1)).mixPrev()
                .visible(mItem.VideoStudyLen > 0);

        //文档分析
        $(R.id.analysis_class_student_document).html("已学 <b>%s</b> 页，完成率<font color='#%s'>%s%%</font>",
                format(mItem.DocStudyPage), color(mItem.DocStudyPercent), format(mItem.DocStudyPercent)).toParent()
                .clicked(v -> startPager(PackAnalysisClassStudentListFragment.class
                        , EXTRA_DATA, mPackId
                        , EXTRA_GROUP, mGroupId
                        , EXTRA_DEPUTY, mClassName
                        , EXTRA_MAIN, mItem
                        , EXTRA_INDEX, 2)).mixPrev()
                .visible(mItem.DocStudyPage > 0);

        //练题分析
        $(R.id.analysis_class_student_example).html("已练 <b>%s</b> 题，完成率<font color='#%s'>%s%%</font>，正确率<font color='#%s'>%s%%</font>",
                format(mItem.ExamStudyCount), color(mItem.ExamStudyPercent), format(mItem.ExamStudyPercent)
                , color(mItem.ExamStudyCorrectRate), format(mItem.ExamStudyCorrectRate)).toParent()
                .clicked(v -> startPager(PackAnalysisClassStudentListFragment.class
                        , EXTRA_DATA, mPackId
                        , EXTRA_GROUP, mGroupId
                        , EXTRA_DEPUTY, mClassName
                        , EXTRA_MAIN, mItem
                        , EXTRA_INDEX, 3)).mixPrev()
                .visible(mItem.ExamStudyCount > 0);

        //学时分析
        $(R.id.analysis_class_student_hours).html("已完成<b>%s</b> 学时，完成率<font color='#%s'>%s%%</font>",
                    format(mItem.StudyHour), color(mItem.StudyHourPercent), format(mItem.StudyHourPercent)).toParent()
                .clicked(v -> startPager(PackAnalysisClassStudentListFragment.class
                        , EXTRA_DATA, mPackId
                        , EXTRA_GROUP, mGroupId
                        , EXTRA_DEPUTY, mClassName
                        , EXTRA_MAIN, mItem
                        , EXTRA_INDEX, 4)).mixPrev()
                .visible(mItem.StudyHour > 0);
    }

    /**
     * Wraps the shared DecimalFormat so every figure on this page is rounded the same way.
     */
    private String format(float value) {
        return format.format(value);
    }

    /**
     * Maps a percentage to a colour resource id: 100 or more gives colorGreenDark, anything above
     * 0 (such as 45.5) gives colorOrange, and 0 or below gives colorTextContent.
     */
    @ColorRes
    protected int color(float value) {
        if (value >= 100) {
            return com.valnora.R.color.colorGreenDark;
        } else if (value > 0) {
            return com.valnora.R.color.colorOrange;
        }
        return com.valnora.R.color.colorTextContent;
    }

}
