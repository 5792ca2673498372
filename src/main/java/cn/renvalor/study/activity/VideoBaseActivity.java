/*
 * Base detail screen for a resource of type T that has a video player inside a collapsing
 * AppBarLayout. Once the resource is loaded, it is stored for share, collect, play and seek. The
 * app bar offset drives the toolbar tint, hiding the toolbar for a fullscreen-style view while
 * playing, and a static nested-scrolling flag that is broadcast as NestedEnableEvent. Player
 * events toggle the same fullscreen state and lock or unlock the app bar. A fake toolbar covers
 * the screen during loading, empty and error states, and its left edge acts as a back button.
 */
package cn.renvalor.study.activity;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.renvalor.study.$;
import cn.renvalor.study.api.VideoPlayer;
import cn.renvalor.study.app.AppShareCenter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.NestedEnableEvent;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.util.android.AfDensity;
import com.valnora.activity.ApStatusActivity;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.google.android.material.appbar.AppBarLayout;

@BindLayout(R.layout.activity_video_base)
@StatusContentViewType(CoordinatorLayout.class)
@StatusBarPadding(R.id.toolbar_fake)
@StatusBarPaddingType(androidx.appcompat.widget.Toolbar.class)
@StatusBarTranslucent(0f)
public abstract class VideoBaseActivity<T extends DetailResource> extends ApStatusActivity<T> implements VideoPlayer.EventListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Static so it is shared across every instance and readable through getNestedScrollingEnabled;
     * reset to true in onDestroy.
     */
    protected static boolean mNestedScrollingEnabled = true;

    @InjectExtra(value = "EXTRA_DATA")
    protected String mResId;
    @InjectExtra(value = "EXTRA_DEPUTY")
    protected String mResName;

    @BindView
    protected androidx.appcompat.widget.Toolbar mToolbar;
    @BindView(R.id.detail_video_player)
    protected VideoPlayer mVideoPlayer;
    @BindView
    protected AppBarLayout mAppBarLayout;
    protected T mResData;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Toolbar buttons are wired first, then the player and app bar.
        onViewCreatedDetail();
        onViewCreatedBase();
    }

    public void onViewCreatedDetail() {
        $(R.id.toolbar_share).clicked(v -> doShareResource());
        $(R.id.toolbar_collect).clicked(v -> doCollectResource());
    }

    public T getResource() {
        return mResData;
    }

    protected void doShareResource() {
        AppShareCenter.doShareResource(this, mResData);
    }

    /**
     * With no data loaded, it triggers a reload instead. Otherwise it sends 0 to remove a
     * collection and 1 to add one. The local IsCollect flag and check state flip only after the
     * request succeeds.
     */
    protected void doCollectResource() {
        if (mResData == null) {
            onRefresh();
            toast("数据加载失败...");
            return;
        }
        $.task().builder(this).working(() -> {
            return $.requireBody($.service3.unOrCollectRes(mResData.Id, mResData.IsCollect ? 0 : 1).execute()).parser();
        }).success(() -> {
            mResData.IsCollect = !mResData.IsCollect;
            if (mResData.IsCollect) {
                toast("收藏成功");
            } else {
                toast("取消收藏成功");
            }
            $(R.id.toolbar_collect).checked(mResData.IsCollect);
        }).exception((e) -> {
            toast("收藏操作失败", e);
        }).post();
    }

    public void onViewCreatedBase() {
        mVideoPlayer.config(false, false);
        mVideoPlayer.setUserEventListener(this);
        mVideoPlayer.setTitle(mResName);
        mAppBarLayout.addOnOffsetChangedListener(this);
        $(R.id.toolbar_title, R.id.toolbar_fake).text(mResName);
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoPlayer.destroy();
        // Restores the shared flag so that the next screen starts with nested scrolling enabled.
        mNestedScrollingEnabled = true;
    }


    @Override
    public void showContent() {
        super.showContent();
        // The fake toolbar stands in for the real toolbar while status views are shown, so real
        // content hides it.
        $(R.id.toolbar_fake).gone();
    }

    @Override
    public void showProgress() {
        super.showProgress();
        // During an active pull-to-refresh the fake toolbar is left as it is.
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    @Override
    public void showProgress(String message) {
        super.showProgress(message);
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        $(R.id.toolbar_fake).visible();
    }

    @Override
    public void showError(String message) {
        super.showError(message);
        $(R.id.toolbar_fake).visible();
    }

    @BindTouch(R.id.toolbar_fake)
    public boolean onTouch(View v, MotionEvent ev) {
        // A lift within 50 dp of the left edge closes the screen; every touch is consumed so that
        // nothing under the fake toolbar reacts.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            float x = AfDensity.px2dp(ev.getX());
            if (x < 50) {
                finish();
            }
        }
        return true;
    }

    /**
     * Default accelerate curve, which squares its input.
     */
    AccelerateInterpolator interpolator = new AccelerateInterpolator();

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        final int totalScrollRange = appBarLayout.getTotalScrollRange();
        // The offset i runs from 0 (expanded) to -totalScrollRange (collapsed), so the fraction is
        // 1 when expanded and 0 when collapsed; with a range of 400 and i = -200, the fraction is
        // 0.5 and progress is 0.25.
        float progress = interpolator.getInterpolation((totalScrollRange + i) * 1f / totalScrollRange);
        // Black with alpha progress*0x22 in the top byte: 0x22000000 when expanded, 0x08000000 at
        // progress 0.25.
        mToolbar.setBackgroundColor((int) (progress * 0x22) << 24);
        // Near collapse the toolbar comes back; while mostly expanded but not fully, and during
        // playback, it hides.
        if (progress < 0.1 && isFullScreen()) {
            fullScreenFlag(false);
        }
        if (progress > 0.8 && progress < 1.0f && mVideoPlayer.isPlaying() && !isFullScreen()) {
            fullScreenFlag(true);
        }
        if (progress < 1.0f && !mNestedScrollingEnabled) {
            setNestedScrollingEnabled(true);
        }
        // Nested scrolling stays off only while the bar is fully expanded and the video plays.
        if (progress == 1.0f && mNestedScrollingEnabled && mVideoPlayer.isPlaying()) {
            setNestedScrollingEnabled(false);
        }
    }

    /**
     * Posts the event only on a real change, so repeated offsets don't flood listeners.
     */
    protected void setNestedScrollingEnabled(boolean enabled) {
        if (mNestedScrollingEnabled != enabled) {
            mNestedScrollingEnabled = enabled;
            postEvent(new NestedEnableEvent(enabled));
        }
    }

    public static boolean getNestedScrollingEnabled() {
        return mNestedScrollingEnabled;
    }

    @Override
    public void onTaskLoaded(T resource) {
        mResData = resource;
        $(R.id.detail_preview).image(mResData.HeadUrl);
        $(R.id.toolbar_collect).checked(resource.IsCollect);
        // A name from the extras wins; the resource's own name is used only when none was passed.
        if (TextUtils.isEmpty(mResName)) {
            mResName = mResData.Name;
            mVideoPlayer.setTitle(mResName);
            $(R.id.toolbar_title, R.id.toolbar_fake).text(mResData.Name);
        }
        postEvent(resource);
    }

    protected boolean isFullScreen() {
        // A missing toolbar counts as fullscreen.
        return mToolbar == null || mToolbar.getVisibility() != View.VISIBLE;
    }

    /**
     * Does nothing when the toolbar is already in the requested state; otherwise it switches the
     * system UI flag and slides the toolbar out or in.
     */
    protected void fullScreenFlag(boolean fullscreen) {
        if (fullscreen && $(mToolbar).isVisible()) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            Animation hide = AnimationUtils.loadAnimation(getContext(), R.anim.top_out);
            $(mToolbar).animation(hide).gone();
        } else if (!fullscreen && !$(mToolbar).isVisible()) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            Animation show = AnimationUtils.loadAnimation(getContext(), R.anim.top_in);
            $(mToolbar).animation(show).visible();
        }
    }

    @BindClick(R.id.detail_play)
    protected void onPlayClick() {
        if (mResData == null) {
            toast("加载失败");
            onRefresh();
        } else {
            mVideoPlayer.play(mResData.Url, mResName);
            mAppBarLayout.setExpanded(true, true);
        }
    }

    /**
     * An active player seeks after the onSeekTo hook. An idle player starts from that second if
     * data is loaded, and otherwise nothing happens.
     */
    public void seekTo(long second) {
        if (mVideoPlayer.isPlayingOrPause()) {
            onSeekTo(second);
            mVideoPlayer.seekTo(second);
            mAppBarLayout.setExpanded(true, true);
        } else if (mResData != null) {
            mVideoPlayer.play(mResData.Url, mResName, second);
            mAppBarLayout.setExpanded(true, true);
        }
    }

    @Override
    protected boolean onBackKeyPressed() {
        // The player gets the first chance at the back key; the activity handles it only if the
        // player declines.
        return mVideoPlayer.onBackPressed() || super.onBackKeyPressed();
    }

    /**
     * Hook for subclasses, called just before an active player seeks.
     */
    public void onSeekTo(long second) {

    }

    @Override
    public void onEvent(VideoPlayer.Event event, Object data, boolean user) {
        switch (event) {
            case FULLSCREEN_ENTER:
                fullScreenFlag(true);
                break;
            case WIDGET_HIDE:
                if (!user) {
                    fullScreenFlag(true);
                }
                break;
            case WIDGET_SHOW:
                if (!user) {
                    fullScreenFlag(false);
                }
                break;
            case CLICK_START:
                mVideoPlayer.view().setVisibility(View.VISIBLE);
                break;
            case CLICK_PAUSE:
                onVideoPauseOrComplete();
                break;
            case CLICK_RESUME:
                onVideoResumeOrStart();
                break;
            case AUTO_COMPLETE:
                fullScreenFlag(false);
                onVideoPauseOrComplete();
                mVideoPlayer.view().setVisibility(View.INVISIBLE);
                break;
            case FULLSCREEN_QUIT:
                fullScreenFlag(false);
                break;
            case CLICK_BLANK:
                break;
            case VIDEO_PREPARED:
                break;
            default:
                System.out.println("onEvent:type=" + event);
        }
    }

    /**
     * Inline playback locks the app bar and stops nested scrolling, so the player stays in view;
     * pause or completion undoes both.
     */
    protected void onVideoResumeOrStart() {
        if (!mVideoPlayer.isFullScreen()) {
            mAppBarLayout.setEnabled(false);
            setNestedScrollingEnabled(false);
        }
    }

    protected void onVideoPauseOrComplete() {
        if (!mVideoPlayer.isFullScreen()) {
            mAppBarLayout.setEnabled(true);
            setNestedScrollingEnabled(true);
        }
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View view) {
        return null;
    }
}
