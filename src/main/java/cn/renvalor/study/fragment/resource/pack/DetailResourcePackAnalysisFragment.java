/*
 * Shows a learning pack's weekly activity as two charts and a grid of class cards, all filled from
 * one StudyMainInfo loaded by pack id. onViewCreated first builds both charts around placeholder
 * data sets and a shared x-axis formatter, then sets up the grid. Each load in onTaskLoaded swaps
 * real values into those kept data sets and stores the model and its ActiveData list. The click
 * handlers and the formatter read that state, so before the first load they do nothing or fall
 * back to plain numbers. Tapping a card or the manager button opens a child pager with the same
 * pack id.
 */
package cn.renvalor.study.fragment.resource.pack;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.pack.analysis.PackAnalysisClassFragment;
import cn.renvalor.study.fragment.resource.pack.analysis.PackAnalysisClassManagerFragment;
import cn.renvalor.study.model.service3.resource.pack.analysis.home.StudyMainActive;
import cn.renvalor.study.model.service3.resource.pack.analysis.home.StudyMainClass;
import cn.renvalor.study.model.service3.resource.pack.analysis.home.StudyMainInfo;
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @title 日常教学分析
 */
@BindLayout(R.layout.fragment_detail_pack_analysis)
public class DetailResourcePackAnalysisFragment extends ApStatusFragment<StudyMainInfo> {

    /**
     * Pack id taken from the "EXTRA_DATA" extra; it is the key for the service call and is
     * forwarded unchanged to both child pagers.
     */
    @InjectExtra("EXTRA_DATA")
    private String mPackId;

    @BindViewModule
    private ItemsViewer<RecyclerView> mItemsViewer;

    @BindView(R.id.pack_analysis_chart_active_user)
    private LineChart mChartActiveUser;
    @BindView(R.id.pack_analysis_chart_active_study)
    private BarChart mChartActiveStudy;

    /**
     * The line and bar data sets are kept so that each load can replace their entries in place
     * rather than rebuild the chart data.
     */
    private LineDataSet lineUser;

    private BarDataSet barStudy;

