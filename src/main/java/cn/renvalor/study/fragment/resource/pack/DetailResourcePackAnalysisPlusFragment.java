/*
 * Shows a learning pack's weekly new-student counts and total study scores as one grouped bar
 * chart, plus a summary header and a list of class cards, all from one StudyMainInfo loaded by
 * pack id. onViewCreated builds the chart around two placeholder bar sets and a shared x-axis
 * formatter. Each load in onTaskLoaded refills those sets, regroups the bars, and fills the header
 * and list. Click handlers and the formatter rely on the stored model and ActiveData list, so
 * until a load they ignore taps or show plain numbers.
 */
package cn.renvalor.study.fragment.resource.pack;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.pack.analysis.PackAnalysisClassFragment;
import cn.renvalor.study.fragment.resource.pack.analysis.PackAnalysisClassManagerFragment;
import cn.renvalor.study.model.service3.resource.pack.analysis.home.StudyMainActive;
import cn.renvalor.study.model.service3.resource.pack.analysis.home.StudyMainClass;
import cn.renvalor.study.model.service3.resource.pack.analysis.home.StudyMainInfo;
import cn.renvalor.study.model.service3.resource.pack.analysis.home.StudySummaryData;
import cn.renvalor.study.widget.material.MaterialHeader;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.util.java.AfDateFormat;
import com.valnora.fragment.ApStatusFragment;
import com.valnora.impl.ApRefreshLayoutManager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @title 日常教学分析
 */
@BindLayout(R.layout.fragment_detail_pack_analysis_plus)
public class DetailResourcePackAnalysisPlusFragment extends ApStatusFragment<StudyMainInfo> {

    /**
     * Pack id from the "EXTRA_DATA" extra; it keys the service call and is forwarded to both child
     * pagers.
     */
    @InjectExtra("EXTRA_DATA")
    private String mPackId;

    @BindViewModule
    private ItemsViewer<RecyclerView> mItemsViewer;
    @BindView
    private BarChart mChartPlus;

    /**
     * Kept so onTaskLoaded can replace their entries; barPlus1 carries per-week counts on the left
     * axis, barPlus2 summed scores on the right.
     */
    private BarDataSet barPlus1, barPlus2;

