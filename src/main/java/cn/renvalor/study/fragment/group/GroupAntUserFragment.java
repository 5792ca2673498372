/*
 * Shows a group's members as a letter-grouped list with a side index bar, and hands the tapped
 * member back to a caller-supplied handler. start stores the handler in a static field and opens
 * the page, and onViewCreated moves it into the instance and clears the static, so each handler is
 * taken once. onTaskLoadList fetches the members, and the adapter's set reorders them, inserts
 * header rows and fills the side bar. onItemClick passes a real member to the handler and closes
 * the page.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupAntUser;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.util.CharacterParser;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.Pager;
import com.andframe.api.task.handler.LoadSuccessHandler;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.gjiazhe.wavesidebar.WaveSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@BindLayout(R.layout.fragment_group_ant_user)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class GroupAntUserFragment extends ApItemsFragment<GroupAntUser> {

    /**
     * Holds the handler only between start and the new page's onViewCreated; it is a single slot,
     * so a second start before that point replaces the first handler.
     */
    private static LoadSuccessHandler<GroupAntUser> HANDLER;


    /**
     * Use this to open the page: without a stored handler the page closes itself in onViewCreated.
     */
    public static void start(Pager context, GroupData.GroupConfig data, LoadSuccessHandler<GroupAntUser> handler) {
        HANDLER = handler;
        context.startPager(GroupAntUserFragment.class, "EXTRA_DATA", data);
    }

    @InjectExtra("EXTRA_DATA")
    private GroupData.GroupConfig mGroup;

    private LoadSuccessHandler<GroupAntUser> mHandler;

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private WaveSideBar mWaveSideBar;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // With no handler nothing can receive the selection, so the page is closed.
        if (HANDLER == null) {
            finish();
        }
        mHandler = HANDLER;
        // Cleared so that a later opening without start cannot reuse this handler.
        HANDLER = null;

        // Scrolls to the first row whose Index equals the tapped entry; because set puts each
        // header row before its members, that row is the header. Nothing scrolls if the layout
        // manager is not linear or no row matches.
        mWaveSideBar.setOnSelectIndexItemListener(index -> {
            RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                for (int i = 0; i < mAdapter.size(); i++) {
                    if (mAdapter.get(i).Index.equals(index)) {
                        ((LinearLayoutManager) manager).scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public List<GroupAntUser> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listGroupAntUser(mGroup.Id).execute()).parser();
    }

    @Override
    public void initItemsAnimated(AnimatedAdapter<GroupAntUser> adapter) {
        adapter.setEnableAnimated(false);
    }

    @Override
    public ItemsViewerAdapter<GroupAntUser> newAdapter(Context context, List<GroupAntUser> list) {
        mAdapter = new ListItemAdapter<GroupAntUser>() {

            @Override
            public void set(List<GroupAntUser> list) {
                // An empty list goes straight to the base adapter and leaves the side bar as it
                // was; otherwise the list is rebuilt with headers first.
                if (!list.isEmpty()) {
                    GroupAntUser myself = null;
                    CharacterParser instance = CharacterParser.getInstance();
                    for (GroupAntUser item : list) {
                        // Index is the upper-cased first letter of the spelling CharacterParser
                        // returns for the name; a name that yields nothing gets "Z".
                        String selling = instance.getSelling(item.Name).toUpperCase();
                        item.Index = selling.length() > 0 ? selling.substring(0, 1) : "";
                        if (TextUtils.isEmpty(item.Index)) {
                            item.Index = "Z";
                        }
                        // The entry with this fixed UserId gets Index "a" and is held back as
                        // myself instead of being sorted with the others.
                        if (item.UserId.equals("00000000-0000-0000-0000-000000000000")) {
                            item.Index = "a";
                            myself = item;
                        }
                    }
                    List<GroupAntUser> users = new ArrayList<>(list);
                    if (myself != null) {
                        // myself leaves the sorted rows and comes back only at the top for
                        // managers, so other users never see it.
                        users.remove(myself);
                    }
                    // Collections.sort is stable, so sorting by Name and then by Index orders rows
                    // by Index with names ordered inside each letter: Bob(B), Amy(A), Al(A)
                    // becomes Al, Amy, Bob.
                    Collections.sort(users, (o1, o2) -> o1.Name.compareTo(o2.Name));
                    Collections.sort(users, (o1, o2) -> o1.Index.compareTo(o2.Index));
                    // Header rows are GroupAntUser objects with only Index set; their null UserId
                    // makes them view type 1 and makes onItemClick ignore them.
                    GroupAntUser user = new GroupAntUser();
                    if (!users.isEmpty()) {
                        user.Index = users.get(0).Index;
                        users.add(0, user);
                    }
                    // Adds a header wherever the first character of Index changes. For [header A,
                    // Amy, Bob], at i=2 Bob's B differs from A, so a B header goes in at 2, and
                    // i++ steps past it so Bob, now at 3, is not compared with his own header.
                    for (int i = 1; i < users.size(); i++) {
                        GroupAntUser user1 = users.get(i);
                        GroupAntUser user2 = users.get(i - 1);
                        if (user1.Index.charAt(0) != user2.Index.charAt(0)) {
                            user = new GroupAntUser();
                            user.Index = user1.Index;
                            users.add(i++, user);
                        }
                    }
                    // Managers get a top row: the held-back entry, or a new one named "所有人（N）"
                    // (everyone) where N is the loaded count, such as 所有人（12） for 12 members,
                    // marked with the ⭐ index.
                    if (mGroup.IsManageRole) {
                        if (myself == null) {
                            myself = new GroupAntUser();
                            myself.UserId = new UUID(0,0).toString();
                            myself.Name = "所有人（" + list.size() + "）";
                        }
                        myself.Index = "⭐";
                        users.add(0, myself);
                    }
                    // LinkedHashSet keeps first-seen order and drops repeats, so the side bar
                    // lists ⭐ when present, then each letter once in row order.
                    Set<String> indexes = new LinkedHashSet<>();
                    for (GroupAntUser ant : users) {
                        indexes.add(ant.Index);
                    }
                    mWaveSideBar.setIndexItems($.query(indexes).toArrays(new String[0]));
                    list = users;
                }
                super.set(list);
            }

            @Override
            public ItemViewer<GroupAntUser> newItemViewer(int viewType) {
                return GroupAntUserFragment.this.newItemViewer(viewType);
            }

            @Override
            public int getItemViewType(int position) {
                // Only header rows have a null UserId, so only they use view type 1.
                return get(position).UserId == null ? 1 : 0;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        };
        return mAdapter;
    }

    @Override
    public ItemViewer<GroupAntUser> newItemViewer(int viewType) {
        // Type 1 rows show only the letter; all other rows show name, role and avatar.
        if (viewType == 1) {
            return new ListItemViewer<GroupAntUser>(R.layout.fragment_group_ant_user_group) {
                @Override
                public void onBinding(GroupAntUser data, int position) {
                    $().text(data.Index);
                }
            };
        }
        return new ListItemViewer<GroupAntUser>(R.layout.fragment_group_ant_user_item) {
            @Override
            public void onBinding(GroupAntUser data, int position) {
                $(R.id.ant_user_item_name).text(data.Name);
                $(R.id.ant_user_item_level).text(data.RoleName);
                $(R.id.ant_user_item_avatar).avatar(data.HeadUrl);
            }
        };
    }

    @Override
    public void onItemClick(GroupAntUser data, int position) {
        // Header rows carry no UserId and are ignored; a real member goes to the handler and the
        // page closes.
        if (mHandler != null && data != null && data.UserId != null) {
            mHandler.onSuccess(data);
            finish();
        }
    }
}
