/*
 * Declares the contract for a video player: playback, seeking, fullscreen, segments, trial length
 * and configuration. It also declares two callback interfaces through which the player reports
 * progress, seeks, endings and user events. Callers register these through
 * setProgressChangedListener and setUserEventListener.
 */
package cn.renvalor.study.api;

import android.view.View;

import cn.renvalor.study.widget.drawable.StudySegment;

import java.util.List;

public interface VideoPlayer {
    /**
     * The kinds of occurrence that EventListener.onEvent receives, together with a data object and
     * a boolean.
     */
    enum Event {
        VIDEO_PREPARED, FULLSCREEN_ENTER, FULLSCREEN_QUIT,
        CLICK_PAUSE, CLICK_RESUME, CLICK_START, CLICK_BLANK,
        WIDGET_HIDE, WIDGET_SHOW, AUTO_COMPLETE
    }

    //播放视频
    void play(String title, String url);
    //播放视频
    void play(String title, String url, long seekTo);
    void resume();
    void pause();
    boolean isPlaying();
    boolean isPlayingOrPause();
    void seekTo(long timeInMillis);
    boolean isFullScreen();
    void startFullscreen();
    void quitFullscreen();
    boolean onBackPressed();
    //设置视频标题
    void setTitle(String title);
    void setTryPlayTimeLen(int l);
    /// <summary>
    /// 回收视频播放器资源
    /// </summary>
    void destroy();
    /**
     * 设置监听器
     * @param progressChangedListener
     */
    void setProgressChangedListener(ProgressListener progressChangedListener);
    void setUserEventListener(EventListener eventListener);
    //  config 开关进度条， 开关全屏
    void config(boolean switch_progress, boolean switch_fullscreen);
    //  设置视频分段
    void setSegments(List<StudySegment> segments);
    // 设置是否只允许顺序播放
    void setOnlyOrderPlay(boolean isOnlyOrderPlay);
    //获取播放器
    View view();
    
    /**
     * Progress callbacks: the current position and the furthest position reached are passed as
     * long values, and the total is passed as an int.
     */
    interface ProgressListener {
        void onProgressChanged(int total, long played, long maxPlayed);
        void onSeekTo(long progress);
        void onPlayEnded(long percent);
        boolean onTryPlayEnded();
    }
    
    interface EventListener {
        void onEvent(Event event, Object data, boolean value);
    }
}
