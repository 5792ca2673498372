/*
 * Immutable event raised when an Example is answered during study, carrying the example and its
 * index together with the Subject and Card it belongs to.
 */
package cn.renvalor.study.event.example;

import cn.renvalor.study.model.service2.example.Example;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Subject;

public class ExampleAnsweredInStudyEvent {
    public final Example example;
    public final int index;

    public final Subject subject;
    public final Card card;

    public ExampleAnsweredInStudyEvent(Example example, int index, Subject subject, Card card) {
        this.example = example;
        this.index = index;
        this.subject = subject;
        this.card = card;
    }
}
