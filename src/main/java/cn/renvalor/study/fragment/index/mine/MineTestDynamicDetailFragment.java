/*
 * Shows live statistics for one exam item passed as EXTRA_DATA: summary counts in the header, a
 * row per session and room, and a line per submitted paper. Data comes from getTestDynamicData
 * using the item's Id, and onTaskLoaded fills the header and hands the two lists to their
 * adapters. A self-rescheduling Runnable held in the static timer calls onRefresh every 5000 ms
 * while the fragment is alive. It stops once the fragment is recycled or a newer runnable has
 * replaced timer.
 */
package cn.renvalor.study.fragment.index.mine;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.manage.DynamicTestDetail;
import cn.renvalor.study.model.service3.exercise.manage.DynamicTestItem;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

@BindLayout(R.layout.fragment_mine_test_dynamic_detail)
@StatusBarPaddingType(Toolbar.class)
public class MineTestDynamicDetailFragment extends ApStatusFragment<DynamicTestDetail> {

    @BindView
    private Toolbar mToolbar;
    @BindViewModule(R.id.dynamic_detail_posts)
    private ItemsViewer<?> mItemsPosts;
    @BindViewModule(R.id.dynamic_detail_rooms)
    private ItemsViewer<?> mItemsRooms;

    @InjectExtra("EXTRA_DATA")
    private DynamicTestItem mTestItem;

    /**
     * Static, so only one polling loop stays live: each onViewCreated replaces it, and an older
     * runnable that sees timer != this stops without rescheduling.
     */
    private static Runnable timer;

