/*
 * Answer card extended with a flag that marks whether the answer was correct.
 */
package cn.renvalor.study.model.service3.exercise.result;

import cn.renvalor.study.model.service3.exercise.Card;

public class ResultCard extends Card{

    //答题结果是否正确
    public boolean IsCorrect;
}
