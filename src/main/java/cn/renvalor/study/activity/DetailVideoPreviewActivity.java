/*
 * Shows a preview page for a paid video resource: it loads the resource's details, trial length,
 * directory and remarks, fills the header and comment list, and lets the player run a limited
 * trial. When the trial ends it offers a purchase, which opens a purchase fragment. A
 * ResourceBoughtEvent, or a recorded last-bought id matching this resource, replaces this page
 * with the full player page. mHideBuy, read from the EXTRA_MAIN extra, hides the share, collect,
 * price and buy controls and turns the trial-end purchase dialog into a plain notice.
 */
package cn.renvalor.study.activity;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListDirectoryAdapter;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.api.VideoPlayer;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineBuyResourceFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.model.service3.resource.detail.DetailResourcePreview;

import com.andframe.adapter.HeaderFooterItemsAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.lifecycle.OnResume;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.impl.viewer.AfView;
import com.andframe.model.Page;
import com.andframe.util.android.AfDensity;
import com.silencedut.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.activity_detail_video_preview)
public class DetailVideoPreviewActivity extends VideoBaseActivity<DetailResourcePreview> implements VideoPlayer.ProgressListener {

    @BindView(R.id.detail_directory_arrow)
    private View mArrow;
    @BindView(R.id.detail_list_header_lyt)
    private View mHeader;
    @BindViewModule
    private ItemsViewer<?> mItemsViewer;

    private HeaderFooterItemsAdapter<Remark> mCommentAdapter;

    @BindView
    private RecyclerView mRecyclerView;

    @BindView(R.id.detail_directory_lty)
    private ExpandableLayout mExpandableLayout;

    @InjectExtra(necessary = false, value = "EXTRA_GROUP")
    private String mGroupId;

