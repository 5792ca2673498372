/*
 * Lists the user's training records in pages, filtered by an optional keyword from the title
 * search bar. A search click saves the keyword and triggers a refresh. Each page load then sends
 * that saved keyword with the paging window to the service. Every row is bound by one item viewer
 * that formats the name, status, category, grade, time span and the theory and practical results.
 */
package cn.renvalor.study.fragment.index.mine;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.mine.Train;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_train)
@StatusBarPaddingType(Toolbar.class)
public class MineTrainFragment extends ApItemsFragment<Train> {

    //标题栏模块
    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;
    //搜索文字
    private String mQueryText;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The keyword is only read when search is clicked, not on every keystroke. Later pages
        // keep using the saved value until the next search.
        mSearchLayout.setOnSearchClickListener(view -> {
            //保存搜索关键字
            mQueryText = mSearchLayout.getQueryText();
            //刷新列表
            onRefresh();
        });
    }

    @Override
    public List<Train> onTaskLoadList(Paging paging) throws Exception {
        // mQueryText is null until the first search click, so the first load sends a null keyword.
        // ServicePage.from converts the framework's paging state into the service's page
        // parameters.
        return $.requireBody($.service3
                .listMyTrain(mQueryText, ServicePage.from(paging))
                .execute()).parser();
    }

    //创建列表item视图
    @Override
    public ItemViewer<Train> newItemViewer(int i) {
        return new ListItemViewer<Train>(R.layout.fragment_mine_train_item) {

            @Override
            public void onBinding(Train item, int position) {
                $(R.id.train_item_name).text(item.TrainName);
                $(R.id.train_item_status).text(item.StatusName);
                $(R.id.train_item_type).text("类别：%s", item.TypeName);
                $(R.id.train_item_level).text("级别：%s", item.GradeName);
                $(R.id.train_item_time).text(item.StartEndTimeName);
                //理论
                if (item.TheoryStatus == 0) {
                    // Theory status 0 means no exam has been taken yet, so no score is shown.
                    $(R.id.train_item_theory).text("理论：未考试");
                } else {
                    // Any non-zero status other than 1 shows the score with a red "not passed"
                    // label. For example, status 1 gives green "passed" and status 2 gives red
                    // "not passed".
                    $(R.id.train_item_theory).html("理论：<font color='#%s'>%s</font>分<font color='#%s'>（%s）</font>", com.valnora.R.color.colorOrange, item.getTheoryScore(), item.TheoryStatus == 1 ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorRed, item.TheoryStatus == 1 ? "通过" : "未通过");
                }
                //实操
                if (item.OperStatus == -1) {
                    // Practical status -1 means no practical test is required for this training,
                    // which is checked before the not-tested case.
                    $(R.id.train_item_operate).text("实操：不要求");
                } else if (item.OperStatus == 0) {
                    $(R.id.train_item_operate).text("实操：未测试");
                } else {
                    // As with theory, only status 1 counts as passed. Every other value below here
                    // is shown as failed, with the score in orange.
                    $(R.id.train_item_operate).html("实操：<font color='#%s'>%s</font>分<font color='#%s'>（%s）</font>", com.valnora.R.color.colorOrange, item.getOperScore(), item.OperStatus == 1 ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorRed, item.OperStatus == 1 ? "通过" : "未通过");
                }
            }
        };
    }
}
