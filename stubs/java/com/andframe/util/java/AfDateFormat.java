// Stand-in for com.andframe (not served): date formats and duration texts.
package com.andframe.util.java;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AfDateFormat {

    public static final DateFormat STANDARD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final DateFormat DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final DateFormat DAY = new SimpleDateFormat("MM-dd", Locale.CHINA);

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** a full timestamp, "yyyy-MM-dd HH:mm:ss" */
    public static String formatTime(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    /** 75 -> "1分15秒", 3725 -> "1小时02分05秒" */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.CHINA, "%d小时%02d分%02d秒", h, m, s);
        } else if (m > 0) {
            return String.format(Locale.CHINA, "%d分%02d秒", m, s);
        }
        return String.format(Locale.CHINA, "%d秒", s);
    }

    /** at most parts units from the largest non-zero one: formatDuration(90061, 2) -> "1天1小时" */
    public static String formatDuration(long seconds, int parts) {
        long[] values = {seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
        String[] units = {"天", "小时", "分", "秒"};
        StringBuilder builder = new StringBuilder();
        int first = 0;
        while (first < 3 && values[first] == 0) {
            first++;
        }
        for (int i = first; i < values.length && i < first + parts; i++) {
            builder.append(values[i]).append(units[i]);
        }
        return builder.toString();
    }

    /** time left until target: "HH:mm:ss", with "N天 " in front when a day or more */
    public static String formatCountdownToSecond(Date target) {
        long seconds = Math.max(0, (target.getTime() - System.currentTimeMillis()) / 1000);
        long d = seconds / 86400, h = seconds % 86400 / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        String time = String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
        return d > 0 ? d + "天 " + time : time;
    }

    /** midnight at the start of that day */
    public static Date roundDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
