/*
 * Shows the user's daily tasks as a list. onTaskLoading fetches the tasks from the service in one
 * blocking call, and onTaskLoaded, which takes the same List<TodayTask> type, wraps that list in a
 * layout-based adapter. The adapter's binding builds each row's progress status, score reward text
 * and title, using the shared unit map for the score suffix.
 */
package cn.renvalor.study.fragment.index.mine;

import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.TodayTask;

import com.andframe.adapter.LayoutItemViewerAdapter;
import com.andframe.adapter.ListItemAdapter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.fragment_mine_today_task)
@StatusBarPaddingType(Toolbar.class)
public class MineTodayTaskFragment extends ApStatusFragment<List<TodayTask>> {

    @BindView
    private ListView mListView;

    //适配器
    private ListItemAdapter<TodayTask> mAdapter;

    /**
     * Maps task names to a unit suffix for the score text. get is overridden to return an empty
     * string for unknown names instead of null, so the concatenation never adds the text "null".
     * For example, ScoreOffer 5 on the one mapped task name ends in 5 followed by the per-user
     * unit, while any other task simply ends in 5.
     */
    private Map<String, String> mUnitEnum = new HashMap<String, String>() {
        {
            this.put("邀请注册", "/用户");
        }

        @Override
        public String get(Object key) {
            return super.containsKey(key) ? super.get(key) : "";
        }
    };

    @Override
    public void onTaskLoaded(List<TodayTask> list) {
        //创建适配器
        mListView.setAdapter(mAdapter = new LayoutItemViewerAdapter<TodayTask>(R.layout.item_todytask, list) {

            @Override
            protected void onBinding(TodayTask item, int position) {
                String score = "积分+" + item.ScoreOffer + mUnitEnum.get(item.Name);
                // Status has three cases. A count of 0 shows either a plain pending label (when
                // the max is 1) or a 0/max fraction, so a 0/0 task also lands here. A count equal
                // to the max shows completed in dark green. Anything else shows a fraction, for
                // example count 2 and max 5 gives 2/5 with the count in red.
                if (item.FinishedCount == 0) {
                    if (item.FinishedMax == 1) {
                        $(R.id.litt_status).text("待完成").textColorId(com.valnora.R.color.colorTextAssistant);
                    } else {
                        $(R.id.litt_status).html("已完成 <b>0</b>/%d", item.FinishedMax).textColorId(com.valnora.R.color.colorTextAssistant);
                    }

                } else if (item.FinishedCount == item.FinishedMax) {
                    $(R.id.litt_status).text("已完成").textColorId(com.valnora.R.color.colorGreenDark);
                } else {
                    $(R.id.litt_status).html("<font color='#%s'>已完成</font> <font color='#%s'><b>%d</b></font><font color='#%s'>/%d</font>", com.valnora.R.color.colorGreenDark, com.valnora.R.color.colorRed, item.FinishedCount, com.valnora.R.color.colorTextAssistant, item.FinishedMax);
                }
                $(R.id.litt_assistant).text(score);
                // Any XXX placeholder in the task name is replaced by the app's display name
                // before it is shown.
                $(R.id.litt_title).text(item.Name.replace("XXX", App.app().getAppName()));
            }
        });
    }

    //加载任务
    @Override
    public List<TodayTask> onTaskLoading() throws Exception {
        return $.requireBody($.service3.getTodayTask().execute()).parser();
    }
}
