/*
 * Shows practice and test records, one item_resource_practice row per ExampleRecord. Binding sets
 * avatar, title and date, then toggles two status markers from NormalCode. It fills the assistant
 * line by ResType: 1 shows correct rate and time used, and 2 shows score, pass state and time
 * used. An unfinished record of either type instead gets a red prompt to continue, and any other
 * ResType leaves that line unset.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.mine.ExampleRecord;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public class ListExampleRecordAdapter extends ListItemAdapter<ExampleRecord> {
    public ListExampleRecordAdapter(List<ExampleRecord> data) {
        super(data);
    }

    @Override
    public ItemViewer<ExampleRecord> newItemViewer(int viewtype) {
        return new ExamRecordItem();
    }

    @BindLayout(R.layout.item_resource_practice)
    public static class ExamRecordItem extends ListItemViewer<ExampleRecord> {

        @Override
        public void onBinding(ExampleRecord item, int position) {

            $(R.id.record_item_avatar).avatar(item.HeadUrl);
            $(R.id.record_item_title).text(item.Title);
            $(R.id.record_item_date).text(item.ExamTime);
            // NormalCode 3 shows only the end marker, any other positive code shows only the error
            // marker, and zero or negative shows neither. For example, 3 shows end, 2 shows error
            // and 0 hides both.
            $(R.id.record_item_end).visible(item.NormalCode == 3);
            $(R.id.record_item_error).visible(item.NormalCode > 0 && item.NormalCode != 3);
            if (item.ResType == 1) {
                if (item.IsOver) {
                    // The correct rate fills the first text slot and the time used the second; the
                    // whole line takes the assistant colour.
                    $(R.id.record_item_assistant).html("正确 <font color='#%s'>%s</font>  用时 %s", com.valnora.R.color.colorOrange, item.CorrectRate, item.UseTime)
                            .textColorId(com.valnora.R.color.colorTextAssistant);
                } else {
                    $(R.id.record_item_assistant).text("未完成，点击继续练习").textColorId(com.valnora.R.color.colorRed);
                }
            } else if (item.ResType == 2) {
                if (item.IsOver) {
                    // Both the result word and its colour follow IsPass: a pass shows 通过 in green
                    // and a fail shows 未通过 in red, after the score from getTestScore.
                    $(R.id.record_item_assistant).html("<font color='#%s'>%s</font>分<font color='#%s'>（%s）</font> 用时  %s", com.valnora.R.color.colorOrange, item.getTestScore(), item.IsPass ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorRed, item.IsPass ? "通过" : "未通过", item.UseTime).textColorId(com.valnora.R.color.colorTextAssistant);
                } else {
                    $(R.id.record_item_assistant).text("未完成，点击继续测试").textColorId(com.valnora.R.color.colorRed);
                }
            }
        }
    }
}
