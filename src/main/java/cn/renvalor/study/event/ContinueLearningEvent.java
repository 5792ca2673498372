package cn.renvalor.study.event;

import cn.renvalor.study.model.service2.example.ExampleResult;

/**
 * The learner chose to continue studying resId after an in-study exercise.
 */
public class ContinueLearningEvent {
    public final String resId;
    public final ExampleResult result;

    public ContinueLearningEvent(String resId, ExampleResult result) {
        this.resId = resId;
        this.result = result;
    }
}