    /**
     * Null until the first load; model serves list clicks and models lets the axis formatter turn
     * a group index into a week date.
     */
    private StudyMainInfo model;
    private List<StudyMainActive> models;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        initCharts();
        initItemsViewer();
        // Opens class management for the same pack.
        $(R.id.pack_analysis_class_manager).clicked(view-> startPager(PackAnalysisClassManagerFragment.class, "EXTRA_DATA", mPackId));
    }

    private void initItemsViewer() {
        mItemsViewer.setOnItemClickListener((parent, view, position, id) -> {
                    // Taps before loading are ignored; position indexes ClassData because the
                    // adapter is built from that same list.
                    if (model != null && model.ClassData != null) {
                        startPager(PackAnalysisClassFragment.class, "EXTRA_DATA", mPackId,
                                "EXTRA_GROUP", model.ClassData.get(position).GroupId,
                                "EXTRA_DEPUTY", model.ClassData.get(position).ClassName);
                    }
                });
    }

    private void initCharts() {
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int valueInt = (int) value;
                try {
                    // For example, with 4 weeks a label value of 5.0 reads models[1].
                    StudyMainActive active = models.get(valueInt % models.size());
                    Date date = AfDateFormat.STANDARD.parse(active.WeekStartDate);
                    return AfDateFormat.DAY.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    return super.getFormattedValue(value);
                }
            }
        };
        initChartPlus(getContext(), formatter);
    }

    private void initChartPlus(Context context, ValueFormatter formatter) {
        mChartPlus.setFitBars(true);
        mChartPlus.setEnabled(false);
        // Both y axes start at 0 and show labels, because the two sets are scaled independently:
        // counts on the left, score sums on the right.
        YAxis leftAxisUser = mChartPlus.getAxisLeft();
        leftAxisUser.setAxisMinimum(0f);
        leftAxisUser.setDrawLabels(true);
        YAxis rightAxisUser = mChartPlus.getAxisRight();
        rightAxisUser.setAxisMinimum(0f);
        rightAxisUser.setDrawLabels(true);
        XAxis xAxisUser = mChartPlus.getXAxis();
        xAxisUser.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisUser.setDrawGridLines(false);
        xAxisUser.setValueFormatter(formatter);
        // With one-unit steps and centred labels, each label sits mid-group, e.g. at 2.5, which
        // the formatter truncates to 2 and so to models[2].
        xAxisUser.setGranularity(1);
        xAxisUser.setCenterAxisLabels(true);
        Legend legendUser = mChartPlus.getLegend();
        legendUser.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legendUser.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legendUser.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legendUser.setDrawInside(false);
        legendUser.setForm(Legend.LegendForm.SQUARE);
        // Zero-value placeholders give the chart two sets to group before real data arrives.
        barPlus1 = new BarDataSet(
                Collections.singletonList(new BarEntry(0f, 0f)), "新增学员数");
        barPlus1.setAxisDependency(YAxis.AxisDependency.LEFT);
        barPlus1.setColor(ContextCompat.getColor(context, com.valnora.R.color.colorRed));
        barPlus1.setDrawValues(false);
        barPlus2 = new BarDataSet(
                Collections.singletonList(new BarEntry(0f, 0f)), "学习活跃度");
        barPlus2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        barPlus2.setColor(ContextCompat.getColor(context, com.valnora.R.color.colorGrayDark));
        barPlus2.setDrawValues(false);
        // Both sets go into a single BarData, which groupBars needs so it can lay them side by
        // side.
        BarData dataPlus = new BarData(barPlus1, barPlus2);
        mChartPlus.setData(dataPlus);
        Description descPlus = mChartPlus.getDescription();
        descPlus.setPosition(125, 25);
        descPlus.setText("新增学员与活跃度");
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager layoutManager = new ApRefreshLayoutManager(context);
        layoutManager.getLayout().setRefreshHeader(new MaterialHeader(context));
        return layoutManager;
    }

    @Override
    public StudyMainInfo onTaskLoading() throws Exception {
        // Fetches the pack's summary by mPackId for onTaskLoaded to render.
        return $.service31.getStudyMainInfo(mPackId);
    }

    @Override
    public void onTaskLoaded(final StudyMainInfo model) {
        this.model = model;
        models = model.ActiveData;
        // Both lists get one entry per week; their x values are only provisional because groupBars
        // rewrites them.
        List<BarEntry> userValues = new ArrayList<>(models.size());
        List<BarEntry> scoreValues = new ArrayList<>(models.size());
        for (StudyMainActive active : models) {
            userValues.add(new BarEntry(
                    userValues.size(),
                    active.ActiveCount
            ));
            // The four study scores are added into one bar, e.g. 10 video, 5 document, 3 exercise
            // and 2 discussion give 20.
            scoreValues.add(new BarEntry(
                    scoreValues.size(),
                    active.ScoreVideo +
                            active.ScoreDoc +
                            active.ScoreExer +
                            active.ScoreAct
            ));
        }

        // Replacing the values drops the placeholders; the data and the chart are then told to
        // recompute ranges and axes.
        barPlus1.setValues(userValues);
        barPlus2.setValues(scoreValues);
        // x轴刻度使用格式化来指定
        mChartPlus.getData().notifyDataChanged();
        mChartPlus.notifyDataSetChanged();
        // Places the two sets' bars, 0.43 wide, side by side from x = 0, with 0.08 between groups
        // and 0.03 between bars, so that each group is one unit wide. It rewrites the entries' x
        // values, so it has to follow setValues on every load.
        mChartPlus.getData().setBarWidth(0.43f);
        mChartPlus.groupBars(0f, 0.08f, 0.03f);

        // The header is filled only when the response carries summary data.
        StudySummaryData summaryData = model.SummaryData;
        if (summaryData != null){
            $(R.id.analysis_plus_class_value).text(summaryData.ClassCount);
            // The pattern prefixes "+" only when the change starts with a digit, so "3" shows as
            // "+3" while "-2" stays "-2".
            $(R.id.analysis_plus_class_change).text(
                    "比上周: %s", summaryData.WeekAddClassCount.replaceAll("^(?=\\d)", "+")
            );
            $(R.id.analysis_plus_member_value).text(summaryData.StudentCount);
            $(R.id.analysis_plus_member_change).text(
                    "比上周: %s", summaryData.WeekAddStudentCount.replaceAll("^(?=\\d)", "+")
            );
            $(R.id.analysis_plus_activity_value).text(summaryData.WeekActiveStudentCount);
            $(R.id.analysis_plus_activity_change).text(
                    "比上周: %s", summaryData.WeekAddActiveStudentCount.replaceAll("^(?=\\d)", "+")
            );
            $(R.id.analysis_plus_study_value).text(summaryData.WeekStudyScore);
            $(R.id.analysis_plus_study_change).text(
                    "比上周: %s", summaryData.WeekAddAStudyScore.replaceAll("^(?=\\d)", "+")
            );
        }
        // Without summary data the whole header grid is hidden rather than showing stale or empty
        // numbers.
        $(R.id.analysis_plus_header_grid).visible(summaryData != null);

        // A fresh adapter on each load replaces the card list with the new ClassData.
        mItemsViewer.setAdapter(new ListItemAdapter<StudyMainClass>(model.ClassData) {
            @Override
            public ItemViewer<StudyMainClass> newItemViewer(int viewType) {
                return new ListItemViewer<StudyMainClass>(R.layout.fragment_detail_pack_analysis_plus_item) {

                    @Override
                    public void onBinding(StudyMainClass smc, int position) {
                        $(R.id.class_item_name).text(smc.ClassName);
                        $(R.id.class_item_detail).html("共 <font color='#%s'>%d</font> 人 活跃 <font color='#%s'>%d</font> 人",
                                com.andframe.R.color.colorPrimary, smc.Count,
                                com.andframe.R.color.colorPrimary, smc.ActiveCount);
                        if (Math.random() > 0.5 && App.app().isDebug()){
                            smc.TeacherNames = "测试教师";
                        }
                        $(R.id.class_item_teacher).textGoneIfEmpty(smc.TeacherNames);
                    }
                };
            }
        });
    }

}
