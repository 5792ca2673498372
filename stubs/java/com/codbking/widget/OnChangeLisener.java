// Stand-in for com.codbking.widget.OnChangeLisener (PickTime, not served): the date as the wheels turn.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
