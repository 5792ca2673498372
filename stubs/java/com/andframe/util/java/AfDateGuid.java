// Stand-in for com.andframe (not served): time-based unique ids.
package com.andframe.util.java;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class AfDateGuid {

    private static final AtomicInteger sCounter = new AtomicInteger();

    /** "yyyyMMddHHmmssSSS" plus a 3-digit sequence */
    public static String NewID() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + String.format(Locale.US, "%03d", sCounter.getAndIncrement() % 1000);
    }
}
