/*
 * Shows a pack's profile: teacher, intro video, rating, description, counts and directory tree. It
 * does not fetch data: onTaskLoading polls every 100 ms until IsTaskFinished is set or the
 * fragment is recycled, for at most about three seconds, then returns whatever mModel holds. The
 * host frame passes its finished task to this fragment; onTaskLoaded stores the model, and
 * onTaskSucceed or onTaskFailed set the flag. The video player is paused with the fragment and
 * released when it is destroyed.
 */
package cn.renvalor.study.fragment.resource.pack;

import android.content.Context;
import android.text.TextUtils;

import cn.renvalor.study.adapter.ListResourcePackTreeAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackInfo;
import cn.renvalor.study.widget.GsyVideoPlayer;
import cn.renvalor.study.widget.material.MaterialHeader;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.Task;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.fragment.ApStatusFragment;
import com.valnora.impl.ApRefreshLayoutManager;

@BindLayout(R.layout.fragment_detail_pack_profile)
public class DetailResourcePackHomeFragment extends ApStatusFragment<ResourcePackInfo> {

    @BindViewModule(R.id.pack_profile_directories)
    protected ItemsViewer<?> mItemsDirectory;
    @BindView
    protected GsyVideoPlayer mVideoPlayer;

    /**
     * The last bound model, which onTaskLoading returns, so a refresh redraws it without a service
     * call.
     */
    protected ResourcePackInfo mModel;
    /**
     * Set on both success and failure, and never reset here, so any later load returns at once.
     */
    protected boolean IsTaskFinished;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mItemsDirectory.setDivisionEnable(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment leaves the foreground.
        mVideoPlayer.getCurrentPlayer().onVideoPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoPlayer.getCurrentPlayer().release();
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager refreshLayoutManager = new ApRefreshLayoutManager(context);
        refreshLayoutManager.getLayout().setRefreshHeader(new MaterialHeader(context));
        return refreshLayoutManager;
    }

    @Override
    public ResourcePackInfo onTaskLoading() throws Exception {
        long beginMillis = System.currentTimeMillis();
        // Waits in 100 ms steps. A host load that takes 1.2 s ends the wait after about 12 steps;
        // one slower than 3 s leaves mModel as it stands, possibly null.
        while (!IsTaskFinished && (!isRecycled())) {
            Thread.sleep(100);
            if (System.currentTimeMillis() - beginMillis > 3000) {
                break;
            }
        }
        return mModel;
    }

    @Override
    public void onTaskLoaded(ResourcePackInfo model) {
        mModel = model;
        ResourcePackInfo.Teacher teacher = model.getTeacher();
        $(R.id.pack_profile_author).text(teacher.UserName);
        $(R.id.pack_profile_avatar).avatar(teacher.UserUrl);
        $(R.id.pack_profile_author_title).text(teacher.UserTitle);
        $(R.id.pack_profile_author_detail).html(wrappedHtml(teacher.UserIntro));
        if (TextUtils.isEmpty(teacher.UserTitle)) {
            // Replaces the empty title set just above with a placeholder.
            $(R.id.pack_profile_author_title).text("未设置职称职务");
        }
        // The video panel shows, and the player is set up, only when ResUrl is non-empty.
        $(R.id.pack_profile_video_panel).visible(!TextUtils.isEmpty(model.ResUrl));
        if (!TextUtils.isEmpty(model.ResUrl)) {
            mVideoPlayer.setUp(model.ResUrl, true, model.Name);
        }
        // AvgScore is halved for the rating view, so a score of 8 rates 4.0.
        $(R.id.pack_profile_score).rating(model.AvgScore / 2f);
        $(R.id.pack_profile_description).html(wrappedHtml(model.Memo));
        // Only a study hour of exactly "0" drops the hours clause. Any other string, empty
        // included, is appended.
        if (TextUtils.equals(model.StudyHour, "0")) {
            $(R.id.pack_profile_assistant).text("视频 %s 分钟，文档 %d 页，习题 %d 题",
                    model.VideoLens, model.DocPages, model.ExamCount);
        } else {
            $(R.id.pack_profile_assistant).text("视频 %s 分钟，文档 %d 页，习题 %d 题，共 %s 学时",
                    model.VideoLens, model.DocPages, model.ExamCount, model.StudyHour);
        }
        mItemsDirectory.setAdapter(new ListResourcePackTreeAdapter(model.getDirectories()));
        // The directory panel is hidden when the pack has no directories.
        $(R.id.pack_profile_directories_panel).visible(model.getDirectories().size() > 0);
    }

    @Override
    public void onTaskSucceed(ResourcePackInfo model) {
        super.onTaskSucceed(model);
        IsTaskFinished = true;
    }

    @Override
    public void onTaskFailed(Task task) {
        super.onTaskFailed(task);
        IsTaskFinished = true;
    }

    /**
     * Order matters. Double quotes become single quotes before the style rewrite so its pattern
     * matches. "^<p" runs before "<p" so only the first paragraph gets no leading break. For
     * example, `<p style="color: red;">Hi</p>` becomes `<span>&nbsp;&nbsp;&nbsp;&nbsp;Hi</span>`.
     * Empty or null input gives "暂无介绍<br>".
     */
    private String wrappedHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "暂无介绍<br>";
        }
        return html.replaceAll("<span", "<font")
                .replaceAll("</span", "</font")
                .replaceAll(";\"", "'")
                .replaceAll("=\"", "='")
                .replaceAll("\n", "<br/>")
                .replaceAll("(<br/?>)?</p>", "</span>")
                .replaceAll("^<p.*?>", "<span>&nbsp;&nbsp;&nbsp;&nbsp;")
                .replaceAll("<p.*?>", "<br/><span>&nbsp;&nbsp;&nbsp;&nbsp;")
                .replaceAll("style='color:\\s*", "color='")
                ;
    }

}
