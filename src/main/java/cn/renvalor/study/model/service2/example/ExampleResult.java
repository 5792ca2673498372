/*
 * Models a graded practice result with a flat card list, time and accuracy strings, and a remark
 * flag that is read from the data.
 */
package cn.renvalor.study.model.service2.example;

import android.text.TextUtils;

import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Subject;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.ResultCard;

import java.util.List;

/**
 * 考试结果
 */
public class ExampleResult extends Result {
    public boolean IsAllowRemark;
    public List<ResultCard> AnswerCards;// 答题卡列表

    public String AverageTime;
    public String CorrectRate;
    public String UseTime;

    @Override
    public boolean isAllowRemark() {
        return IsAllowRemark;
    }

    @Override
    public List<? extends Card> getCards() {
        // Returned as stored, so the result may be null.
        return AnswerCards;
    }

    @Override
    public ResultCard getCardFromSubject(Subject subject) {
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
