/*
 * Models a practice paper through the Exercise interface and keeps one flat answer-card list
 * instead of typed groups. Questions are regrouped once into SubjectGroups by the same rule as the
 * exam model. Card lookup is a linear search by question Id.
 */
package cn.renvalor.study.model.service2.example;

import android.text.TextUtils;

import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;

import java.util.ArrayList;
import java.util.List;

public class Example implements Exercise {

    public String Id;
    public String Title;
    public int Count;
    public int UseTime;

    public boolean IsAllowRemark;

    public List<Subject> Subjects;// 所有题目的列表
    public List<Subject> SubjectGroups;// 组合题为单位的列表
    public List<Card> AnswerCards;// 答题卡列表

    public String ResId;

    @Override
    public String getId() {
        return Id;
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public int getCount() {
        return Count;
    }

    @Override
    public List<? extends Card> getCards() {
        // Returns the stored list directly, so the result may be null.
        return AnswerCards;
    }

    @Override
    public List<? extends Subject> getSubjects() {
        // Runs only once and needs Subjects to be non-null; after that, the cached SubjectGroups
        // is returned unchanged.
        if (SubjectGroups == null) {
            Subject last = null;
            SubjectGroups = new ArrayList<>(Subjects.size());
            for (Subject subject : Subjects) {
                // Consecutive GroupType 2 questions with equal non-empty group text fold under the
                // first of them. For example, A, A, plain, A gives three entries, because the
                // plain question closes the first run.
                if (!TextUtils.isEmpty(subject.GroupContent) && subject.GroupType == 2) {
                    if (last == null || !TextUtils.equals(last.GroupContent, subject.GroupContent)) {
                        last = subject;
                        SubjectGroups.add(last);
                    }
                    last.addSubject(subject);
                } else {
                    last = null;
                    SubjectGroups.add(subject);
                }
            }
        }
        return SubjectGroups;
    }

    @Override
    public Card getCardFromSubject(Subject subject) {
        // Performs a linear scan and returns the first card whose Id equals the question's Id;
        // returns null when the list is null or nothing matches.
        if (AnswerCards != null) {
            for (int i = 0; i < AnswerCards.size(); i++) {
                if (TextUtils.equals(subject.Id, AnswerCards.get(i).Id)) {
                    return AnswerCards.get(i);
                }
            }
        }
        return null;
    }
}
