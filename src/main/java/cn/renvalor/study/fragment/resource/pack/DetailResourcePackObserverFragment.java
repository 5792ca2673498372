/*
 * Fills the bound pack detail layout after the inherited load, enabling commenting first and then
 * writing enrolment, class, courseware and discussion counts from the ResourcePackInfo.
 */
package cn.renvalor.study.fragment.resource.pack;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackInfo;

import com.andframe.annotation.pager.BindLayout;

@BindLayout(R.layout.fragment_detail_pack_observer)
public class DetailResourcePackObserverFragment extends DetailResourcePackFrameFragment {

    @Override
    public void onViewCreated() {
        // Set before super.onViewCreated() so the inherited setup already sees it.
        mIsCanComment = true;
        super.onViewCreated();
    }

    @Override
    public void onTaskLoaded(ResourcePackInfo data) {
        super.onTaskLoaded(data);

        // Paid packs (Price above 0) count buyers; free ones count sign-ups.
        if (data.Price > 0) {
            $(R.id.pack_buy_count).text("已购买 %d 人", data.EnrollCount);
        } else {
            $(R.id.pack_buy_count).text("已报名 %d 人", data.SignedCount);
        }

        $(R.id.pack_play_count).text("班级 %d 个", data.ClassCount);
        $(R.id.pack_radio_resources).text("课件(%d)", data.ResCount);
        $(R.id.pack_radio_comment).text("讨论(%d)", data.RemarkCount);
    }

}
