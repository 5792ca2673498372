package cn.renvalor.study.app;

import cn.renvalor.study.$;

import com.valnora.impl.ApExceptionHandler;

public class ExceptionHandler extends ApExceptionHandler {

    /**
     * The message to show for e, or remark when e has none.
     */
    public static String tip(Throwable e, String remark) {
        return $.error().message(e, remark);
    }

    public static void handle(Throwable e, String remark) {
        $.error().handle(e, remark);
    }
}
