// Stand-in for the app's WeChat-pay module (com.lib.wxpay, not in the tree; the WeChat SDK is not
// served): no payment is ever made, every order answers unpaid (the task fails and says
// so), unless a test sets a paid answer with setPaidForTest.
package com.lib.wxpay;

import com.andframe.api.pager.Pager;
import com.andframe.api.task.builder.Builder;
import com.andframe.exception.AfException;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.valnora.$;

public class AppWxpay {

    private static boolean sPaid = false;

    /** Test hook only; nothing in the app calls it. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /** A task that pays the order; its success handlers run only when the payment went through. */
    public static Builder pay(PayReq req, Pager pager) {
        return $.task().builder(pager).exception(e -> pager.toast(e.getMessage())).working(() -> {
            if (!sPaid) {
                throw new AfException("微信支付未完成");
            }
        });
    }
}
