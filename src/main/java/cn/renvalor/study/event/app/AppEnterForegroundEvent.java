/*
 * Marker event with no data, signalling the app returned to the foreground.
 */
package cn.renvalor.study.event.app;

import cn.renvalor.study.event.AnyEventType;

public class AppEnterForegroundEvent implements AnyEventType {
    //应用回到前台
}