    /**
     * Both stay null until the first load; model backs grid clicks and models is what the axis
     * formatter turns x indexes back into week dates.
     */
    private StudyMainInfo model;
    private List<StudyMainActive> models;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Charts must be built before any load arrives, because onTaskLoaded writes into lineUser
        // and barStudy and would hit null otherwise.
        initCharts();
        initItemsViewer();
        $(R.id.pack_analysis_class_manager).clicked(view->{
            startPager(PackAnalysisClassManagerFragment.class,"EXTRA_DATA",mPackId);
        });
    }

    private void initItemsViewer() {
        // Two cards per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(),2);
        mItemsViewer.getItemsView().setLayoutManager(manager);
        mItemsViewer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before the first load are ignored; position indexes ClassData directly
                // because that same list is handed to the grid's adapter.
                if (model != null && model.ClassData != null) {
                    startPager(PackAnalysisClassFragment.class,
                            "EXTRA_DATA",mPackId,
                            "EXTRA_GROUP",model.ClassData.get(position).GroupId,
                            "EXTRA_DEPUTY",model.ClassData.get(position).ClassName);
                }
            }
        });
    }

    private void initCharts() {
        // One formatter serves both x axes, since both charts place week i at x = i.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int valueInt = (int) value;
                try {
                    // The modulo keeps the index inside the list, e.g. value 7.0 with 5 weeks
                    // reads models[2].
                    StudyMainActive active = models.get(valueInt % models.size());
                    Date date = AfDateFormat.STANDARD.parse(active.WeekStartDate);
                    return AfDateFormat.DAY.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    return super.getFormattedValue(value);
                }
            }
        };
        initChartUser(getContext(),formatter);
        initChartStudy(getContext(),formatter);
    }

    private void initChartUser(Context context, ValueFormatter formatter) {
        Legend legendUser = mChartActiveUser.getLegend();
        // The single unnamed line needs no legend.
        legendUser.setEnabled(false);
        YAxis rightAxisUser = mChartActiveUser.getAxisRight();
        rightAxisUser.setEnabled(false);
        YAxis leftAxisUser = mChartActiveUser.getAxisLeft();
        // Pinning the floor at 0 keeps a week with few users from being drawn as the bottom of the
        // chart.
        leftAxisUser.setAxisMinimum(0f);
        mChartActiveUser.setEnabled(false);
        XAxis xAxisUser = mChartActiveUser.getXAxis();
        xAxisUser.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisUser.setDrawGridLines(false);
        xAxisUser.setValueFormatter(formatter);
        // A one-point placeholder gives the chart a data set to attach now; onTaskLoaded later
        // replaces its values.
        lineUser = new LineDataSet(
                Collections.singletonList(new Entry(0f,0f)),"");
        lineUser.setColor(ContextCompat.getColor(context, com.valnora.R.color.colorRed));
        lineUser.setDrawValues(false);
        lineUser.setDrawCircles(false);
        lineUser.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        LineData dataUser = new LineData(Collections.singletonList(lineUser));
        mChartActiveUser.setData(dataUser);
        Description descUser = mChartActiveUser.getDescription();
        descUser.setPosition(125,25);
        descUser.setText("活跃用户数");
    }

    private void initChartStudy(Context context, ValueFormatter formatter) {
        mChartActiveStudy.setFitBars(true);
        YAxis rightAxisStudy = mChartActiveStudy.getAxisRight();
        rightAxisStudy.setEnabled(false);
        YAxis leftAxisStudy = mChartActiveStudy.getAxisLeft();
        leftAxisStudy.setAxisMinimum(0f);
        mChartActiveStudy.setEnabled(false);
        XAxis xAxisStudy = mChartActiveStudy.getXAxis();
        xAxisStudy.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisStudy.setDrawGridLines(false);
        xAxisStudy.setValueFormatter(formatter);

        // The legend stays on here because the stack labels name the four bar segments.
        Legend legendStudy = mChartActiveStudy.getLegend();
        legendStudy.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legendStudy.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legendStudy.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legendStudy.setDrawInside(false);
        legendStudy.setForm(Legend.LegendForm.SQUARE);

        // A four-value array makes every bar a stack of four segments; this zero entry is only a
        // placeholder until the first load.
        barStudy = new BarDataSet(
                Collections.singletonList(new BarEntry(0,
                 new float[]{0f,0f,0f,0f}
                )),"");
        barStudy.setColor(ContextCompat.getColor(context, com.valnora.R.color.colorRed));
        barStudy.setDrawValues(false);
        // Segment colours follow the same order as the stack labels below and the score array
        // built in onTaskLoaded: video, document, exercise, discussion.
        barStudy.setColors(new int[]{
                com.valnora.R.color.colorGreen,
                com.valnora.R.color.colorOrange,
                com.valnora.R.color.colorRed,
                com.valnora.R.color.colorBlue
        },context);
        barStudy.setStackLabels(new String[]{"视频学习","文档学习","习题学习","评论讨论"});
        BarData dataStudy = new BarData(Collections.singletonList(barStudy));
        mChartActiveStudy.setData(dataStudy);
        Description descStudy = mChartActiveStudy.getDescription();
        descStudy.setPosition(125,25);
        descStudy.setText("用户活跃度");
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager layoutManager = new ApRefreshLayoutManager(context);
        layoutManager.getLayout().setRefreshHeader(new MaterialHeader(context));
        return layoutManager;
    }

    @Override
    public StudyMainInfo onTaskLoading() throws Exception {
        // Fetches the pack's summary by mPackId; the returned info is what onTaskLoaded renders.
        return $.service31.getStudyMainInfo(mPackId);
    }

    @Override
    public void onTaskLoaded(final StudyMainInfo model) {
        this.model = model;
        // The formatter reads this list, so it must be assigned before the charts are told to
        // redraw.
        models = model.ActiveData;
        List<Entry> userValues = new ArrayList<>(models.size());
        List<BarEntry> knowledgeValues = new ArrayList<>(models.size());
        for (StudyMainActive active:models) {
            // Each week's x is its index in models, e.g. the third week gets x = 2, which is how
            // the formatter maps labels back to dates.
            userValues.add(new Entry(userValues.size(),active.ActiveCount));
            // One stacked bar per week, with segments in the same order as the colours and labels
            // set in initChartStudy.
            knowledgeValues.add(new BarEntry(
                    knowledgeValues.size(),
                    new float[]{
                            active.ScoreVideo,
                            active.ScoreDoc,
                            active.ScoreExer,
                            active.ScoreAct
                    }
            ));
        }
        barStudy.setValues(knowledgeValues);
        lineUser.setValues(userValues);
        // The data objects recompute their value ranges first, then the charts recompute axes and
        // legend; without both, the axes keep the placeholder's range.
        mChartActiveUser.getData().notifyDataChanged();
        mChartActiveStudy.getData().notifyDataChanged();
        mChartActiveUser.notifyDataSetChanged();
        mChartActiveStudy.notifyDataSetChanged();

        // A new adapter is created on every load, so a refresh replaces the whole card list with
        // ClassData.
        mItemsViewer.setAdapter(new ListItemAdapter<StudyMainClass>(model.ClassData) {
            @Override
            public ItemViewer<StudyMainClass> newItemViewer(int viewType) {
                return new ListItemViewer<StudyMainClass>(R.layout.fragment_detail_pack_analysis_class_item) {
                    @Override
                    public void onBinding(StudyMainClass client, int position) {
                        $(R.id.class_item_name).text(client.ClassName);
                        // Shows the class's total and active member counts.
                        $(R.id.class_item_detail).text("共 %d 人 活跃 %d 人",client.Count,client.ActiveCount);
                    }
                };
            }
        });
    }

}
