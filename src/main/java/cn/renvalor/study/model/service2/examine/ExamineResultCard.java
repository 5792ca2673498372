/*
 * Groups graded answer-card entries under one type name so that ExamineResult can flatten and
 * search them.
 */
package cn.renvalor.study.model.service2.examine;

import cn.renvalor.study.model.service3.exercise.result.ResultCard;

import java.util.List;

/**
 * 答题卡
 */
public class ExamineResultCard {

    public String TypeName;
    public List<ResultCard> Items;

}
