/*
 * Contract for a paper of questions and their cards. Its default methods look up a question by
 * order number across the top-level questions and, for group questions with GroupType 2, their
 * children. They return either the question itself or its top-level position.
 */
package cn.renvalor.study.model.service3.exercise;

import java.util.List;

public interface Exercise {

    String getId();

    String getTitle();

    int getCount();

    List<? extends Subject> getSubjects();

    List<? extends Card> getCards();

    Card getCardFromSubject(Subject subject);

    /**
     * Defaults to zero; Subject.getSingleAnswerTime scales this value by the child count for
     * groups.
     */
    default int getSingleAnswerTime(){
        return 0;
    }

    /**
     * A top-level match wins before that entry's children are scanned; the method returns null
     * when nothing matches.
     */
    default Subject subjectFromSortNo(int sortNo) {
        for (Subject subject : getSubjects()) {
            if (subject.SortNo == sortNo)
                return subject;
            if (subject.GroupType == 2) {
                for (Subject child : subject.getSubjects()) {
                    if (child.SortNo == sortNo) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The index counts only top-level entries, so a match on a child returns its parent's index;
     * for example, a child with SortNo 5 under the third entry gives 2. No match returns 0, the
     * same as a match on the first entry.
     */
    default int indexFromSortNo(int sortNo) {
        int index = 0;
        for (Subject subject : getSubjects()) {
            if (subject.SortNo == sortNo)
                return index;
            if (subject.GroupType == 2) {
                for (Subject child : subject.getSubjects()) {
                    if (child.SortNo == sortNo) return index;
                }
            }
            index++;
        }
        return 0;
    }
}
