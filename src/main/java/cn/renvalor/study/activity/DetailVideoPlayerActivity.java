/*
 * Plays a study video, tracks which ranges the learner watched, reports them to the server and
 * pauses at in-video exercises. The player reports progress to onProgressChanged. It records short
 * continuous steps into the resource's play times, posts the range since lastSendTime at least
 * once a minute, and opens an exercise when playback crosses an exam point. onSeekTo, onPlayEnded
 * and onDestroy send whatever range is still unsent. postPlayRecord uploads ranges in a background
 * task and feeds the server reply back into the player's segments through reloadDirs. A ViewPager
 * of detail tabs stays in step with a radio group, and the bottom input bar follows the page that
 * is shown.
 */
package cn.renvalor.study.activity;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.renvalor.study.$;
import cn.renvalor.study.api.ResourceDetailPager;
import cn.renvalor.study.api.VideoPlayer;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ContinueLearningEvent;
import cn.renvalor.study.event.video.VideoPlayUpdatedEvent;
import cn.renvalor.study.event.video.VideoPlayedEvent;
import cn.renvalor.study.event.video.VideoSkipRequestEvent;
import cn.renvalor.study.fragment.bottom.BottomAttachmentFragment;
import cn.renvalor.study.fragment.example.ExampleSkeletonFragment;
import cn.renvalor.study.fragment.example.study.ExampleInStudyFragment;
import cn.renvalor.study.fragment.resource.DetailChildCommentFragment;
import cn.renvalor.study.fragment.resource.video.DetailVideoChildDirectoryFragment;
import cn.renvalor.study.fragment.resource.video.DetailVideoChildNotesFragment;
import cn.renvalor.study.fragment.resource.video.DetailVideoChildQuestionFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.ExamInStudy;
import cn.renvalor.study.model.service3.resource.PlayTimeResult;
import cn.renvalor.study.model.service3.resource.detail.ResourceStudy;

import com.andframe.adapter.pager.PagerFragmentAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindCheckedChangeGroup;
import com.andframe.annotation.view.BindView;
import com.andframe.feature.AfIntent;
import com.andframe.model.Page;
import com.andframe.util.android.AfDensity;
import com.andframe.util.java.AfDateFormat;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.UMShareAPI;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.activity_detail_video_player)
public class DetailVideoPlayerActivity extends VideoBaseActivity<ResourceStudy> implements VideoPlayer.ProgressListener{

    public static final String TAG = "VideoPlay";

    /**
     * Start offset in seconds from the launching intent; it is multiplied by 1000 before reaching
     * the player, and zero means no offset was requested.
     */
    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    private int mPosition = 0;
    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;

    /**
     * Set on AUTO_COMPLETE; once true, onPlayClick stops offering to resume from the server's last
     * play time.
     */
    private boolean mOnAutoCompleted = false;

