/*
 * Abstract detail screen for a video resource that ties a VideoPlayer to a collapsing AppBarLayout
 * and toolbar. Loaded data fills the preview image, title and collect state, and the play button
 * or seekTo starts playback and expands the app bar. Player events and app bar offset changes both
 * drive an in-page fullscreen mode that hides the toolbar and sets system UI flags. The same
 * inputs toggle nested scrolling, held in a static flag and broadcast as a NestedEnableEvent. A
 * fake toolbar shown in progress, empty and error states lets the user leave by tapping its left
 * edge.
 */
package cn.renvalor.study.fragment.resource.video;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.renvalor.study.$;
import cn.renvalor.study.api.VideoPlayer;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.NestedEnableEvent;
import cn.renvalor.study.fragment.resource.DetailResourceBaseFragment;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.util.android.AfDensity;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.google.android.material.appbar.AppBarLayout;

@BindLayout(R.layout.fragment_detail_video_base)
@StatusContentViewType(CoordinatorLayout.class)
@StatusBarPadding(R.id.toolbar_fake)
@StatusBarPaddingType(Toolbar.class)
@StatusBarTranslucent(0)
public abstract class DetailVideoBaseFragment<T extends DetailResource> extends DetailResourceBaseFragment<T> implements VideoPlayer.EventListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Static, so every instance and getNestedScrollingEnabled share one value; onDestroy resets it
     * to true so the next screen starts with scrolling allowed.
     */
    protected static boolean mNestedScrollingEnabled = true;

    @BindView(R.id.detail_video_player)
    protected VideoPlayer mVideoPlayer;

    @BindView
    protected Toolbar mToolbar;

    @BindView
    protected AppBarLayout mAppBarLayout;

    /**
     * Eases the expansion ratio in onOffsetChanged; with the default factor the input is squared,
     * e.g. 0.5 becomes 0.25.
     */
    AccelerateInterpolator interpolator = new AccelerateInterpolator();

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mVideoPlayer.config(false, false);
        // Routes player events to onEvent below.
        mVideoPlayer.setUserEventListener(this);
        mVideoPlayer.setTitle(mResName);
        $(R.id.toolbar_fake).text(mResName);
        // Offset changes go to onOffsetChanged, which drives tint, fullscreen and nested
        // scrolling.
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback while the fragment is not in the foreground.
        mVideoPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoPlayer.destroy();
        mNestedScrollingEnabled = true;
    }

    @Override
    public void showContent() {
        super.showContent();
        // The fake toolbar covers only non-content states; the real toolbar takes over once
        // content shows.
        $(R.id.toolbar_fake).gone();
    }

    @Override
    public void showProgress() {
        super.showProgress();
        // Skipped during a pull-to-refresh so the placeholder bar does not appear over content;
        // the manager is null unless a subclass overrides initRefreshLayoutManager.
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
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Masks the action to its low byte so pointer-index bits do not hide an ACTION_UP; a
        // release within 50dp of the left edge finishes the screen, and returning true consumes
        // every touch.
        if ((motionEvent.getAction() & 0x000000FF) == MotionEvent.ACTION_UP) {
            if (AfDensity.px2dp(motionEvent.getX()) < 50) {
                finish();
            }
        }
        return true;
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // range + i runs from 0 when fully collapsed (i = -range) to range when expanded (i = 0);
        // e.g. range 400 and i -200 give 0.5, eased to 0.25.
        int range = appBarLayout.getTotalScrollRange();
        float rate = interpolator.getInterpolation((range + i) * 1.0f / range);
        // Scales 0x22 by rate into the alpha byte of black, so the toolbar is transparent when
        // collapsed and tinted when expanded.
        mToolbar.setBackgroundColor(((int) (0x22 * rate)) << 24);

        // Near collapse the toolbar comes back; when nearly but not fully expanded during playback
        // it is hidden.
        if (rate < 0.1 && isFullScreen()) {
            unFlagFullScreen(false);
        }
        if (rate > 0.8 && rate < 1.0f && mVideoPlayer.isPlaying() && !isFullScreen()) {
            flagFullScreen(true);
        }
        // Scrolling is enabled again as soon as the bar leaves full expansion and turned off only
        // while fully expanded and playing.
        if (rate < 1.0f && !mNestedScrollingEnabled) {
            setNestedScrollingEnabled(true);
        }
        if (rate == 1.0f && mNestedScrollingEnabled && mVideoPlayer.isPlaying()) {
            setNestedScrollingEnabled(false);
        }
    }


    protected void setNestedScrollingEnabled(boolean enabled) {
        // The guard posts a NestedEnableEvent only when the value changes, so repeated offset
        // callbacks send no duplicates.
        if (mNestedScrollingEnabled != enabled) {
            mNestedScrollingEnabled = enabled;
            postEvent(new NestedEnableEvent(enabled));
        }
    }

    public static boolean getNestedScrollingEnabled() {
        return mNestedScrollingEnabled;
    }

    @Override
    public void onTaskLoaded(T res) {
        mResData = res;
        $(R.id.detail_preview).image(mResData.HeadUrl);
        $(R.id.toolbar_collect).checked(res.IsCollect);
        // The title falls back to the loaded name only when none was supplied, updating the player
        // and both toolbars.
        if (TextUtils.isEmpty(mResName)) {
            mResName = mResData.Name;
            mVideoPlayer.setTitle(mResName);
            $(com.lib.umeng.R.id.toolbar_title, R.id.toolbar_fake).text(mResData.Name);
        }
        // Posts the loaded resource so other subscribers receive it.
        postEvent(res);
    }


    protected boolean isFullScreen() {
        // Fullscreen here means the toolbar is absent or not visible.
        return mToolbar == null || mToolbar.getVisibility() != View.VISIBLE;
    }

    protected void unFlagFullScreen(boolean flagTimer) {
        // Acts only when the toolbar is hidden; with flagTimer it hides again 2.5 s later if still
        // playing.
        if (!$(mToolbar).isVisible()) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            $(mToolbar).animation(AnimationUtils.loadAnimation(getContext(), R.anim.top_in)).visible();
            if (flagTimer) {
                flagFullScreenByTimer();
            }
        }
    }

    protected void flagFullScreen(boolean need) {
        // need lets callers pass a condition, such as whether the player is still playing.
        if ($(mToolbar).isVisible() && need) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            $(mToolbar).animation(AnimationUtils.loadAnimation(getContext(), R.anim.top_out)).gone();
        }
    }


    protected void flagFullScreenByTimer() {
        // Playing state is read when the 2500 ms delay ends, not when it is scheduled.
        $.dispatch(() -> {
            flagFullScreen(mVideoPlayer.isPlaying());
        }, 2500);
    }


    @BindClick(R.id.detail_play)
    protected void onPlayClick() {
        // Without loaded data, shows a load-failure toast and reloads instead of playing.
        if (mResData == null) {
            toast("加载失败");
            onRefresh();
        } else {
            mVideoPlayer.play(mResData.Url, mResName);
            mAppBarLayout.setExpanded(true, true);
        }
    }

    public void seekTo(long position) {
        // A started or paused player seeks in place and calls onSeekTo first; otherwise playback
        // starts at the position, or nothing happens when no data is loaded.
        if (mVideoPlayer.isPlayingOrPause()) {
            onSeekTo(position);
            mVideoPlayer.seekTo(position);
            mAppBarLayout.setExpanded(true, true);
        } else {
            if (mResData != null) {
                mVideoPlayer.play(mResData.Url, mResName, position);
                mAppBarLayout.setExpanded(true, true);
            }
        }
    }

    /**
     * Hook for subclasses, called before the player seeks; empty by default.
     */
    public void onSeekTo(long position) {

    }

    @Override
    public boolean onBackPressed() {
        // The player gets the back press first; the fragment handles it only when the player does
        // not.
        return mVideoPlayer.onBackPressed() || super.onBackPressed();
    }

    @Override
    public void onEvent(VideoPlayer.Event type, Object extra, boolean fromUser) {
        switch (type) {
            // Preparing and entering the player's own fullscreen both hide the page toolbar.
            case VIDEO_PREPARED:
                flagFullScreen(true);
                break;
            case FULLSCREEN_ENTER:
                flagFullScreen(true);
                break;
            case FULLSCREEN_QUIT:
                onVideoQuitFullScreen();
                break;
            case CLICK_PAUSE:
                onVideoPauseOrComplete();
                break;
            case AUTO_COMPLETE:
                onVideoPauseOrComplete();
                // Hides the player view after completion; CLICK_START makes it visible again.
                mVideoPlayer.view().setVisibility(View.INVISIBLE);
                break;
            case CLICK_RESUME:
                onVideoResumeOrStart();
                break;
            case CLICK_START:
                mVideoPlayer.view().setVisibility(View.VISIBLE);
                break;
            case CLICK_BLANK:
                onVideoBlankClick();
                break;
            default:
                System.out.println("onEvent:type=" + type);
                break;

        }
    }


    protected void onVideoQuitFullScreen() {
        // The toolbar returns after leaving player fullscreen only if playback stopped.
        if (!mVideoPlayer.isPlaying()) {
            unFlagFullScreen(false);
        }
    }

    protected void onVideoResumeOrStart() {
        // Skipped while the player is in its own fullscreen; resuming schedules the toolbar hide
        // and disables the app bar and nested scrolling so the video stays in view.
        if (!mVideoPlayer.isFullScreen()) {
            flagFullScreenByTimer();
            mAppBarLayout.setEnabled(false);
            setNestedScrollingEnabled(false);
        }
    }

    protected void onVideoPauseOrComplete() {
        // Undoes what onVideoResumeOrStart set: the toolbar shows and the app bar and scrolling
        // are enabled again.
        if (!mVideoPlayer.isFullScreen()) {
            unFlagFullScreen(false);
            mAppBarLayout.setEnabled(true);
            setNestedScrollingEnabled(true);
        }
    }

    protected void onVideoBlankClick() {
        // Blank taps during inline playback toggle the toolbar: a hidden one shows and hides again
        // after 2.5 s, a shown one hides.
        if (!mVideoPlayer.isFullScreen() && mVideoPlayer.isPlaying()) {
            if (isFullScreen()) {
                unFlagFullScreen(true);
            } else {
                flagFullScreen(true);
            }
        }
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View contentView) {
        // Returning null turns off pull-to-refresh, which is why the progress overrides check the
        // manager for null.
        return null;
    }


}
