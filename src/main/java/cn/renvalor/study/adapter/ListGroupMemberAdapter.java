/*
 * Binds group members to item_group_member rows and lets a row dial the member's mobile number.
 * The adapter keeps one GroupConfig and passes that same instance to every GroupMemberViewer it
 * creates, so the permission checks in each binding read shared state. The role label is measured
 * before the name is bound because its width sets the name's right margin.
 */
package cn.renvalor.study.adapter;

import android.text.TextUtils;

import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupMemberItem;
import cn.renvalor.study.util.AfSkipActivity;

import com.andframe.$;
import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;

import java.util.List;

public class ListGroupMemberAdapter extends ListItemAdapter<GroupMemberItem> {

    private GroupData.GroupConfig config;

    public ListGroupMemberAdapter(List<GroupMemberItem> data, GroupData.GroupConfig config) {
        super(data);
        this.config = config;
    }

    @Override
    public ItemViewer<GroupMemberItem> newItemViewer(int viewtype) {
        return new GroupMemberViewer(config);
    }

    @BindLayout(R.layout.item_group_member)
    public static class GroupMemberViewer extends ListItemViewer<GroupMemberItem> {


        private GroupData.GroupConfig config;

        GroupMemberViewer(GroupData.GroupConfig config) {
            this.config = config;
        }

        @Override
        public void onBinding(GroupMemberItem item, int position) {
            // The role label is hidden when empty and then measured; its x width feeds the name
            // margin below, so this must stay ahead of the name binding.
            int width = $(R.id.lgm_role).textGoneIfEmpty(item.RoleName).measure().x;
            $(R.id.lgm_avatar).avatar(item.HeadUrl);
            $(R.id.lgm_assistant).textGoneIfEmpty(item.LastMsg);
            // The assess control shows only for a managing role, a group with at least one check
            // type, and a row that is not the logged-in user. The null check comes before size(),
            // so a missing list simply hides it.
            $(R.id.lgm_assess).visible(config.IsManageRole
                    && config.CheckTypeNames != null
                    && config.CheckTypeNames.size() > 0
                    && !TextUtils.equals(item.UserId, App.app().getLoginUser().UserId));
            $(R.id.lgm_name)
                    .html("<strong>%s</strong><small>%s<small>", item.Name, TextUtils.isEmpty(item.TeacherInfo) ? "" : item.TeacherInfo)
                    .marginRight(TextUtils.isEmpty(item.RoleName) ? 0 : (width + AfDensity.dp2px(5)));
        }

        @BindClick(R.id.lgm_phone)
        public void onPhoneClick() {
            // An empty MobileCode skips dialing. A failing dial call is caught and shown as an
            // error toast, whose message names missing permission or no dialer page.
            try {
                if (!TextUtils.isEmpty(mModel.MobileCode))
                    AfSkipActivity.call(getContext(), mModel.MobileCode);
            } catch (Exception e) {
                $.toaster(this).error("权限不足或者找不到拨号页面", e);
            }
        }
    }
}
