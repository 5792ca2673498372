/*
 * Shows a pack the user has joined, with commenting enabled before the inherited setup. After the
 * inherited load it fills the title, the collect toggle and the counts. It then fills a row of
 * study-progress items for video, documents, exercises and hours, plus the overall percentage.
 */
package cn.renvalor.study.fragment.resource.pack;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackInfo;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.annotation.statusbar.StatusBarPaddingType;

@StatusBarPaddingType(Toolbar.class)
@BindLayout(R.layout.fragment_detail_pack_study)
public class DetailResourcePackStudyFragment extends DetailResourcePackFrameFragment {

    @Override
    public void onViewCreated() {
        // Assigned ahead of super.onViewCreated() so the flag holds while the inherited setup
        // runs.
        mIsCanComment = true;
        super.onViewCreated();
    }

    @Override
    public void onTaskLoaded(ResourcePackInfo data) {
        super.onTaskLoaded(data);

        mToolbar.setTitle(data.Name);

        $(R.id.toolbar_collect).checked(data.IsCollect);

        $(R.id.pack_play_count).text("查看 %d", data.PlayCount);
        $(R.id.pack_radio_resources).text("课件(%d)", data.ResCount);
        $(R.id.pack_radio_comment).text("评论(%d)", data.RemarkCount);

        //完成进度部分
        boolean getAny = data.VideoLens > 0;

        //视频
        $(R.id.pack_top_video)
                .text("已学视频\n%d分", data.StudyVideoLens)
                .visible(getAny);

        //文档
        $(R.id.pack_top_document)
                .text("已学文档\n%d页", data.StudyDocPages)
                .visible(data.DocPages > 0)
                .toPrev()
                .visible(data.DocPages > 0 && getAny);

        //习题
        if (data.ExamCount > 0 || data.DocPages > 0) {
            // getAny records whether an earlier item in the row is shown, and the second visible
            // call after toPrev() depends on it. Example: with no video but 5 document pages, the
            // document item's toPrev() view stays hidden and getAny turns true, so the exercise
            // item's toPrev() view shows.
            getAny = getAny || data.DocPages > 0;
        }
        // The hours item below needs StudyHour to parse as a float, since Float.parseFloat throws
        // otherwise.
        $(R.id.pack_top_example)
                .text("已练习题\n%d道", data.StudyExamCount)
                .visible(data.ExamCount > 0)
                .toPrev()
                .visible(data.ExamCount > 0 && getAny);

        //学时
        $(R.id.pack_top_hour)
                .text("完成学时\n%s", data.StudyStudyHour)
                .visible(Float.parseFloat(data.StudyHour) > 0)
                .toPrev()
                .visible(Float.parseFloat(data.StudyHour) > 0 && (getAny || data.ExamCount > 0));

        //进度
        $(R.id.pack_top_right).text("进度\n%s%%", data.getStudyPercent());
    }

}
