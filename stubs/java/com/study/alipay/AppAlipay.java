// Stand-in for the app's Alipay module (com.study.alipay, not in the tree; the Alipay SDK is not
// served): no payment is ever made, every order answers unpaid (the task fails and says
// so), unless a test sets a paid answer with setPaidForTest.
package com.study.alipay;

import com.andframe.api.pager.Pager;
import com.andframe.api.task.builder.LoadBuilder;
import com.andframe.exception.AfException;
import com.valnora.$;

public class AppAlipay {

    private static boolean sPaid = false;

    /** Test hook only; nothing in the app calls it. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /** A task that pays orderInfo; it loads Alipay's result status ("9000" = paid) or fails. */
    public static LoadBuilder<String> payV2(Pager pager, String orderInfo) {
        return $.task().builder(pager).exception(e -> pager.toast(e.getMessage())).load(() -> {
            if (!sPaid) {
                throw new AfException("支付宝支付未完成");
            }
            return "9000";
        });
    }
}
