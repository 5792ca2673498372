package cn.renvalor.study.fragment.index.mine;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListGroupMineAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.group.GroupExitEvent;
import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.group.GroupMineItem;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.lib.umeng.event.NewGroupMsgEvent;
import com.lib.umeng.model.MessageCount;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_mine_group)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class MineGroupFragment extends ApItemsFragment<GroupMineItem> {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(GroupExitEvent e) {
        onRefresh();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        //清除无群组ID的消息提示
        App.app().updateMessageCount((mc) -> {
            if (mc.MyGroupMsgCount != null) {
                $.query(mc.MyGroupMsgCount).where((t) -> TextUtils.isEmpty(t.GroupId))
                        .foreach((t) -> {
                            t.MsgCount = 0;
                            $.event().post(new NewGroupMsgEvent(null, mc, t.GroupId));
                        });
                mc.MyGroupMsgCount = $.query(mc.MyGroupMsgCount).where((t) -> !TextUtils.isEmpty(t.GroupId)).toList();
            }
            return mc;
        });
    }

    @Override
    public List<GroupMineItem> onTaskLoadList(Paging paging) throws Exception {
        List<GroupMineItem> list = $.requireBody($.service3.listMyGroup(ServicePage.from(paging)).execute()).parser();
        //在数据返回更新群组的消息提示
        MessageCount msgcount = App.app().getMessageCount();
        if (msgcount != null && msgcount.MyGroupMsgCount != null && list != null) {
            for (GroupMineItem mg : list) {
                if (mg.Id != null) {
                    MessageCount.GroupMsgCount count = $.query(msgcount.MyGroupMsgCount)
                            .firstOrNull((t) -> mg.Id.equals(t.GroupId));
                    if (count != null) {
                        mg.NewMsgCount = count.MsgCount;
                    }
                }
            }
        }
        return list;
    }

    @Override
    public ItemsViewerAdapter<GroupMineItem> newAdapter(Context context, List<GroupMineItem> list) {
        return mAdapter = new ListGroupMineAdapter(list);
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<GroupMineItem> data) {
        super.onTaskLoadedRefresh(task, data);
        //清除无效的群组消息提示
        App.app().updateMessageCount((msgcount) -> {
            if (msgcount.MyGroupMsgCount != null) {
                $.query(msgcount.MyGroupMsgCount)
                        .where((t) -> $.query(data).all((d) -> !TextUtils.equals(d.Id, t.GroupId)))
                        .foreach((t) -> {
                            t.MsgCount = 0;
                            $.event().post(new NewGroupMsgEvent(null, msgcount, t.GroupId));
                        });
                msgcount.MyGroupMsgCount = $.query(msgcount.MyGroupMsgCount)
                        .where((t) -> $.query(data).any((d) -> TextUtils.equals(d.Id, t.GroupId))).toList();
            }
            return msgcount;
        });
    }

    @Override
    public void onItemClick(GroupMineItem group, int i) {
        startFragment(GroupExhibitionFragment.class, "EXTRA_DATA", group);
        if (group != null && group.Id != null && group.NewMsgCount > 0) {
            //清除已入群的消息提示
            group.NewMsgCount = 0;
            mAdapter.notifyDataSetChanged();
            App.app().updateMessageCount((msgcount) -> {
                if (msgcount.MyGroupMsgCount != null) {
                    MessageCount.GroupMsgCount count = $.query(msgcount.MyGroupMsgCount)
                            .firstOrNull((t) -> group.Id.equals(t.GroupId));
                    if (count != null) {
                        count.MsgCount = 0;
                        $.event().post(new NewGroupMsgEvent(null, msgcount, group.Id));
                    }
                    msgcount.MyGroupMsgCount.remove(count);
                }
                return msgcount;
            });
        }
    }
}
