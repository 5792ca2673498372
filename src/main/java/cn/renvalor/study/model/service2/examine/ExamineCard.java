/*
 * Groups answer-card entries under one type name; Examine flattens these Items and searches them.
 */
package cn.renvalor.study.model.service2.examine;

import cn.renvalor.study.model.service3.exercise.Card;

import java.util.List;

/**
 * 答题卡
 */
public class ExamineCard {

    public String TypeName;
    public List<Card> Items;

}