    @BindView
    private ViewPager mViewPager;
    private PagerFragmentAdapter mAdapter;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mVideoPlayer.setProgressChangedListener(this);
        // The adapter is built from DetailTab order, so a page index equals the enum ordinal;
        // onPageSelected and onCheckedChanged both rely on that.
        mViewPager.setAdapter(mAdapter = new PagerFragmentAdapter(
                getSupportFragmentManager(), DetailTab.fragments()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onBindResourceDetailPager(position);
                if(position < DetailTab.values().length){
                    $(DetailTab.values()[position].radioId).checked(true);
                }
            }
        });
        // The listener fires only on later selections, so the first page is bound here by hand.
        onBindResourceDetailPager(mViewPager.getCurrentItem());
    }

    /**
     * Only ResourceDetailPager pages change the input bar; other pages leave its visibility and
     * click handler as they were.
     */
    private void onBindResourceDetailPager(int position) {
        Fragment fragment = mAdapter.getItem(position);
        if(fragment instanceof ResourceDetailPager){
            $(R.id.bottomInputBar).visible(((ResourceDetailPager) fragment).needInputBar());
            $(R.id.bottomInputBar).clicked(v->((ResourceDetailPager) fragment).showInputBar());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When onPlayEnded has already run, lastSendTime equals TimeLen and this is skipped.
        // Otherwise ranges longer than 5 seconds are sent, e.g. lastSendTime 120, lastTime 128
        // posts (120, 8).
        if(mResData != null && mResData.TimeLen != lastSendTime){
            long duration = lastTime - lastSendTime;
            if(duration > 5){
                postPlayRecord(lastSendTime, duration);
            }
        }
        // A positive lastSendTime means playback moved past the start, so other screens are told a
        // video was played.
        if(lastSendTime > 0) {
            postEvent(new VideoPlayedEvent());
        }
    }

    /**
     * Declaration order fixes both page order and the radio button that selects each page.
     */
    private enum DetailTab {

        comment(R.id.detail_comment, DetailChildCommentFragment.class),
        question(R.id.detail_question, DetailVideoChildQuestionFragment.class),
        directory(R.id.detail_directory, DetailVideoChildDirectoryFragment.class),
        notes(R.id.detail_notes, DetailVideoChildNotesFragment.class);

        public final int radioId;
        public final Class<? extends Fragment> fragmentClass;

        DetailTab(int radioId, Class<? extends Fragment> fragmentClass){
            this.radioId = radioId;
            this.fragmentClass = fragmentClass;
        }

        /**
         * Builds a raw Class array in enum order and returns it as the generic array type the
         * adapter takes.
         */
        public static Class<? extends Fragment>[] fragments(){
            DetailTab[] tabs = values();
            Class[] cs = new Class[tabs.length];
            for(int index=0;index<tabs.length;index++){
                cs[index] = tabs[index].fragmentClass;
            }
            return cs;
        }
    }

    @BindCheckedChangeGroup(R.id.detail_tabs)
    public void onCheckedChanged(RadioGroup group, int checkedId){
        for(int index=0;index<DetailTab.values().length;index++){
            if(DetailTab.values()[index].radioId == checkedId){
                onBindResourceDetailPager(index);
                mViewPager.setCurrentItem(index, true);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(AfIntent data, int requestCode, int resultCode) throws Exception {
        super.onActivityResult(data, requestCode, resultCode);
        // Forwards results to the UMShare SDK so that share flows started from this screen can
        // complete.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True while an exercise is open; it blocks further exam-point checks until a
     * ContinueLearningEvent clears it.
     */
    boolean examine = false;
    /**
     * Last reported position in seconds; lastSendTime is the start of the range not yet uploaded,
     * and lastProgressTime is how far exam points have been scanned.
     */
    long lastTime = 0;
    long lastSendTime = 0;
    long lastProgressTime = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ContinueLearningEvent event){
        examine = false;
        // Resumes only for this resource and only when the player is not already playing.
        if(TextUtils.equals(event.resId, mResId) && !mVideoPlayer.isPlaying()) {
            mVideoPlayer.resume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(VideoSkipRequestEvent event){
        if(TextUtils.equals(event.resId,mResId)) {
            // A forced skip ignores the only-in-order restriction; event.position is in seconds
            // and is converted to milliseconds.
            if (event.force || !mResData.IsOnlyOrderPlay) {
                seekTo(event.position * 1000);
            }
        }
    }


    @Override
    protected void onPlayClick() {
        if(mResData == null){
            toast("视频资源加载失败");
            onRefresh();
        }else if (mPosition > 0){
            // Clamps an offset past the end to 5 seconds before it, e.g. TimeLen 300 with
            // mPosition 320 starts at 295.
            if(mPosition >= mResData.TimeLen){
                mPosition = mResData.TimeLen - 5;
            }
            // The range start and the exam scan both begin at the offset, so the skipped part is
            // not reported and earlier exam points do not fire.
            lastSendTime = lastProgressTime = mPosition ;
            mVideoPlayer.play(mResData.Url, mResName, mPosition * 1000);
            mPosition = 0;
            mAppBarLayout.setExpanded(true,true);
        }else if(mResData.LastPlayTime > 0
                && mResData.LastPlayTime < mResData.TimeLen
                && !mResData.IsPlayOver && !mOnAutoCompleted){
            // The resume dialog appears only when the saved position lies inside the video, the
            // video is not marked played over and it has not auto-completed in this session.
            String date = AfDateFormat.formatDuration(mResData.LastPlayTime);
            $.dialog(this).builder()
                    .doNotAskKey("记忆播放", 0)
                    .title("记忆播放")
                    .message("您上次观看到" + date + ", 是否从上次播放点开始播放？")
                    .button("记忆播放", (dlg, which)->{
                        lastSendTime = lastProgressTime = mResData.LastPlayTime;
                        mVideoPlayer.play(mResData.Url, mResName, mResData.LastPlayTime * 1000);
                        mAppBarLayout.setExpanded(true,true);
                    })
                    .button("重头播放", (dlg, which)->{
                        // The base implementation plays from the beginning.
                        DetailVideoPlayerActivity.super.onPlayClick();
                    }).show();
        }else{
            DetailVideoPlayerActivity.super.onPlayClick();
        }
    }

    @Override
    public ResourceStudy onTaskLoading() throws Exception {
        // Requests the first page of 50 items alongside the video detail.
        Page page = new Page(50, 0);
        ResourceStudy study = $.requireBody($.service3.getResDetailVideo(mResId, mPackId, mGroupId, ServicePage.from(page))
                .execute()).parser();
        return study;
    }

    @Override
    public void onTaskLoaded(ResourceStudy study) {
        super.onTaskLoaded(study);
        mVideoPlayer.setOnlyOrderPlay(study.IsOnlyOrderPlay);
        mVideoPlayer.setSegments(study.getSegments());
        $(R.id.detail_play_count).text("播放\n%d", study.PlayCount);
        int color = com.andframe.R.color.colorPrimary;
        // With exercises, shows done/total and opens the exercise skeleton; otherwise the label
        // shows the count and its click handler is removed.
        if(study.ExerCount > 0){
            $(R.id.detail_exam_count).html("习题<br/><font color='#%s'>%d/%d</font>", color, study.Count, study.ExerCount)
                    .clicked(v -> startFragment(ExampleSkeletonFragment.class,
                            "EXTRA_DATA",study.Id, "EXTRA_MAIN", 2));
        }else{
            $(R.id.detail_exam_count).text("习题\n%d", study.ExerCount).clicked(null);
        }
        if(study.hasAttaches()){
            $(R.id.detail_attach_count).html("附件<br/><font color='#%s'>%d</font>", color, study.countAttach())
                    .clicked(v -> BottomSheetDialogActivity.start(this, BottomAttachmentFragment.class, "EXTRA_DATA", study.attaches()));
        }else{
            $(R.id.detail_attach_count).text("附件\n%d", study.countAttach()).clicked(null);
        }

        // Starts playback at once when launched with an offset.
        if (mPosition > 0){
            lastSendTime = lastProgressTime = mPosition ;
            mVideoPlayer.play(mResData.Url, mResName, mPosition * 1000);
            mAppBarLayout.setExpanded(true,true);
        }
    }

    @Override
    protected void setNestedScrollingEnabled(boolean enabled) {
        // Resizes only when the state really changes. When enabled, the pager fills its parent;
        // when disabled, it fills from its top to the screen bottom, minus the input bar if the
        // current page uses one.
        if(mNestedScrollingEnabled != enabled){
            if(enabled){
                $(mViewPager).height(ViewGroup.LayoutParams.MATCH_PARENT);
            }else if (mAdapter.getItem(mViewPager.getCurrentItem()) instanceof ResourceDetailPager) {
                int top = mViewPager.getTop();
                int height = $(R.id.bottomInputBar).height();
                $(mViewPager).height(AfDensity.getHeightPixels() - top - height);
            }else{
                int top = mViewPager.getTop();
                $(mViewPager).height(AfDensity.getHeightPixels() - top);
            }
        }
        super.setNestedScrollingEnabled(enabled);
    }

    @Override
    public void onProgressChanged(int progress, long time, long maxTime) {
        // The player gives milliseconds and all bookkeeping here is in seconds.
        long position = time / 1000;
        long lastTime = this.lastTime;
        this.lastTime = position;
        if(mResData != null) {
            if (mPosition > 0){
                mPosition = 0;
                mVideoPlayer.pause();
            }
            // only short steps count as continuous playback
            long duration = position - lastTime;
            if(duration <= 5 && duration > 0) {
                mResData.putPlayTimes(lastTime, position);
                mVideoPlayer.setSegments(mResData.getSegments());
            }
            // report the played range at least once a minute
            if (lastSendTime <= position - 60) {
                postPlayRecord(lastSendTime, position - lastSendTime);
                lastSendTime = position;
            }
            if (!examine && mResData.hasExams()) {
                for (ExamInStudy e : mResData.exams()) {
                    // Fires for a point in (lastProgressTime, position]. E.g. scan at 99, position
                    // 100, point 100 triggers, and the scan moves to 101 so the same point cannot
                    // fire again.
                    if (e.PointTime > lastProgressTime && e.PointTime <= position) {
                        lastProgressTime = e.PointTime + 1;
                        if(mVideoPlayer.isFullScreen()){
                            mVideoPlayer.quitFullscreen();
                        }
                        // If playback overshot the point by more than 2 seconds, it rewinds to the
                        // point.
                        if(position > e.PointTime + 2){
                            mVideoPlayer.seekTo(e.PointTime * 1000);
                        }
                        examine = true;
                        ExampleInStudyFragment.start(this, e, mResData, mPackId);
                        // Stops at the first exam hit without moving the scan past it; examine
                        // stays true until the learner continues.
                        return;
                    }
                }
                // No exam was hit, so the scan boundary moves up to the current position.
                if(position > lastProgressTime){
                    lastProgressTime = position;
                }
            }
        }
    }

    @Override
    public void onPlayEnded(long max) {
        // Sends everything up to the full length; setting lastSendTime to TimeLen keeps onDestroy
        // from sending it again.
        long length = mResData.TimeLen - lastSendTime;
        if(length > 0){
            postPlayRecord(lastSendTime, length);
            lastSendTime = mResData.TimeLen;
        }
    }

    @Override
    public void onSeekTo(long time) {
        // time is in milliseconds. A watched range of at least 5 seconds is sent before the jump.
        if(time < 0) time = 0;
        long length = lastTime - lastSendTime;
        if(length >= 5){
            postPlayRecord(lastSendTime, length);
            lastSendTime = lastTime;
        }
        // A forward jump of more than 5 seconds, or a jump back before the range start, restarts
        // the range at the target. E.g. lastSendTime 100, lastTime 103 and a seek to 200000 ms
        // sends nothing and moves the start to 200.
        if(time / 1000 - lastTime > 5 || time / 1000 < lastSendTime){
            lastSendTime = time / 1000;
        }
    }

    /**
     * A non-empty data list is broadcast to listeners for this resource unless the activity is
     * recycled; data2 replaces the watched ranges shown on the player.
     */
    private void reloadDirs(PlayTimeResult result) {
        if(result != null) {
            if (result.data != null && result.data.size() > 0 && !isRecycled()) {
                $.event().post(new VideoPlayUpdatedEvent(mResId, result.data));
            }
            if(result.data2 != null) {
                mResData.PlayTimes = result.data2;
                mVideoPlayer.setSegments(mResData.getSegments());
            }
        }
    }

    @Override
    public void onEvent(VideoPlayer.Event event, Object data, boolean fullScreen) {
        super.onEvent(event, data, fullScreen);
        if(event == VideoPlayer.Event.AUTO_COMPLETE){
            mOnAutoCompleted = true;
        }else if(event == VideoPlayer.Event.VIDEO_PREPARED){
            // Enters fullscreen one second after the video is prepared.
            $.dispatch(1000,()->{
                mVideoPlayer.startFullscreen();
            });
        }
    }

    private void postPlayRecord(long position, long length) {
        // Negative values go to the error handler and are not uploaded.
        if(position < 0 || length < 0) {
            Logger.t(TAG).e(String.format(Locale.CHINA,
                    "更新视频播放出现异常[start=%d length=%d]", position, length));
            String info = String.format(Locale.CANADA, "postPlayRecord(start:%d,start:%d,)", position, length);
            $.error().handle(new RuntimeException(info), info);
        }else{
            $.task().builder(this)
                    .working(()-> reloadDirs($.service3.updatePlayRecordResult(mResId, position, length, mPackId)))
                    .exception(e -> {
                        Logger.t(TAG).d(String.format(Locale.CHINA,
                                "更新视频播放记录失败[start=%d length=%d]：%s", position, length, e.getMessage()));
                        // A failed upload is put into the local video queue with the same
                        // resource, pack and range.
                        $.queue.putVideo(mResId, mPackId, position, length);
                    })
                    .success(()-> Logger.t(TAG).d(String.format(Locale.CHINA,
                            "更新视频播放记录成功[start=%d length=%d]", position, length)))
                    .post();
        }
    }

    @Override
    public boolean onTryPlayEnded() {
        return false;
    }
}
