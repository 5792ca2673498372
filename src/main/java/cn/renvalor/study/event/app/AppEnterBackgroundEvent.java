/*
 * Marker event with no data, signalling the app went to the background.
 */
package cn.renvalor.study.event.app;

import cn.renvalor.study.event.AnyEventType;

public class AppEnterBackgroundEvent implements AnyEventType {
    //应用进入后台
}
