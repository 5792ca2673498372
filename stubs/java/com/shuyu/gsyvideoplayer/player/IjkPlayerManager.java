// Stand-in for com.shuyu.gsyvideoplayer (GSYVideoPlayer, not served): the ijkplayer backend; no native player is loaded, so its log level has nothing to set.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
    public static void setLogLevel(int level) {
    }
}
