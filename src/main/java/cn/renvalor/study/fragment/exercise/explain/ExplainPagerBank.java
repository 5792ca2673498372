/*
 * Explanation page for TypeCode 4 subjects. It shows the exercise title, the chapter and the sort
 * number over the total count. It then puts the subject content into a non-editable FillBlankView
 * with both the user's answer and the standard answer, and binds the shared analysis block last.
 */
package cn.renvalor.study.fragment.exercise.explain;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.ResultSubject;
import cn.renvalor.study.widget.blank.FillBlankView;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;

@BindLayout(R.layout.fragment_exercise_explain_blank)
public class ExplainPagerBank extends ExplainPager {

    @BindView
    private FillBlankView mBlankView;

    public ExplainPagerBank(Result result) {
        super(result);
    }

    @Override
    protected void bindSubject(ResultSubject subject, int index) {
        $(R.id.explain_blank_title).text(mResult.getTitle());
        $(R.id.explain_blank_chapter).textGoneIfEmpty(subject.ChapterName);
        $(R.id.explain_blank_indicator).html("<big>%d</big><font color='#%s'>/%d</font>", mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mResult.getCount());

        // The content is reassigned from bindTag's result before the blank view reads it.
        subject.Content = bindTag(R.id.explain_blank_tag, subject.Content);
        mBlankView.setDataSmart(mSubject.Content);
        mBlankView.setAnswer(mSubject.Answer, mSubject.StandardAnswer);
        mBlankView.setEditable(false);

        bindAnalysis(subject);
    }

}
