/*
 * A video player view built on the GSY player that adds learning controls: sequential-only
 * playback, a timed trial, chapter segments on the seek bar, and callbacks for user events and
 * playback progress. Library callbacks from the seek bar, touch gestures, completion and errors
 * are turned into EventListener events and ProgressListener calls. The fullscreen copy that the
 * library creates gets these listeners, restrictions and segments through cloneParams, and pause,
 * resume and destroy act on whichever player is current. The static lastPlayTime holds the latest
 * position from any instance and is read back in seconds by getLastPlayTime.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.renvalor.study.api.VideoPlayer;
import cn.renvalor.study.widget.drawable.StudySegment;

import com.valnora.$;
import com.orhanobut.logger.Logger;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.List;

public class GsyVideoPlayer extends StandardGSYVideoPlayer implements VideoPlayer {
    private static final String TAG = "GsyVideoPlayer";
    private EventListener eventListener;

    private boolean statusBar;
    private boolean actionBar;
    private boolean onLyOrderPlay;
    /**
     * Trial length compared directly with the reported play position; 0 means no trial, any
     * positive value turns the trial limits on.
     */
    private int tryPlayTimeLen;
    /**
     * Latest seek-bar percentage (0 to 100), read by onPlayError to decide whether an error came
     * near the end.
     */
    private int lastProgress;
    private ProgressListener progressListener;
    private List<StudySegment> segments;
    /**
     * Set once onPrepared fires; destroy only releases a player that got this far.
     */
    private boolean isPlayed;

    /**
     * Static, so one value is shared by every instance, including fullscreen copies; -1 means
     * nothing played or playback finished.
     */
    private static int lastPlayTime;

    public static int getLastPlayTime() {
        // Converts milliseconds to whole seconds by integer division, e.g. 65400 becomes 65; zero
        // or negative gives -1.
        return lastPlayTime > 0 ? lastPlayTime / 1000 : -1;
    }

    public GsyVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initPlayer(fullFlag);
    }

    public GsyVideoPlayer(Context context) {
        super(context);
        initPlayer(false);
    }


    public GsyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(false);
    }


    /**
     * A fullscreen copy (fullFlag true) keeps the shared lastPlayTime and its back and title
     * views, while an embedded player resets the time and hides both. The fullscreen button is
     * rewired so the actionBar and statusBar flags from config are passed on.
     */
    private void initPlayer(boolean fullFlag) {
        if (!fullFlag) {
            lastPlayTime = -1;
            GsyVideoPlayer.this.getBackButton().setVisibility(GONE);
            GsyVideoPlayer.this.getTitleTextView().setVisibility(GONE);
        }
        setRotateViewAuto(false);
        setLockLand(true);
        setShowFullAnimation(false);
        setNeedLockFull(true);
        setSeekRatio(1);

        setVideoAllCallBack(this.videoAllCallBack);
        setGSYVideoProgressListener(videoProgressListener);
        $.query(getFullscreenButton()).width(35F).scaleType(ImageView.ScaleType.FIT_CENTER);

        IjkPlayerManager.setLogLevel(8);

        getFullscreenButton().setOnClickListener(view -> {
            super.startWindowFullscreen(getActivityContext(), actionBar, statusBar);
        });
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        // The library uses this to copy state into the fullscreen player and back again; without
        // the extra copying the other player would lose its listeners, segments and seek
        // restrictions.
        super.cloneParams(from, to);
        // If either side is not this class, only the base parameters are copied.
        if (!(from instanceof GsyVideoPlayer) || !(to instanceof GsyVideoPlayer)) {
            return;
        }
        GsyVideoPlayer toPlayer = (GsyVideoPlayer) to;
        GsyVideoPlayer fromPlayer = (GsyVideoPlayer) from;
        toPlayer.setSegments(fromPlayer.segments);
        toPlayer.eventListener = fromPlayer.eventListener;
        toPlayer.progressListener = fromPlayer.progressListener;
        toPlayer.onLyOrderPlay = fromPlayer.onLyOrderPlay;
        toPlayer.tryPlayTimeLen = fromPlayer.tryPlayTimeLen;
        toPlayer.mProgressBar.setEnabled(fromPlayer.mProgressBar.isEnabled());
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        // The fullscreen flag tells the listener which copy of the player hid its controls.
        if (eventListener != null) eventListener.onEvent(Event.WIDGET_HIDE, mOriginUrl, isFullScreen());
    }

    @Override
    protected void onClickUiToggle() {
        // When the locked fullscreen view is tapped, the toggle goes to the base class with no
        // event.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            super.onClickUiToggle();
            return;
        }
        if (mBottomContainer != null && eventListener != null) {
            // Checked before the base toggle runs, so a bottom bar that is visible now is about to
            // be hidden, and the other way round.
            if (mBottomContainer.getVisibility() == View.VISIBLE)
                eventListener.onEvent(Event.WIDGET_HIDE, mOriginUrl, isFullScreen());
            else eventListener.onEvent(Event.WIDGET_SHOW, mOriginUrl, isFullScreen());
        }
        super.onClickUiToggle();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        super.onStopTrackingTouch(seekBar);
        // 拖动进度条结束后回报跳转位置
        if (!isPlayingOrPause()) return;
        int progress = seekBar.getProgress();
        // The seek bar runs 0 to 100, so progress 40 on a 300000 ms video reports 120000.
        int position = progress * getDuration() / 100;
        if (progressListener != null) progressListener.onSeekTo(position);
    }

    // 顺序播放或试播时禁止横向滑动调整进度
    @Override
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        super.touchSurfaceMove(onLyOrderPlay || tryPlayTimeLen > 0 ? 0 : deltaX, deltaY, y);
    }

    /**
     * Same rule for the fullscreen gesture check, which uses absolute deltas, so neither gesture
     * path can start a position change.
     */
    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        super.touchSurfaceMoveFullLogic(onLyOrderPlay || tryPlayTimeLen > 0 ? 0 : absDeltaX, absDeltaY);
    }

    @Override
    protected void touchSurfaceUp() {
        // 手指离开时回报滑动后的播放位置
        if (mChangePosition && getGSYVideoManager() != null && isPlayingOrPause() && progressListener != null) progressListener.onSeekTo(mSeekTimePosition);
        super.touchSurfaceUp();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Leaves fullscreen first, so the listener gets the end event after the player is back
        // inside its layout.
        backFromFull(getActivityContext());
        if (progressListener != null) progressListener.onPlayEnded(getDuration());
        // Reset after the listener runs, so getLastPlayTime returns -1 once a video is finished.
        lastPlayTime = -1;
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime, forceChange);
        // Both values are kept on every update for onPlayError; the static time also feeds
        // getLastPlayTime.
        lastProgress = progress;
        GsyVideoPlayer.lastPlayTime = currentTime;
    }

    @Override
    protected void setSecondaryProgress(int secProgress) {
        // During a trial the buffered bar is not drawn.
        if (tryPlayTimeLen > 0) return;
        super.setSecondaryProgress(secProgress);
    }

    /**
     * 播放进度监听，试播超时后回到开头并暂停
     */
    private GSYVideoProgressListener videoProgressListener = (progress, secProgress, currentPosition, duration) -> {
        // Every progress tick is forwarded, trial or not.
        if (progressListener != null) progressListener.onProgressChanged(progress, currentPosition, duration);
        if (tryPlayTimeLen > 0) {
            // The trial ends when the position passes the limit or playback passes half the video,
            // whichever comes first; e.g. with a limit of 60000 a position of 60500 ends it.
            if (currentPosition > tryPlayTimeLen || progress > 50) {
                seekTo(0);
                pause();
                // The toast is the fallback: a listener that returns true from onTryPlayEnded
                // shows its own message instead.
                if (progressListener == null || !progressListener.onTryPlayEnded()) {
                    Toast.makeText(getContext(), "试播结束", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void pause() {
        // Goes through getCurrentPlayer so the fullscreen copy is paused when it is showing.
        getCurrentPlayer().onVideoPause();
    }

    @Override
    public void destroy() {
        // Release is skipped when no video was ever prepared.
        if (isPlayed) getCurrentPlayer().release();
    }

    @Override
    public void resume() {
        getCurrentPlayer().onVideoResume();
    }

    @Override
    public void play(String url, String title) {
        // Caching is turned off, and the start event always reports the embedded player, not
        // fullscreen.
        setUp(url, false, title);
        startPlayLogic();
        if (eventListener != null) eventListener.onEvent(Event.CLICK_START, url, false);
    }

    @Override
    public void play(String url, String title, long position) {
        setUp(url, false, title);
        // Must be set before startPlayLogic, so playback starts at position.
        setSeekOnStart(position);
        startPlayLogic();
        if (eventListener != null) eventListener.onEvent(Event.CLICK_START, url, false);
    }

    @Override
    public void quitFullscreen() {
        GSYVideoManager.backFromWindowFull(getActivityContext());
    }

    @Override
    public void startFullscreen() {
        // Only a playing, embedded player goes fullscreen; a paused or idle player ignores the
        // call.
        if (isPlaying() && !isFullScreen()) {
            super.startWindowFullscreen(getActivityContext(), actionBar, statusBar);
        }
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBarEnabled, boolean statusBarEnabled) {
        return super.startWindowFullscreen(context, actionBarEnabled, statusBarEnabled);
    }

    @Override
    public void setTitle(String title) {
        this.mTitle = title;
        // Both the stored title and the visible label are updated, so a fullscreen copy made later
        // gets the new title.
        this.mTitleTextView.setText(title);
    }

    @Override
    public void config(boolean actionBarEnabled, boolean statusBarEnabled) {
        this.actionBar = actionBarEnabled;
        this.statusBar = statusBarEnabled;
    }

    @Override
    public void setUserEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void setProgressChangedListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setSegments(List<StudySegment> segments) {
        this.segments = segments;
        // Segments are only drawn when the layout uses the segment seek bar; otherwise they are
        // just stored for cloning.
        if (mProgressBar instanceof StudySegmentSeekBar) {
            ((StudySegmentSeekBar) mProgressBar).setSegments(segments);
        }
        GSYMediaPlayerListener listener = GSYVideoManager.instance().listener();
        // Passes the segments to the player the manager is now driving, such as a fullscreen copy.
        // That player sees itself as the listener, so the recursion stops after one step.
        if (listener != this && listener instanceof GsyVideoPlayer) {
            ((GsyVideoPlayer) listener).setSegments(segments);
        }
    }

    @Override
    public boolean isPlaying() {
        // A paused player is not counted; use isPlayingOrPause for that.
        return getCurrentState() == CURRENT_STATE_PLAYING;
    }

    @Override
    public boolean isFullScreen() {
        return isIfCurrentIsFullscreen();
    }

    @Override
    public boolean isPlayingOrPause() {
        int currentState = getCurrentState();
        return currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE;
    }

    @Override
    public boolean onBackPressed() {
        // Returns the manager's result, so the caller can tell whether back was used up by leaving
        // fullscreen.
        return GSYVideoManager.backFromWindowFull(getActivityContext());
    }

    @Override
    public void setOnlyOrderPlay(boolean orderPlay) {
        this.onLyOrderPlay = orderPlay;
        // The seek bar is enabled only when there is neither sequential-only playback nor a trial;
        // the same test appears in setTryPlayTimeLen.
        mProgressBar.setEnabled(!orderPlay && this.tryPlayTimeLen == 0);
    }

    @Override
    public void setTryPlayTimeLen(int tryPlayTimeLen) {
        this.tryPlayTimeLen = tryPlayTimeLen;
        mProgressBar.setEnabled(tryPlayTimeLen == 0 && !onLyOrderPlay);
    }

    /**
     * Maps library callbacks to EventListener events, with the fullscreen flag set by which
     * callback fired.
     */
    private VideoAllCallBack videoAllCallBack = new GSYSampleCallBack() {
        @Override
        public void onPrepared(String url, Object... objects) {
            GsyVideoPlayer.this.isPlayed = true;
            if (eventListener != null) eventListener.onEvent(Event.VIDEO_PREPARED, url, false);
        }

        @Override
        public void onEnterFullscreen(String url, Object... objects) {
            if (eventListener != null) eventListener.onEvent(Event.FULLSCREEN_ENTER, url, false);
        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            // Reported as fullscreen because the event comes from the player that is leaving
            // fullscreen.
            if (eventListener != null) eventListener.onEvent(Event.FULLSCREEN_QUIT, url, true);
        }

        @Override
        public void onClickStop(String url, Object... objects) {
            if (eventListener != null) eventListener.onEvent(Event.CLICK_PAUSE, url, false);
        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {
            if (eventListener != null) eventListener.onEvent(Event.CLICK_PAUSE, url, true);
        }

        @Override
        public void onClickResume(String url, Object... objects) {
            if (eventListener != null) eventListener.onEvent(Event.CLICK_RESUME, url, false);
        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {
            if (eventListener != null) eventListener.onEvent(Event.CLICK_RESUME, url, true);
        }

        @Override
        public void onClickBlank(String url, Object... objects) {
            if (eventListener != null) eventListener.onEvent(Event.CLICK_BLANK, url, isFullScreen());
        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {
            if (eventListener != null) eventListener.onEvent(Event.CLICK_BLANK, url, true);
        }

        @Override
        public void onAutoComplete(String url, Object... objects) {
            super.onAutoComplete(url, objects);
            if (eventListener != null) eventListener.onEvent(Event.AUTO_COMPLETE, url, isFullScreen());
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            // E.g. duration 600000 and last position 592000 give 8000 ms left, under the 10000
            // limit, so the error counts as completion. No position above zero means no
            // completion.
            int millTimeLeft = GsyVideoPlayer.this.getDuration() - GsyVideoPlayer.lastPlayTime;
            if (GsyVideoPlayer.lastPlayTime > 0 && (GsyVideoPlayer.this.lastProgress >= 95 || millTimeLeft < 10000)) {
                // 在尾部或者剩余时间10秒以内出错时按播放完成处理
                Logger.t("GsyVideoPlayer").e("提前了%d毫秒结束", millTimeLeft);
                GsyVideoPlayer.this.onAutoCompletion();
            }
        }
    };

}
