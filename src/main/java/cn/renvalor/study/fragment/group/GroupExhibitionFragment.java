/*
 * Shows one group's page: a paged list of group messages, a header with a banner of top items and
 * a list of resources, and a bottom input panel for writing new posts. onTaskLoadList fetches the
 * full GroupData for the first page, or whenever none is held yet, and fetches only messages for
 * later pages. onTaskLoadedRefresh then hands that GroupData to showExhibition, which fills the
 * banner, the resource list and the panel selectors. The panel view, mPost, mAntUserList and
 * mLinksMap are state shared by the panel binders, the mention watcher and submitTask, which sends
 * mPost with the uploaded file URLs and then refreshes. A repeating task started in onViewCreated
 * polls the newest messages and puts unseen ones at the top.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.TeeStudy;
import cn.renvalor.study.adapter.BannerAdapter;
import cn.renvalor.study.adapter.ListGroupMessageAdapter;
import cn.renvalor.study.adapter.ListMineResourceAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.event.group.GroupExitEvent;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupAntUser;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupMessage;
import cn.renvalor.study.model.service3.group.GroupPostMessage;
import cn.renvalor.study.model.service3.message.UserInfo;
import cn.renvalor.study.model.service3.resource.item.ItemResourceMine;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.interpreter.ModelChecker;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.query.ListQuery;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.task.builder.Builder;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.feature.AfJsoner;
import com.andframe.impl.viewer.ViewerWrapper;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.fragment_group_exhibition)
@ItemsHeader(R.id.group_exhibition_header_lyt)
@StatusBarPaddingType(Toolbar.class)
public class GroupExhibitionFragment extends ApItemsFragment<GroupMessage>
        implements PopupMenu.OnMenuItemClickListener {

    /**
     * Optional extras. When the fragment is opened with post content or images, onViewCreated
     * submits them right away; both fields start as empty objects.
     */
    @InjectExtra(necessary = false, value = "EXTRA_MAIN")
    private GroupPostMessage mPostContent = new GroupPostMessage();
    @InjectExtra(necessary = false, value = "EXTRA_DEPUTY")
    private List<String> mPostImages = new ArrayList<>();
    /**
     * Required extra. Its Id keys every service call, and startPager appends it to multi-argument
     * page starts.
     */
    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    @BindView
    private Toolbar mToolbar;
    @BindViewModule(R.id.group_exhibition_resources)
    private ItemsViewer<?> mItemsResource;
    @BindView(R.id.group_exhibition_header_lyt)
    private View mHeaderView;
    @BindView
    private Banner mBanner;

    /**
     * Holds the input panel found in onViewCreated. Every input dialog reuses it as its custom
     * view, and its tag serves as a scratch flag during send validation.
     */
    private View mPanelView;
    private ListMineResourceAdapter mAdapterResource = new ListMineResourceAdapter(new ArrayList<ItemResourceMine>());
    /**
     * Latest GroupData from a first-page load. It is null until then, and the menu, the input
     * panel and showExhibition-dependent code return early or skip work while it is null.
     */
    GroupData mExhibition;
    /**
     * Draft post shared by the panel binders, submitTask and the mention watcher. It is
     * package-private so the watcher can write AntUserIdList.
     */
    GroupPostMessage mPost = new GroupPostMessage();
    /**
     * Keyed by UserId, so a user can be mentioned only once. mPost.AntUserIdList is kept as the
     * JSON of these ids.
     */
    Map<String, GroupAntUser> mAntUserList = new HashMap<>();
    /**
     * Holds at most one link, because putLink clears the map before it inserts. The key is the
     * display title and the value is the typed URL.
     */
    private Map<String, String> mLinksMap = new HashMap<>();
    /**
     * Stamped by each list load. The poller skips its request within 3000 ms of this stamp, so it
     * does not repeat a load that just ran.
     */
    private long lastRefreshTime = 0;
    /**
     * Built once and never reset, so timerUpdate starts a single polling chain.
     */
    private Builder timerTaskBuilder = null;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mGroup.Name);
        mItemsResource.setAdapter(mAdapterResource);
        // Resource clicks open the item's page from this fragment, so they go through the
        // startPager override below.
        mItemsResource.setOnItemClickListener((parent, itemView, position, id) -> {
            ItemResourceMine item = mAdapterResource.get(position);
            item.startPager(GroupExhibitionFragment.this);
        });
        mPanelView = $(R.id.group_exhibition_panel).breakView();
        ApCommonBarBinder binder = new ApCommonBarBinder(new ViewerWrapper(mPanelView)).setSmart(true);
        binder.select(R.id.group_exhibition_panel_share, "不分享", "分享")
                .bind((b, objects, shareFlag) -> {
                    // The share selector's chosen value goes straight into the draft.
                    mPost.shareFlag = shareFlag;
                });
        ApCommonBarBinder.DateBinder close = binder.date(R.id.group_exhibition_panel_close)
                .bind((b, date) -> {
                    mPost.endDate = AfDateFormat.format("yyyy-MM-dd", date);
                });
        ApCommonBarBinder.DateBinder start = binder.date(R.id.group_exhibition_panel_start)
                .bind((b,date) -> {
                    mPost.startDate = AfDateFormat.format("yyyy-MM-dd", date);
                    // When a start date is picked and no end date is set yet, the close picker is
                    // set to the start plus 630000000 ms, which is 175 hours, i.e. 7 days 7 hours
                    // later.
                    if (mPost.endDate == null) {
                        close.value(new Date(date.getTime() + 630000000L));
                    }
                });
        binder.month(R.id.group_exhibition_panel_month).format("y-M")
                .bind((b,date) -> {
                    // The month is stored in "yyyy年MM月" form, while the picker itself displays
                    // "y-M".
                    mPost.month = AfDateFormat.format("yyyy年MM月", date);
                });
        start.verifyBefore(close);
        close.verifyAfter(start);
        mBanner.setDelayTime(3000);
        mBanner.setBannerAnimation(Transformer.Stack);
        mBanner.setImageLoader(new BannerAdapter());
        mBanner.setBannerStyle(5);
        // A banner position indexes mExhibition.Tops, the same list showExhibition feeds to the
        // banner, so a click opens the matching top item.
        mBanner.setOnBannerListener(position -> (mExhibition.Tops.get(position)).startPager(this));

        // Pending post from the extras. With content, the images are uploaded and the post is
        // submitted. With only images, the post is reset to chat type 1 and given fixed text
        // first. With neither, nothing is posted.
        if (!TextUtils.isEmpty(mPostContent.content)) {
            $.uploadTask(this, UploadFileType.res_quest, mPostImages, null,
                    (images, voices) -> submitTask(mPostContent, images, voices));
        } else if (!mPostImages.isEmpty()) {
            mPostContent.reset(1);
            mPostContent.content = "自动图片分享。。。";
            $.uploadTask(this, UploadFileType.res_quest, mPostImages, null,
                    (images, voices) -> submitTask(mPostContent, images, voices));
        }
        // Starts polling. Later calls do nothing, because the builder is kept.
        timerUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBanner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-play resumes only when top items exist, matching the cases where showExhibition
        // makes the banner visible.
        if (mExhibition != null && mExhibition.Tops != null && mExhibition.Tops.size() > 0) {
            mBanner.startAutoPlay();
        }
    }

    @Override
    public boolean startPager(Class<?> cls, Object... args) {
        // With more than one argument, the group id is appended as an "EXTRA_GROUP" extra. For
        // example, (cls, "EXTRA_DATA", x) becomes (cls, "EXTRA_DATA", x, "EXTRA_GROUP", id). Zero
        // or one argument passes through unchanged.
        if (args.length > 1) {
            List list = new ArrayList<>(Arrays.asList(args));
            list.add("EXTRA_GROUP");
            list.add(mGroup.Id);
            return super.startPager(cls, list.toArray(new Object[0]));
        } else {
            return super.startPager(cls, args);
        }
    }

    /**
     * Each pass continues only while the fragment is not recycled. The load requests the first 15
     * messages only when the fragment is showing and at least 3000 ms have passed since the last
     * load; otherwise it returns an empty list, which merges to nothing.
     */
    private void timerUpdate() {
        if (timerTaskBuilder == null) {
            timerTaskBuilder = $.task().builder()
                    .prepare(() -> !isRecycled())
                    .load(() -> {
                        if (isShowing() && System.currentTimeMillis() - lastRefreshTime >= 3000) {
                            return $.service3.listGroupMessage(mGroup.Id, ServicePage.page(0, 15));
                        }
                        return new ArrayList<GroupMessage>();
                    })
                    .loadSuccess(list -> {
                        List<GroupMessage> items = mAdapter.getList();
                        // An empty adapter takes the polled list as is. Otherwise polled messages
                        // whose MsgBody.Id is already held are dropped, and the rest go to the top
                        // in server order. For example, held [C,B] and polled [E,D,C] give
                        // [E,D,C,B].
                        if (items.size() == 0) {
                            mAdapter.addAll(list);
                        } else {
                            List<GroupMessage> mAdds = new ArrayList<>(list.size());
                            for (GroupMessage message : list) {
                                boolean exists = false;
                                for (GroupMessage item : items) {
                                    if (TextUtils.equals(item.MsgBody.Id, message.MsgBody.Id)) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) mAdds.add(message);
                            }
                            mAdapter.addAll(0, mAdds);
                        }
                    });
            // The callback given to fina11y posts the same builder again after 3000 ms, so the
            // passes repeat; run() starts the first pass.
            timerTaskBuilder.fina11y(() -> timerTaskBuilder.post(3000)).fina11y().run();
        }
    }

    @BindClick(R.id.include_action_center)
    private void onAddClick(final View v) {
        PopupMenu menu = new PopupMenu(v.getContext(), v);
        if (App.app().isDebug()) {
            menu.inflate(R.menu.menu_group);
        } else {
            if (mExhibition == null) return;
            GroupData.GroupConfig config = mExhibition.GroupConfig;
            menu.getMenu().add(0, R.id.menu_group_member, 0, R.string.menu_group_member)
                    .setIcon(R.drawable.ic_menu_group_member_white_24dp);
            if (config.TimeType == 1) {
                menu.getMenu().add(0, R.id.menu_group_attendance_clock, 0, R.string.menu_group_attendance_clock)
                        .setIcon(R.drawable.ic_menu_group_attendance_clock_white_24dp);
            }
            if (config.TimeType == 2 && config.IsManageRole) {
                menu.getMenu().add(0, R.id.menu_group_scan_sign, 0, R.string.menu_group_scan_sign)
                        .setIcon(R.drawable.ic_menu_group_scan_sign_white_24dp);
            }
            if (config.IsManageRole) {
                menu.getMenu().add(0, R.id.menu_group_named_classes, 0, R.string.menu_group_named_classes)
                        .setIcon(R.drawable.ic_menu_group_named_classes_white_24dp);
            }
            if (!config.IsManageRole) {
                menu.getMenu().add(0, R.id.menu_group_leave_request, 0, R.string.menu_group_leave_request)
                        .setIcon(R.drawable.ic_menu_group_leave_request_white_24dp);
            }
            menu.getMenu().add(0, R.id.menu_group_attendance_query, 0, R.string.menu_group_attendance_query)
                    .setIcon(R.drawable.ic_menu_group_attendance_query_white_24dp);
            menu.getMenu().add(0, R.id.menu_group_message, 0, R.string.menu_group_message)
                    .setIcon(R.drawable.ic_menu_group_message_white_24dp);
            menu.getMenu().add(0, R.id.menu_group_scan_join, 0, R.string.menu_group_scan_join)
                    .setIcon(R.drawable.ic_menu_group_scan_code_white_24dp);
            if (config.IsManageRole) {
                menu.getMenu().add(0, R.id.menu_group_remote, 0, R.string.menu_group_remote)
                        .setIcon(R.drawable.ic_menu_group_airplay_white_24dp);
            }
            if (config.GroupType == 2 && !config.IsManageRole) {
                menu.getMenu().add(0, R.id.menu_group_exit, 0, R.string.menu_group_exit)
                        .setIcon(R.drawable.ic_menu_group_exit_white_24dp);
            }
        }
        // Popup menus hide item icons unless MenuBuilder is told to show them, so the icons set
        // above would not appear otherwise.
        if (menu.getMenu() instanceof MenuBuilder)
            ((MenuBuilder) menu.getMenu()).setOptionalIconsVisible(true);
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    private void onPushLinkClick() {
        $.dialog(this).builder()
                .title("请输入链接地址")
                .inputText(209, "http://", (di, text) -> {
                    if (TextUtils.isEmpty(text)) {
                        toast("链接地址不能为空");
                        return false;
                    } else if (!text.toLowerCase().startsWith("http")) {
                        toast("链接格式不正确");
                        return false;
                    }
                    String link = text.replace("http://", "");
                    putLink(link, text);
                    return true;
                }).show();

    }

    /**
     * as is the shown title and au the URL. The call replaces any earlier link, shows the link
     * row, and wires delete and open-in-WebViewFragment.
     */
    private void putLink(String as, String au) {
        mLinksMap.clear();
        mLinksMap.put(as, au);
        $(mPanelView).query(R.id.group_exhibition_panel_links_lyt).visible();
        $(mPanelView).query(R.id.group_exhibition_panel_links_delete).clicked(v -> clearLink());
        $(mPanelView).query(R.id.group_exhibition_panel_links).text(as).clicked(v -> {
            $.pager().startFragment(WebViewFragment.class, "EXTRA_DATA", au);
        });
    }

    private void clearLink() {
        mLinksMap.clear();
        $(mPanelView).query(R.id.group_exhibition_panel_links_lyt).gone();
    }

    /**
     * ant may be null. When it carries a sender, that user is pre-mentioned. Each open first
     * resets mentions and link, and shows the month and date rows as the current type needs; the
     * type selector shows the rows again as needed.
     */
    @BindClick(R.id.zui_fragment_conversation_speech)
    private void onInputPanelClick(GroupMessage ant) {
        // Nothing opens until GroupData is loaded, because the type list and the manager flag come
        // from it.
        if (mExhibition == null) return;
        mAntUserList.clear();
        mPost.AntUserIdList = null;
        clearLink();
        // mPost keeps its chat type between opens, so the month and date rows are shown again to
        // match that type.
        $(mPanelView).query(R.id.group_exhibition_panel_month).toParent().mixPrev().visible(mPost.chatType == 7);
        $(mPanelView).query(R.id.group_exhibition_panel_start, R.id.group_exhibition_panel_close).toParent().mixPrev().visible(mPost.chatType == 6);
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceGroup);
        builder.setHint("内容至少8个字");
        builder.setView(mPanelView);
        // The type row is hidden when there is at most one chat type, because showExhibition has
        // already chosen it.
        $(mPanelView).query(R.id.group_exhibition_panel_type).toParent().toParent()
                .gone(mExhibition.GroupConfig.ChatTypeNames == null || mExhibition.GroupConfig.ChatTypeNames.size() <= 1);
        // Send checks run in order: ModelChecker on mPost; then text or a voice is required; then
        // text of 1 to 7 characters is rejected. For example, "hello" (5 characters) fails, while
        // empty text with a voice passes.
        builder.setListener((images, voices, content, location, keyboardShow, send) -> {
            mPost.content = content;
            if (!ModelChecker.check(GroupExhibitionFragment.this, mPost)) {
                return false;
            }
            if (TextUtils.isEmpty(content) && voices.size() == 0) {
                toast("请先输入内容");
                return false;
            } else if (content.length() > 0 && content.length() < 8) {
                toast("内容至少8个字符");
                return false;
            }
            // The false tag marks "no missing field yet". The first visible empty field whose hint
            // lacks "非必选" sets it to true, which stops further toasts and blocks the upload.
            mPanelView.setTag(false);
            $(mPanelView).toChildren().toChild(1).foreach(TextView.class, v -> {
                ViewParent parent = v.getParent();
                if (parent instanceof View && mPanelView.getTag().equals(false)) {
                    if (((View) parent).getVisibility() == View.VISIBLE) {
                        if (v.getText().length() == 0 && !v.getHint().toString().contains("非必选")) {
                            GroupExhibitionFragment.this.toast("请先完善信息");
                            mPanelView.setTag(true);
                        }
                    }
                }
            });
            if (mPanelView.getTag().equals(false)) {
                $.uploadTask(GroupExhibitionFragment.this, UploadFileType.res_quest, images, voices,
                        (imageUrls, voiceUrls) -> submitTask(mPost, imageUrls, voiceUrls));
                return true;
            }
            return false;
        });
        // Each input box gets a mention watcher bound to this fragment's mAntUserList and mPost.
        builder.setInitEditText(s -> s.addTextChangedListener(new GroupExhibitionMentionWatcher(this, s)));
        // The link button is offered to managers while no link is held, and always in debug
        // builds.
        if ((mLinksMap.isEmpty() && mExhibition.GroupConfig.IsManageRole) || App.app().isDebug()) {
            builder.setLinkListener(v -> onPushLinkClick());
        }
        // Builds a GroupAntUser from the sender's UserInfo, pre-fills "@name " and records the
        // user, so AntUserIdList holds just that id.
        if (ant != null && ant.MsgBody.UserInfo != null) {
            UserInfo info = ant.MsgBody.UserInfo;
            GroupAntUser user = new GroupAntUser();
            user.HeadUrl = info.HeadUrl;
            user.UserId = info.UserId;
            user.Name = info.UserName;
            user.RoleName = info.UserName;
            builder.setValue("@" + ant.MsgBody.UserInfo.UserName + " ");
            mAntUserList.put(info.UserId, user);
            mPost.AntUserIdList = TeeStudy.gson.toJson($.query(mAntUserList.values()).map(aUser -> aUser.UserId));
        }
        // A failure to show the dialog is only printed; the panel state set above remains.
        try {
            builder.show(getChildFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(GroupMessage item, int position) {
        // A long press opens the panel with the message's sender already mentioned.
        onInputPanelClick(item);
        return true;
    }

    @Override
    public List<GroupMessage> onTaskLoadList(Paging paging) throws Exception {
        // The first page, or any page while no GroupData is held, loads the whole GroupData, whose
        // MsgList is page one. Later pages fetch only messages. Both paths stamp lastRefreshTime
        // to hold off the poller.
        if (mExhibition == null || paging.pageStart() == 0) {
            mExhibition = $.requireBody($.service3.getGroupData(mGroup.Id, ServicePage.from(paging)).execute()).parser();
            lastRefreshTime = System.currentTimeMillis();
            return mExhibition.MsgList;
        } else {
            List<GroupMessage> messages = $.requireBody($.service3.listGroupMsg(mGroup.Id, ServicePage.from(paging)).execute()).parser();
            lastRefreshTime = System.currentTimeMillis();
            return messages;
        }
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<GroupMessage> list) {
        super.onTaskLoadedRefresh(task, list);
        // Runs after the base refresh, so mAdapter already holds the new list when showExhibition
        // writes the counts.
        if (mExhibition != null) {
            showExhibition(mExhibition);
        }
    }

    @Override
    public boolean isEmpty(List<GroupMessage> list) {
        // The page counts as non-empty when top items or resources exist, even with no messages,
        // so the header stays shown.
        if (mExhibition != null) {
            if (mExhibition.Tops != null && mExhibition.Tops.size() > 0)
                return false;
            if (mExhibition.ResList != null && mExhibition.ResList.size() > 0)
                return false;
        }
        return super.isEmpty(list);
    }

    /**
     * Runs on each refresh. It rebinds the panel selectors from GroupConfig, then the banner, the
     * resource list, the counts and the title.
     */
    private void showExhibition(final GroupData exhibition) {
        GroupData.GroupConfig config = exhibition.GroupConfig;
        List<GroupData.TypeName> chatTypeNames = config.ChatTypeNames;
        List<GroupData.User> AcceptUsers = config.AcceptUsers;

        ApCommonBarBinder binder = new ApCommonBarBinder(new ViewerWrapper(mPanelView)).setSmart(true);
        // The receiver selector lists AcceptUsers names, and the chosen index maps back to that
        // user's Id. Without users, tapping the row only shows a toast.
        if (AcceptUsers != null && AcceptUsers.size() > 0) {
            binder.select(R.id.group_exhibition_panel_receiver,
                    $.query(AcceptUsers).map(user -> user.Name).toArrays(new String[0])
            ).bind((b, o, position) -> mPost.acceptUserId = AcceptUsers.get(position).Id);
        } else {
            $(mPanelView).query(R.id.group_exhibition_panel_receiver).toParent().clicked(v -> {
                GroupExhibitionFragment.this.toast("无法获取接收人列表");
            });
        }
        if (chatTypeNames != null && chatTypeNames.size() > 0) {
            CharSequence[] charSequences = $.query(chatTypeNames).map(name -> name.Name).toArrays(new String[0]);
            // The default is the first type with ChatType 1, or the sole entry when there is only
            // one. For example, types [2,5] give no default, while [5] gives 5.
            GroupData.TypeName defStr = $.query(chatTypeNames).firstOrNull(t -> t.ChatType == 1 || chatTypeNames.size() == 1);
            ApCommonBarBinder.SelectBinder selectBinder = binder.select(R.id.group_exhibition_panel_type, charSequences);
            // A type change resets mPost to the new type and clears the fields. Share and receiver
            // are hidden for type 1, task is shown for 2, 4 and 5, month for 7, and start and
            // close for 6.
            selectBinder.bind((b, o, position) -> {
                mPost.reset(chatTypeNames.get(position).ChatType);
                $(mPanelView).query(R.id.group_exhibition_panel_share).text("").toParent().mixPrev().gone(mPost.chatType == 1);
                $(mPanelView).query(R.id.group_exhibition_panel_receiver).text("").toParent().mixPrev().gone(mPost.chatType == 1);
                $(mPanelView).query(R.id.group_exhibition_panel_month).text("").toParent().mixPrev().visible(mPost.chatType == 7);
                $(mPanelView).query(R.id.group_exhibition_panel_task).text("").toParent().mixPrev()
                        .visible(mPost.chatType == 2 || mPost.chatType == 4 || mPost.chatType == 5);
                $(mPanelView).query(R.id.group_exhibition_panel_start, R.id.group_exhibition_panel_close).text("").toParent().mixPrev().visible(mPost.chatType == 6);
            });
            if (defStr != null) {
                selectBinder.value(defStr.Name);
                mPost.reset(defStr.ChatType);
            }
            if (chatTypeNames.size() == 1) {
                $(mPanelView).query(R.id.group_exhibition_panel_type)
                        .toParent().mixNextWith(v -> v.getVisibility() == View.VISIBLE).gone();
            }
        }
        ListQuery<ItemResourceMine> tasks = $.query(exhibition.ResList);
        if (tasks.size() > 0) {
            binder.select(R.id.group_exhibition_panel_task,
                    tasks.map(task -> task.Name).toArrays(new String[0])
            ).bind((b, o, position) -> mPost.taskResId = tasks.get(position).Id);
        } else {
            // With no resources, the task selector offers only a placeholder entry and binds
            // nothing to mPost.taskResId.
            binder.select(R.id.group_exhibition_panel_task, "[无匹配任务]");
        }

        boolean hasTops = exhibition.Tops != null && exhibition.Tops.size() > 0;
        boolean hasResources = exhibition.ResList != null && exhibition.ResList.size() > 0;

        if (hasTops) {
            mBanner.setVisibility(View.VISIBLE);
            mBanner.setImages($.query(exhibition.Tops).map(top -> top.HeadUrl).toList());
            mBanner.setBannerTitles($.query(exhibition.Tops).map(top -> top.Title).toList());
            mBanner.start();
        } else {
            mBanner.setVisibility(View.GONE);
        }

        // While the "more" row is visible, an empty message list shows every resource and hides
        // the row. Otherwise the first 3 are shown, and the row states how many remain: 5
        // resources show 3 and a count of 2. Once hidden, the row stays hidden, so later refreshes
        // show all resources.
        if ($(R.id.group_exhibition_resources_more).isVisible()) {
            if (mAdapter.isEmpty()) {
                $(R.id.group_exhibition_resources_more).gone();
                mAdapterResource.set(exhibition.ResList);
            } else {
                mAdapterResource.set($.query(exhibition.ResList).taken(3).toList());
                $(R.id.group_exhibition_resources_more)
                        .visible(exhibition.ResList != null && exhibition.ResList.size() > 3)
                        .text("还有 %d 个资源未显示，点击显示", exhibition.ResList == null ? 0 : exhibition.ResList.size() - 3)
                        .clicked(v -> {
                            mAdapterResource.set(exhibition.ResList);
                            $(R.id.group_exhibition_resources_more).gone();
                        });
            }
        } else {
            mAdapterResource.set(exhibition.ResList);
        }

        $(mItemsResource.getItemsView()).gone(mAdapterResource.size() == 0);
        $(R.id.group_exhibition_res_bar).gone(mAdapterResource.size() == 0);
        // The message header bar is hidden only when there are no messages but resources exist.
        $(R.id.group_exhibition_header_bar).gone(mAdapter.isEmpty() && hasResources);
        $(R.id.group_exhibition_list_count).text("共" + mAdapter.size() + "条");
        $(R.id.group_exhibition_res_count).text("共" + mAdapterResource.size() + "条");
        mToolbar.setTitle(exhibition.GroupConfig.Name);
    }

    @Override
    public ItemsViewerAdapter<GroupMessage> newAdapter(Context context, List<GroupMessage> list) {
        // Keeps the same adapter in mAdapter, so the poller and showExhibition work on the list
        // that is shown.
        mAdapter = new ListGroupMessageAdapter(list);
        return mAdapter;
    }

    private void submitTask(GroupPostMessage message, List<String> images, List<String> voices) {
        $.task().builder(this)
                .wait(this, "提交")
                .load(() -> {
                    ServiceFileUrls urls = ServiceFileUrls.from(images, voices);
                    // Edits go to this map copy, so message.content keeps its text and a retry
                    // does not append the links twice.
                    Map<String, Object> post = AfJsoner.toMap(message);
                    if (!mLinksMap.isEmpty()) {
                        String content = message.content;
                        for (String title : mLinksMap.keySet()) {
                            content = String.format("%s<br/><a href='%s'>%s</a>",
                                    content, mLinksMap.get(title), title);
                        }
                        post.put("content", content);
                    }
                    return $.requireBody($.service3.postGroupMessage(mGroup.Id, post, urls).execute()).parser();
                })
                .exception(false, e -> $.dialog(GroupExhibitionFragment.this).builder()
                        .title("提交失败")
                        .message($.error().message(e, "提交失败"))
                        .button("取消", (di, w) -> {
                            // Cancel discards the uploaded lists, while retry resubmits with the
                            // same lists without uploading again.
                            $.deleteVoices(voices);
                            $.deleteImages(images);
                        })
                        .button("重试", (di, w) -> {
                            submitTask(message, images, voices);
                        })
                        .show()
                )
                .loadSuccess(false, data -> {
                    $.deleteVoices(voices);
                    // A String body from the service is shown as the toast in place of the default
                    // text.
                    if (data instanceof String) {
                        GroupExhibitionFragment.this.toast(data.toString());
                    } else {
                        GroupExhibitionFragment.this.toast("提交成功");
                    }
                    onRefresh();
                })
                .post();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int iid = item.getItemId();
        // Items open group pages with mGroup, and usually mExhibition, as extras. The attendance
        // query picks its page by TimeType 1 or 2 and by manager role; any other TimeType opens
        // nothing.
        if (iid == R.id.menu_group_member) {
            startFragment(GroupMemberFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
        } else if (iid == R.id.menu_group_attendance_clock) {
            startFragment(GroupAttendanceClockFragment.class, "EXTRA_DATA", mGroup);
        } else if (iid == R.id.menu_group_named_classes) {
            startFragment(GroupNamedClassesFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
        } else if (iid == R.id.menu_group_leave_request) {
            startFragment(GroupLeaveRequestFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
        } else if (iid == R.id.menu_group_attendance_query) {
            if (mExhibition.GroupConfig.TimeType == 1) {
                if (mExhibition.GroupConfig.IsManageRole) {
                    startFragment(GroupAttendanceFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
                } else {
                    startFragment(GroupAttendancePersonalFragment.class, "EXTRA_DATA", mGroup);
                }
            } else if (mExhibition.GroupConfig.TimeType == 2) {
                if (mExhibition.GroupConfig.IsManageRole) {
                    startFragment(GroupAttendanceFlexibleFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
                } else {
                    startFragment(GroupAttendanceDetailPersonFragment.class, "EXTRA_DATA", mGroup);
                }
            }
        } else if (iid == R.id.menu_group_message) {
            startFragment(GroupMessageReviewFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
        } else if (iid == R.id.menu_group_scan_sign) {
            startFragment(GroupScanListFragment.class, "EXTRA_DATA", mGroup);
        } else if (iid == R.id.menu_group_scan_join) {
            startFragment(GroupScanCodeFragment.class, "EXTRA_DATA", mExhibition.GroupConfig);
        } else if (iid == R.id.menu_group_remote) {
            GroupRemoteFragment fragment = new GroupRemoteFragment();
            fragment.setCancelable(false);
            fragment.show(getChildFragmentManager(), "remote");
        } else if (iid == R.id.menu_group_exit) {
            $.dialog(this).builder()
                    .title("退出提示")
                    .message("退出后你从本社团获取的资源将不可用，确定要退出吗？")
                    .button("点错了", null)
                    .button("退出", (di, w) -> {
                        // After confirmation the exit is posted. Only on success are
                        // GroupExitEvent sent and the page finished.
                        $.task().builder(this)
                                .wait(this, "退出")
                                .working(() -> $.requireBody($.service3.postExitGroup(mGroup.Id).execute()).parser())
                                .success(() -> {
                                    postEvent(new GroupExitEvent(mGroup));
                                    finish();
                                })
                                .post();
                    })
                    .show();
        }
        return false;
    }
}
