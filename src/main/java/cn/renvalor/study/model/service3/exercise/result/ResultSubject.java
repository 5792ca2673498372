/*
 * Question result carrying an explanation, correctness, the standard answer and statistics. It
 * keeps its children in its own list of ResultSubject, which Result fills when grouping.
 * getSubjects returns that list rather than the inherited one.
 */
package cn.renvalor.study.model.service3.exercise.result;

import cn.renvalor.study.model.service3.exercise.Item;
import cn.renvalor.study.model.service3.exercise.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResultSubject extends Subject {

    //强化解释
    public String Explain;
    //答题结果是否正确
    public boolean IsCorrect;
    //标准答案
    public String StandardAnswer;
    //错误率高的ItemCode多个！收藏的原因
    public String EasyErrorItemCode;
    //正确率百分比
    public String CorrectRate;
    //平均用时
    public String AverageTime;

    /**
     * Kept separate from the inherited private list; addSubject with a ResultSubject argument
     * fills this one.
     */
    private List<ResultSubject> ResultSubjects;

    @Override
    public List<Item> getItems() {
        // Uses the same empty-list fallback as the parent.
        return Items == null ? Items = Collections.emptyList() : Items;
    }

    /**
     * Overloads rather than overrides the parent's addSubject, so the static type of the argument
     * picks the list: a ResultSubject goes here.
     */
    public void addSubject(ResultSubject subject) {
        if (ResultSubjects == null) {
            ResultSubjects = new ArrayList<>();
        }
        ResultSubjects.add(subject);
    }

    @Override
    public List<ResultSubject> getSubjects() {
        if (ResultSubjects == null) {
            ResultSubjects = new ArrayList<>();
        }
        return ResultSubjects;
    }
}
