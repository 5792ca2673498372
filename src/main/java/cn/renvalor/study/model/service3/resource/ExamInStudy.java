/*
 * Exam embedded in study content, with helpers that check its answer cards and find the first
 * unanswered one.
 */
package cn.renvalor.study.model.service3.resource;

import android.text.TextUtils;

import cn.renvalor.study.model.service2.example.Example;
import cn.renvalor.study.model.service3.exercise.Card;

public class ExamInStudy extends Example {
    public int PointTime;

    public boolean checkAllAnswerCards() {
        // A null card list counts as not fully answered.
        if (AnswerCards == null) {
            return false;
        }
        for (Card card : AnswerCards) {
            // A null card or a blank answer counts as unanswered.
            if (card == null || TextUtils.isEmpty(card.Answer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the index of the first null or blank-answer card. When every card is answered, or
     * the list is null, it returns 0, which looks the same as an unanswered first card.
     */
    public int findIndexOfUnAnswer() {
        int i = 0;
        if (AnswerCards != null) {
            for (Card card : AnswerCards) {
                if (card == null || TextUtils.isEmpty(card.Answer)) {
                    return i;
                }
                i++;
            }
        }
        return 0;
    }
}
