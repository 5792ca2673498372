/*
 * Models a graded exam in which the scores are strings and the answer cards are grouped by type. A
 * question is matched to its card by Id, and a card is matched to its question by sort number.
 * Remarks are always refused. The date on which answers open for viewing is parsed from a
 * day-precision string and falls back to the epoch.
 */
package cn.renvalor.study.model.service2.examine;

import android.text.TextUtils;

import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Subject;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.ResultCard;
import cn.renvalor.study.model.service3.exercise.result.ResultSubject;

import com.valnora.$;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 考试结果
 */
public class ExamineResult extends Result {
    public boolean IsAllowViewAnswer;// 已阅卷是否允许查看答案
    public List<ExamineResultCard> AnswerCards;// 答题卡列表
    public String OpenViewAnswerDate;// 开放查看答案日期
    public String Score;
    public String AverageScore;
    public String MaxScore;
    public String FullScore;
    public boolean IsPass;
    public String UseTime;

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

    /**
     * Always returns false, unlike the practice result, which reads its flag from the data.
     */
    @Override
    public boolean isAllowRemark() {
        return false;
    }

    @Override
    public List<? extends Card> getCards() {
        // Joins the Items of every card group into one list and keeps the group order.
        return $.query(AnswerCards)
            .flatMap(examineResultCard -> examineResultCard.Items)
            .toList();
    }

    @Override
    public ResultCard getCardFromSubject(Subject subject) {
        if (AnswerCards != null) {
            for (ExamineResultCard card : AnswerCards) {
                if (card.Items != null) {
                    for (ResultCard itemCard : card.Items) {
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
     * Performs the same search as getCardFromSubject but takes a result question.
     */
    public ResultCard getCardItem(ResultSubject subject) {
        if (AnswerCards != null) {
            for (ExamineResultCard card : AnswerCards) {
                if (card.Items != null) {
                    for (ResultCard itemCard : card.Items) {
                        if (TextUtils.equals(subject.Id, itemCard.Id)) {
                            return itemCard;
                        }
                    }
                }
            }
        }
        return null;
    }

    public ResultSubject getSubject(ResultCard card) {
        // SortNo is treated as 1-based, so SortNo 3 returns Subjects.get(2) when at least three
        // questions exist. The method returns null when the card or the list is missing, or when
        // SortNo is larger than the list size.
        if (Subjects != null && card != null && Subjects.size() > card.SortNo - 1) {
            return Subjects.get(card.SortNo - 1);
        } else {
            return null;
        }
    }

    public java.util.Date getOpenViewAnswerDate() {
        try {
            // Expects year-month-day text; any failure, including a null or malformed value, ends
            // in the catch below.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(OpenViewAnswerDate);
        } catch (Throwable e) {
            // Epoch time 0 is the fallback, so callers always receive a non-null date.
            return new Date(0);
        }
    }

}
