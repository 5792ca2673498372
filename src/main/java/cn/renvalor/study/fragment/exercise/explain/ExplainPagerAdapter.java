/*
 * Pager adapter over a Result's subjects that picks one of four explanation page types for each
 * subject. The constructor copies the subject list and then attaches a Card to every subject, and
 * to every child of a GroupType 2 subject. The card comes from the Result, so the pages can read
 * Card.Answer from it.
 */
package cn.renvalor.study.fragment.exercise.explain;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Subject;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.ResultSubject;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public class ExplainPagerAdapter extends ListItemAdapter<ResultSubject> {

    protected Result mResult;

    public ExplainPagerAdapter(Result result) {
        super($.query(result.getSubjects()).map(v -> v).toList());
        mResult = result;
        initAnswerCard(result);
    }

    /**
     * 预处理答题卡数据，绑定数据
     */
    private void initAnswerCard(Result exercise) {
        List<ResultSubject> subjects = exercise.getSubjects();
        for (int i = 0; i < subjects.size(); i++) {
            ResultSubject subject = subjects.get(i);
            subject.Card = exercise.getCardFromSubject(subject);
            if (subject.Card == null) {
                subject.Card = new Card(subject);
                $.error().handle("getCardFromSubject return null" +
                                "\r\nexercise.count=" + exercise.getCount() +
                                "\r\ncard.count=" + exercise.getCards().size()
                        , "ExplainPagerAdapter");
            }
            if (subject.GroupType == 2) {
                List<? extends Subject> list = subject.getSubjects();
                for (Subject item : list) {
                    item.Card = exercise.getCardFromSubject(item);
                    if (item.Card == null) {
                        item.Card = new Card(item);
                        $.error().handle("getCardFromSubject return null" +
                                        "\r\nexercise.count=" + exercise.getCount() +
                                        "\r\ncard.count=" + exercise.getCards().size()
                                , "ExplainPagerAdapter.mixed");
                    }
                }
            }
        }
    }

    /**
     * TypeCode 4 comes first and gives type 1. Otherwise, non-empty GroupContent gives type 3 for
     * GroupType 2 with at least one child, and type 2 in every other case; the rest are type 0. A
     * GroupType 2 subject with group content but no children therefore gets type 2.
     */
    @Override
    public int getItemViewType(int index) {
        Subject subject = get(index);
        if (subject.TypeCode == 4) {
            return 1;
        } else if (!TextUtils.isEmpty(subject.GroupContent)) {
            if (subject.GroupType == 2 && subject.getSubjects().size() > 0) {
                return 3;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Types 1, 2 and 3 map to the blank, group and mixture pages, and any other value falls back
     * to the choice page. These numbers must match getItemViewType and the count of 4.
     */
    @Override
    public ItemViewer<ResultSubject> newItemViewer(int type) {
        if (type == 1) {
            return new ExplainPagerBank(mResult);
        } else if (type == 2) {
            return new ExplainPagerGroup(mResult);
        } else if (type == 3) {
            return new ExplainPagerMixture(mResult);
        } else {
            return new ExplainPagerChoice(mResult);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

}
