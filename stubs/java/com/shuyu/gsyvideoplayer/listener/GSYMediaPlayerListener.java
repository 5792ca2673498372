// Stand-in for com.shuyu.gsyvideoplayer (GSYVideoPlayer, not served): a player view the manager drives.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onAutoCompletion();

    void onVideoPause();

    void onVideoResume();
}
