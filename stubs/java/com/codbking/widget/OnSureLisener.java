// Stand-in for com.codbking.widget.OnSureLisener (PickTime, not served): the date confirmed with the sure button.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