    private RoomAdapter mRoomAdapter = new RoomAdapter();
    private PostAdapter mPostAdapter = new PostAdapter();

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mItemsPosts.setDivisionEnable(false);
        mItemsPosts.setAdapter(mPostAdapter);
        mItemsRooms.setAdapter(mRoomAdapter);
        $.dispatch(timer = new Runnable() {

            private int delay = 0;

            @Override
            public void run() {
                // The first run only sets delay to 5000 and reschedules, so the first refresh
                // comes five seconds later; each later run refreshes and reschedules another 5000
                // ms ahead.
                if (!isRecycled() && timer == this) {
                    // 延时启动
                    if (delay == 0) {
                        delay = 5000;
                    } else {
                        onRefresh();
                    }
                    $.dispatch(delay, this);
                } else if (timer == this) {
                    timer = null;
                }
            }
        });
    }

    @Override
    public DynamicTestDetail onTaskLoading() throws Exception {
        return $.requireBody($.service3.getTestDynamicData(mTestItem.Id).execute()).parser();
    }

    @Override
    public boolean isEmpty(DynamicTestDetail o) {
        // Empty only when all three parts are missing. For example, a null summary with empty
        // posts and null rooms is empty, but any single non-empty part shows the page.
        return super.isEmpty(o) || (o.SummaryInfo == null
                && (o.PostInfos == null || o.PostInfos.size() == 0)
                && (o.TimeRoomInfos == null || o.TimeRoomInfos.size() == 0));
    }

    @Override
    public void onTaskLoaded(DynamicTestDetail data) {
        if (data.SummaryInfo != null) {
            DynamicTestDetail.SummaryInfo info = data.SummaryInfo;
            mToolbar.setTitle(info.Title);
            $(R.id.dynamic_detail_count).html("应到<br/><font color='#%s'>%d人</font>",
                    com.valnora.R.color.colorTextContent, info.Count);
            // Absences above zero are coloured red and passes above zero green; zero counts use
            // the content colour.
            $(R.id.dynamic_detail_lose).html("缺考<br/><font color='#%s'>%d人</font>",
                    info.LoseCount > 0 ? com.valnora.R.color.colorRed : com.valnora.R.color.colorTextContent, info.LoseCount);
            $(R.id.dynamic_detail_testing).html("未交卷<br/><font color='#%s'>%d人</font>",
                    com.valnora.R.color.colorTextContent, info.TestingCount);
            $(R.id.dynamic_detail_pass).html("合格<br/><font color='#%s'>%d人</font>",
                    info.PassCount > 0 ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorTextContent, info.PassCount);
            // The %% prints a literal percent sign after PassRate.
            $(R.id.dynamic_detail_rate).html("合格率<br/><font color='#%s'>%s%%</font>",
                    com.valnora.R.color.colorTextContent, info.PassRate);
            $(R.id.dynamic_detail_avg).html("平均分<br/><font color='#%s'>%s</font>",
                    com.valnora.R.color.colorTextContent, info.getAvgScore());
        }
        // A list is set only when it is non-null, so a null list on refresh leaves the adapter's
        // previous rows in place.
        if (data.PostInfos != null) {
            mPostAdapter.set(data.PostInfos);
        }
        if (data.TimeRoomInfos != null) {
            mRoomAdapter.set(data.TimeRoomInfos);
        }
    }

    /**
     * Static nested adapters hold no reference to the fragment, so each can be created as a field
     * initializer.
     */
    static class RoomAdapter extends ListItemAdapter<DynamicTestDetail.TimeRoomInfo> {
        @Override
        public ItemViewer<DynamicTestDetail.TimeRoomInfo> newItemViewer(int type) {
            return new ListItemViewer<DynamicTestDetail.TimeRoomInfo>(R.layout.fragment_mine_test_dynamic_detail_room) {
                @Override
                public void onBinding(DynamicTestDetail.TimeRoomInfo model, int position) {
                    if (model != null) {
                        // StatusCode.from turns the raw code into the remark text and colour id
                        // shown in the status view.
                        DynamicTestDetail.StatusCode code = DynamicTestDetail.StatusCode.from(model.StatusCode);
                        $(R.id.detail_room_title).text("%s  %s", model.TimeName, model.RoomName);
                        $(R.id.detail_room_status).text(code.remark).textColorId(code.color);
                        $(R.id.detail_room_count).html("应到<br/><font color='#%s'>%d人</font>",
                                com.valnora.R.color.colorTextContent, model.Count);
                        $(R.id.detail_room_lose).html("缺考<br/><font color='#%s'>%d人</font>",
                                model.LoseCount > 0 ? com.valnora.R.color.colorRed : com.valnora.R.color.colorTextAssistant, model.LoseCount);
                        $(R.id.detail_room_testing).html("未交卷<br/><font color='#%s'>%d人</font>",
                                com.valnora.R.color.colorTextContent, model.TestingCount);
                        $(R.id.detail_room_pass).html("合格<br/><font color='#%s'>%d人</font>",
                                model.PassCount > 0 ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorTextContent, model.PassCount);
                        $(R.id.detail_room_rate).html("合格率<br/><font color='#%s'>%s%%</font>",
                                com.valnora.R.color.colorTextContent, model.PassRate);
                        $(R.id.detail_room_avg).html("平均分<br/><font color='#%s'>%s</font>",
                                com.valnora.R.color.colorTextContent, model.getAvgScore());
                    }

                }
            };
        }
    }

    static class PostAdapter extends ListItemAdapter<DynamicTestDetail.PostInfo> {
        @Override
        public ItemViewer<DynamicTestDetail.PostInfo> newItemViewer(int type) {
            return new ListItemViewer<DynamicTestDetail.PostInfo>(R.layout.fragment_mine_test_dynamic_detail_post) {
                @Override
                public void onBinding(DynamicTestDetail.PostInfo model, int position) {
                    if (model != null) {
                        // $() with no id targets the row view itself. It writes name, score, pass
                        // or fail in green or red, room name and post time on one line.
                        $().html("%s，%s分（<font color='#%s'>%s</font>），%s，%s", model.Name, model.getScore(),
                                model.IsPass ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorRed, model.IsPass ? "合格" : "不合格",
                                model.RoomName, model.PostTime);
                    }
                }
            };
        }
    }

}
