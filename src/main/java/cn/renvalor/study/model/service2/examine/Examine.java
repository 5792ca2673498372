/*
 * Models an exam paper that serves its questions and answer-card entries through the Exercise
 * interface. Answer cards arrive grouped by type, so card lookups walk every group's Items list.
 * The question list is regrouped on first request: consecutive questions with GroupType 2 that
 * share the same group text are folded under the first of them. The result is cached in
 * SubjectGroups, and later calls reuse it.
 */
package cn.renvalor.study.model.service2.examine;

import android.text.TextUtils;

import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;

import com.valnora.$;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试
 */
public class Examine implements Exercise {

    public String Id;
    public String Title;
    public int Count;// 题数
    public int UsableTime;// 可用时间
    public int SingleAnswerTime;// 判断类型题目最大作答时间，单位为秒

    public int FullScore;

    /**
     * Filled lazily by getSubjects from Subjects unless it is already set; once it is non-null it
     * is returned unchanged.
     */
    public List<Subject> SubjectGroups;// 组合题为单位的列表
    public List<Subject> Subjects;// 所有题目的列表
    public List<ExamineCard> AnswerCards;// 答题卡列表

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
        // Joins the Items of every answer-card group into one list and keeps the group order.
        return $.query(AnswerCards)
            .flatMap(examineCard -> examineCard.Items)
            .toList();
    }

    @Override
    public List<? extends Subject> getSubjects() {
        // The grouping is built only once; later changes to Subjects are not reflected. Subjects
        // must be non-null when this first runs.
        if (SubjectGroups == null) {
            // Points to the head of the current run of combined questions, or is null when no run
            // is open.
            Subject last = null;
            SubjectGroups = new ArrayList<>(Subjects.size());
            for (Subject subject : Subjects) {
                // Only a question with GroupType 2 and non-empty group text joins a group; any
                // other question stands alone.
                if (!TextUtils.isEmpty(subject.GroupContent) && subject.GroupType == 2) {
                    // A new head starts when no run is open or the group text changes, so the
                    // texts A, A, B produce one head at the first A and another at B.
                    if (last == null || !TextUtils.equals(last.GroupContent, subject.GroupContent)) {
                        last = subject;
                        SubjectGroups.add(last);
                    }
                    // Each member, including the head itself, is passed to the head's addSubject.
                    last.addSubject(subject);
                } else {
                    // A plain question closes any open run, so a later question with the same
                    // group text starts a fresh head.
                    last = null;
                    SubjectGroups.add(subject);
                }
            }
        }
        return SubjectGroups;
    }

    @Override
    public int getSingleAnswerTime() {
        return SingleAnswerTime;
    }

    @Override
    public Card getCardFromSubject(Subject subject) {
        // Scans the groups in order and returns the first card whose Id equals the question's Id;
        // returns null when there are no cards or no match.
        if (AnswerCards != null) {
            for (ExamineCard card : AnswerCards) {
                if (card.Items != null) {
                    for (Card itemCard : card.Items) {
                        if (TextUtils.equals(subject.Id, itemCard.Id)) {
                            return itemCard;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Performs the same search as getCardFromSubject.
     */
    public Card getCardItem(Subject subject) {
        if (AnswerCards != null) {
            for (ExamineCard card : AnswerCards) {
                if (card.Items != null) {
                    for (Card itemCard : card.Items) {
                        if (TextUtils.equals(subject.Id, itemCard.Id)) {
                            return itemCard;
                        }
                    }
                }
            }
        }
        return null;
    }
}
