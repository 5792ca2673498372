package cn.renvalor.study.event.example;

import cn.renvalor.study.model.service2.example.Example;

/**
 * Jump to a subject of the example (practice) from its answer sheet.
 */
public class ExampleSheetEvent {
    public final Example example;
    public final int position;

    public ExampleSheetEvent(Example example, int position) {
        this.example = example;
        this.position = position;
    }
}
