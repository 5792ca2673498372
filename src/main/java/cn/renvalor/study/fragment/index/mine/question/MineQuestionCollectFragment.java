/*
 * Acts only as a redirect: once its view is created, it opens ExampleSkeletonFragment with
 * EXTRA_MAIN set to 3 and closes itself, so its own collect layout is shown only briefly.
 */
package cn.renvalor.study.fragment.index.mine.question;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.example.ExampleSkeletonFragment;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

@BindLayout(R.layout.fragment_mine_question_collect)
@StatusBarPaddingType(Toolbar.class)
public class MineQuestionCollectFragment extends ApFragment {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        startFragment(ExampleSkeletonFragment.class, "EXTRA_MAIN", 3);
        finish();
    }
}