    @InjectExtra(necessary = false, value = "EXTRA_MAIN")
    private boolean mHideBuy = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Registers this activity as the player's progress listener; the three progress callbacks
        // at the end of the class do nothing.
        mVideoPlayer.setProgressChangedListener(this);
        $(R.id.detail_title).text(mResName);
        $(R.id.toolbar_share, R.id.toolbar_collect).gone(mHideBuy);
        // The inner comment adapter starts with no data; when its pager listener fires, the
        // wrapping adapter is notified so the visible list redraws.
        ListResCommentAdapter.PagerListener listener = () -> mCommentAdapter.notifyDataSetChanged();
        ListResCommentAdapter adapter = new ListResCommentAdapter(null, listener);
        mCommentAdapter = new HeaderFooterItemsAdapter<>(adapter);
        // The details header becomes a header row of the comment list, so the details scroll
        // together with the remarks.
        mCommentAdapter.addHeaderView(new AfView(mHeader).breakaway());
        mItemsViewer.setAdapter(mCommentAdapter);
        // The arrow turns 90 degrees while the directory is expanded and back to 0 when collapsed;
        // onTaskLoaded sets this again because it replaces the layout.
        mExpandableLayout.setOnExpandListener(b -> mArrow.setRotation(b ? 90 : 0));
    }

    @Override
    protected void setNestedScrollingEnabled(boolean enabled) {
        // Compares against the base class's stored flag before super updates it, so the list is
        // resized only on a real change; calling super first would skip this block.
        if (mNestedScrollingEnabled != enabled) {
            mRecyclerView.setNestedScrollingEnabled(enabled);
            // When nested scrolling is off, the list gets a fixed height of the screen height
            // minus its top, e.g. 1920 - 600 = 1320 px.
            $(mRecyclerView).height(enabled ? ViewGroup.LayoutParams.MATCH_PARENT : AfDensity.getHeightPixels() - mRecyclerView.getTop());
        }
        super.setNestedScrollingEnabled(enabled);
    }

    @BindClick(R.id.detail_buy)
    public void onBuyResClick() {
        startFragment(MinePurchaseFragment.class, "EXTRA_MAIN", mResId, "EXTRA_DEPUTY", mResName, "EXTRA_DATA", mResData.Price);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourceBoughtEvent event) {
        // Events for other resources are ignored.
        if (TextUtils.equals(event.resId, mResId)) {
            // Clears the static last-bought id so onResumed does not redirect a second time.
            MineBuyResourceFragment.mLastBuyResId = null;
            startPager(DetailVideoPlayerActivity.class, "EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName);
            // Finishing removes the preview, so going back from the player skips it.
            this.finish();
        }
    }

    @OnResume
    public void onResumed() {
        // 最后一次购买的是当前资源时，跳转到播放页面
        if (TextUtils.equals(MineBuyResourceFragment.mLastBuyResId, mResId)) {
            // Reuses the event handler, so the same redirect runs whether the purchase arrived as
            // an event or was only recorded in the static field.
            on(new ResourceBoughtEvent(MineBuyResourceFragment.mLastBuyResId));
        }
    }

    @Override
    public DetailResourcePreview onTaskLoading() throws Exception {
        // Loads with a fixed Page(15, 0); the response body is required and parsed into the
        // preview model.
        Page page = new Page(15, 0);
        return $.requireBody($.service3.getTryResourceVideo(mResId, mGroupId, ServicePage.from(page)).execute()).parser();
    }

    @Override
    public void onTaskLoaded(DetailResourcePreview resource) {
        super.onTaskLoaded(resource);
        // The trial length is scaled by 1000 for the player, e.g. 30 becomes 30000.
        mVideoPlayer.setTryPlayTimeLen(resource.TryPlayTimeLen * 1000);
        // The shown remark count is never below the number of remarks returned: a count of 3 with
        // 5 remarks shows 5.
        resource.RemarkCount = Math.max(resource.RemarkCount, resource.getRemarks().size());
        $(R.id.detail_title).text(resource.Name);
        // The average score is halved for the rating bar: 8 shows 4.0.
        $(R.id.detail_grade).rating(resource.AvgScore / 2.0F);
        $(R.id.detail_author).text(resource.FromName);
        $(R.id.detail_description).html(wrappedHtml(resource));
        // Each stat shows a coloured label above its number; the colour resource id fills the %s
        // slot.
        $(R.id.detail_play_count).html("<font color='#%s'>查看</font><br>%d", com.valnora.R.color.colorTextAssistant, resource.PlayCount);
        $(R.id.detail_buy_count).html("<font color='#%s'>购买</font><br>%d", com.valnora.R.color.colorTextAssistant, resource.BuyCount);
        $(R.id.detail_exer_count).html("<font color='#%s'>习题</font><br>%d", com.valnora.R.color.colorTextAssistant, resource.ExerCount);
        $(R.id.detail_attach_count).html("<font color='#%s'>附件</font><br>%d", com.valnora.R.color.colorTextAssistant, resource.AttachCount);
        $(R.id.detail_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, resource.RemarkCount);
        // The price appears only when it is above zero and buying is not hidden.
        $(R.id.detail_price).html("<font color='#%s'><big><big><big>%s</big></big></big></font> 元", com.valnora.R.color.colorOrange, resource.getPrice())
                .visible(resource.Price > 0 && !mHideBuy);
        $(R.id.detail_buy).visible(!mHideBuy);
        $(R.id.toolbar_collect).checked(resource.IsCollect).gone(mHideBuy);

        if (resource.getDirs().size() > 0) {
            $(R.id.detail_directory_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, resource.getDirs().size());
            // The directory list is measured with its adapter attached, and that height is fixed
            // on the layout's second child so the expanded size fits all entries.
            Point console = $(R.id.detail_directory_list).adapter(new ListDirectoryAdapter(resource.getDirs())).measure();
            $(R.id.detail_directory_lty).toChild(1).height(console.y);
            View[] views = $(R.id.detail_directory_lty).breakChildren();
            // Both children are taken out of the layout and put into a new ExpandableLayout, which
            // takes the old one's place and id. mExpandableLayout now points to the new instance,
            // so the arrow listener must be attached again.
            mExpandableLayout = (ExpandableLayout) $.query(new ExpandableLayout(getContext())).addView(views[0]).addView(views[1]).view();
            $(R.id.detail_directory_lty).replace(mExpandableLayout);
            mExpandableLayout.setId(R.id.detail_directory_lty);
            mExpandableLayout.setBackgroundResource(com.valnora.R.drawable.af_background_panel);
            mExpandableLayout.setOnExpandListener(b -> mArrow.setRotation(b ? 90 : 0));
            // Expands the directory automatically after a 1000 ms delay.
            $.dispatch(() -> mExpandableLayout.expand(), 1000);
        } else {
            // With no directory entries, the whole directory section is hidden.
            $(R.id.detail_directory_lty).gone();
        }

        mCommentAdapter.set(resource.getRemarks());
    }

    /**
     * Drops the fullscreen flag and hides the player. When the player was fullscreen, it leaves
     * fullscreen first and waits 1000 ms before showing a dialog. Returns true only when the buy
     * dialog is offered.
     */
    @Override
    public boolean onTryPlayEnded() {
        // 试播结束
        fullScreenFlag(false);
        mVideoPlayer.view().setVisibility(View.INVISIBLE);
        if (mVideoPlayer.isFullScreen()) {
            mVideoPlayer.quitFullscreen();
            $.dispatch(1000, () -> {
                if (!mHideBuy) {
                    showTryPlayEndAndBuy();
                } else {
                    $.dialog(this).builder().title("试看结束").message("试看已经结束。").show();
                }
            });
        } else if (!mHideBuy) {
            showTryPlayEndAndBuy();
        } else {
            $.dialog(this).builder().title("试看结束").message("试看已经结束。").show();
        }
        return !mHideBuy;
    }

    private void showTryPlayEndAndBuy() {
        String msg = "试播结束，点击<font color='#%s'>【立即购买】</font><br/>购买本课程资源！";
        // The single-space title and the confirm button's text are matched later to find those
        // views; confirming calls onBuyResClick.
        Dialog dialog = $.dialog(getContext()).showDialog(" ", msg, "取消", "立即购买", (d, w) -> onBuyResClick());
        Window current = dialog.getWindow();
        if (current != null) {
            // Styling is posted to the decor view so it runs after the dialog's views exist. The
            // message view gets colour, margin and a top icon, the confirm button gets a
            // pressed/normal orange background, and the blank title is hidden.
            current.getDecorView().post(() -> {
                $.query(dialog.getWindow().getDecorView()).query(TextView.class)
                        .foreach(TextView.class, t -> {
                            if (t.getText() == msg) {
                                $.query(t).marginTop(10.0F)
                                        .html(msg, com.valnora.R.color.colorOrange)
                                        .drawablePadding(10.0F)
                                        .drawableTop(R.mipmap.dialog_player_btn);
                            } else if ("立即购买" == t.getText()) {
                                StateListDrawable drawable = new StateListDrawable();
                                // The pressed state uses the darker orange; the empty state set is
                                // the default and must be added last.
                                drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(com.valnora.R.color.colorOrangeDark));
                                drawable.addState(new int[]{}, getResources().getDrawable(com.valnora.R.color.colorOrange));
                                $.query(t).background(drawable).textColorId(com.andframe.R.color.white);
                            } else if (" " == t.getText()) {
                                t.setVisibility(View.GONE);
                            }
                        });
            });
        }
    }

    @Override
    public void onPlayEnded(long current) {
    }

    @Override
    public void onSeekTo(long oldPosition) {

    }

    @Override
    public void onProgressChanged(int progress, long position, long duration) {

    }

    /**
     * An empty memo gives a fallback line. Otherwise span tags become font tags, and a style whose
     * first rule is a colour becomes a color attribute: style="color: #f00; font-size:12px" turns
     * into color='#f00'.
     */
    private String wrappedHtml(DetailResourcePreview preview) {
        if (TextUtils.isEmpty(preview.Memo)) {
            return "暂无介绍<br>";
        } else {
            // fix android style
            return preview.Memo.replaceAll("<span", "<font").replaceAll("</span", "</font")
                    .replaceAll("style=\"color:\\s*([^;\"]*)[^\"]*\"", "color='$1'");
        }
    }
}
