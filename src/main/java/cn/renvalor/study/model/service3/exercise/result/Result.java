/*
 * Base for a graded exercise result. On the first call, getSubjects turns the flat Subjects list
 * into SubjectGroups by merging consecutive group questions that share GroupContent under the
 * first of them, and it caches that list for later calls. Subclasses decide whether remarks are
 * allowed and how a card is found for a question.
 */
package cn.renvalor.study.model.service3.exercise.result;

import android.text.TextUtils;

import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;

import java.util.ArrayList;
import java.util.List;

public abstract class Result implements Exercise {
    public String Id;
    public String ResId;
    public String Title;
    public int Count;
    public List<ResultSubject> Subjects;
    /**
     * Built and cached by getSubjects; null means the questions have not been grouped yet.
     */
    public List<ResultSubject> SubjectGroups;

    //是否允许点评
    public abstract boolean isAllowRemark();

    @Override
    public String getId() {
        return Id;
    }

    @Override
    public int getCount() {
        return Count;
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public List<ResultSubject> getSubjects() {
        // Runs only once, so later changes to Subjects are not seen unless SubjectGroups is set
        // back to null; Subjects must be non-null at this point.
        if (SubjectGroups == null) {
            ResultSubject group = null;
            SubjectGroups = new ArrayList<>(Subjects.size());
            for (ResultSubject subject : Subjects) {
                // Grouping needs both a non-empty GroupContent and GroupType 2.
                if (!TextUtils.isEmpty(subject.GroupContent) && subject.GroupType == 2) {
                    // A new group starts when none is open or when the content changes, and its
                    // first member becomes the group head in the result.
                    if (group == null || !TextUtils.equals(group.GroupContent, subject.GroupContent)) {
                        SubjectGroups.add(group = subject);
                    }
                    // The head also adds itself, so questions A, B and C with the same content
                    // yield one entry A whose children are A, B and C.
                    group.addSubject(subject);
                } else {
                    SubjectGroups.add(subject);
                    // Any ungrouped question closes the open group, so the same GroupContent
                    // appearing after it starts a new group.
                    group = null;
                }
            }
        }
        return SubjectGroups;
    }

    @Override
    public abstract ResultCard getCardFromSubject(Subject subject);
}
