package cn.renvalor.study.event;

//某些需要ButtonInput事件
public class ButtonInputEvent implements AnyEventType {
}
