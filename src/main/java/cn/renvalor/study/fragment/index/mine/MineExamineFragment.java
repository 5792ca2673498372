package cn.renvalor.study.fragment.index.mine;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.examine.ExamineNotesFragment;
import cn.renvalor.study.fragment.examine.ExamineResultFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.Date;
import java.util.List;

@BindLayout(R.layout.fragment_mine_examine)
@StatusBarPaddingType(Toolbar.class)
public class MineExamineFragment extends ApItemsFragment<ExamineItem> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;
    private String mQueryText;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mSearchLayout.setOnSearchClickListener((v)->{
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public void onItemClick(ExamineItem item, int index) {
        if (item.checkNormalCode(this)) {
            if (item.TestStatus == 1 || item.TestStatus == 2) {
                //进入考场
                startFragment(ExamineNotesFragment.class,
                        "EXTRA_DATA", item.Id, "EXTRA_DEPUTY", 2, "EXTRA_INDEX", item);
            } else if (item.TestStatus == 9 && item.PassMode >= 0) {
                //查看考试结果
                startFragment(ExamineResultFragment.class,
                        "EXTRA_DATA", item.Id, "EXTRA_INDEX", item);
            }
        }
    }

    @Override
    public List<ExamineItem> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listMyTest(mQueryText, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemViewer<ExamineItem> newItemViewer(int itemType) {
        return new ListItemViewer<ExamineItem>(R.layout.fragment_mine_examine_item) {
            @Override
            public void onBinding(ExamineItem item, int row) {
                $(R.id.examine_item_title).text(item.Name);
                $(R.id.examine_item_preview).avatar(item.HeadUrl);
                $(R.id.examine_item_from).text(item.StartTestTime);
                $(R.id.examine_item_error).visible(item.NormalCode > 0 && item.NormalCode != 3);
                $(R.id.examine_item_end).visible(item.NormalCode == 3);
                if (item.TestStatus == 0) {
                    updateTime();
                } else if (item.TestStatus == 1) {
                    $(R.id.examine_item_progress).text("进入考试").textColorId(com.valnora.R.color.colorBlueDark);
                } else if (item.TestStatus == 2) {
                    $(R.id.examine_item_progress).text("继续考试").textColorId(com.valnora.R.color.colorBlueDark);
                } else if (item.TestStatus == 3) {
                    $(R.id.examine_item_progress).text("停止入场").textColorId(com.valnora.R.color.colorRed);
                } else if (item.TestStatus == 9) {
                    if (item.PassMode == -1) {
                        $(R.id.examine_item_progress).text("缺考").textColorId(com.valnora.R.color.colorRed);
                    } else if (item.PassMode == 0) {
                        $(R.id.examine_item_progress).html("<font color='#%s'>%s</font>分<font color='#%s'>(未通过)</font>"
                                , com.valnora.R.color.colorOrange, item.getScore(), com.valnora.R.color.colorRed).textColorId(com.valnora.R.color.colorTextAssistant);
                    } else if (item.PassMode == 1) {
                        $(R.id.examine_item_progress).html("<font color='#%s'>%s</font>分<font color='#%s'>(通过)</font>"
                                , com.valnora.R.color.colorOrange, item.getScore(), com.valnora.R.color.colorGreen).textColorId(com.valnora.R.color.colorTextAssistant);
                    } else {
                        $(R.id.examine_item_progress).text("缺考").textColorId(com.valnora.R.color.colorRed);
                    }
                } else {
                    $(R.id.examine_item_progress).text("考试结束").textColorId(com.valnora.R.color.colorTextAssistant);
                }
            }

            void updateTime() {
                if (!MineExamineFragment.this.isRecycled() && mModel.TestStatus == 0) {
                    Date date = mModel.getStartTestTime();
                    if (date.after(new Date(System.currentTimeMillis() + 1800_000))) {
                        $(R.id.examine_item_progress).html("距离开考：<font color='#%s'>%s</font>"
                                , com.valnora.R.color.colorOrange, AfDateFormat.formatCountdownToSecond(date)).textColorId(com.valnora.R.color.colorTextAssistant);
                        $.dispatch(this::updateTime, 1000);
                    } else {
                        mModel.TestStatus = 1;
                        $(R.id.examine_item_progress).text("进入考试").textColorId(com.valnora.R.color.colorBlueDark);
                    }
                }
            }
        };
    }
}
