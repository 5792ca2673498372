package cn.renvalor.study.event.examine;

import cn.renvalor.study.event.AnyEventType;

//答题卡已经验证
public class ExamineAuthedEvent implements AnyEventType {
}
