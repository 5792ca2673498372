/*
 * Supplies one pager per exercise subject and chooses the pager class from each subject's type.
 * The constructor copies the subject list and attaches an answer card to every subject, and to
 * every child of a mixed (GroupType 2) subject. When the exercise has no card for a subject, a new
 * Card is created and the mismatch is reported to the error handler. Each bound viewer is
 * remembered by position, so getExercisePager can later return the live pager for that position.
 */
package cn.renvalor.study.fragment.exercise.pager;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public class ExercisePagerAdapter extends ListItemAdapter<Subject> {

    /**
     * Holds the most recent viewer bound at each position. It is filled by bindingItem and read by
     * getExercisePager.
     */
    private SparseArray<ItemViewer<Subject>> mItems;

    private Exercise mExercise;

    public ExercisePagerAdapter(Exercise exercise) {
        super($.query(exercise.getSubjects()).map(item -> item).toList());
        mExercise = exercise;
        mItems = new SparseArray<>(getItemCount());
        initAnswerCard(exercise);
    }

    private void initAnswerCard(Exercise exercise) {
        List<? extends Subject> subjects = exercise.getSubjects();
        for (int i = 0; i < subjects.size(); i++) {
            Subject subject = subjects.get(i);
            // Any existing card from the exercise is attached first. A fresh Card keeps the pager
            // working even when the cards and subjects are out of step, and the report includes
            // both counts.
            subject.Card = exercise.getCardFromSubject(subject);
            if (subject.Card == null) {
                subject.Card = new Card( subject );
                $.error().handle("getCardFromSubject return null\r\n" +
                        "exercise.count=" + exercise.getCount() + "\r\ncard.count=" + exercise.getCards().size(), "ExercisePagerAdapter");
            }
            // Only mixed subjects get cards for their children, and these are looked up the same
            // way as top-level cards.
            if (subject.GroupType == 2) {
                for (Subject subitem : subject.getSubjects()) {
                    subitem.Card = exercise.getCardFromSubject(subitem);
                    if (subitem.Card == null) {
                        subitem.Card = new Card( subitem );
                        $.error().handle("getCardFromSubject return null\r\n" +
                                "exercise.count=" + exercise.getCount() + "\r\ncard.count=" + exercise.getCards().size(), "ExercisePagerAdapter.mixed");
                    }
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four type values 0 to 3 returned by getItemViewType.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // TypeCode 4 → 1 (blank filling). Non-empty GroupContent with GroupType 2 and at least one
        // child → 3 (mixture). Any other non-empty GroupContent → 2 (group). Everything else → 0
        // (choice).
        Subject item = get(position);
        if (item.TypeCode == 4) {
            return 1;
        }
        if (!TextUtils.isEmpty(item.GroupContent)) {
            if (item.GroupType == 2 && item.getSubjects().size() > 0) {
                return 3;
            }
            return 2;
        }
        return 0;
    }

    @Override
    public ItemViewer<Subject> newItemViewer(int position) {
        // The values 1 to 3 match those from getItemViewType. Any other value, including 0, gets
        // the choice pager. Every pager receives the current item count as its subject total.
        if (position == 1) {
            return new ExercisePagerBank(mExercise, getItemCount());
        } else if (position == 2) {
            return new ExercisePagerGroup(mExercise, getItemCount());
        } else if (position == 3) {
            return new ExercisePagerMixture(mExercise, getItemCount());
        } else {
            return new ExercisePagerChoice(mExercise, getItemCount());
        }
    }

    @Override
    public void bindingItem(View view, ItemViewer<Subject> viewer, int position) {
        super.bindingItem(view, viewer, position);
        mItems.put(position, viewer);
    }

    public ExercisePager getExercisePager(int position) {
        ItemViewer<Subject> temp = mItems.get(position);
        // Returns null when nothing has been bound at that position yet, or when the stored viewer
        // is not an ExercisePager.
        if (temp instanceof ExercisePager) return (ExercisePager) temp;
        return null;
    }

}
