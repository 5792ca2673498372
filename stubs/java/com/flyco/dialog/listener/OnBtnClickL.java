// Stand-in for com.flyco.dialog (FlycoDialog, not served): a dialog button's click listener.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
