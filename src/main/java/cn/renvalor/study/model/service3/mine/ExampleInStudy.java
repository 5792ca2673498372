package cn.renvalor.study.model.service3.mine;

import cn.renvalor.study.model.service2.example.ExampleResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A practice done while studying, with the results of each attempt.
 */
public class ExampleInStudy {
    public String Title;
    public String ResName;
    public String CorrectRate;
    public String UseTime;
    public String AverageTime;
    public List<ExampleResult> AnswerCards;

    public List<ExampleResult> getAnswerCards() {
        return AnswerCards == null ? new ArrayList<>() : AnswerCards;
    }
}
