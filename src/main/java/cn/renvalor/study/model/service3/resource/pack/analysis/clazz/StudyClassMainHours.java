/*
 * Per-user study-hour row: the detail text shows the hours studied, while the value and content
 * come from the separate percent field.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassMainUser;

import java.util.Locale;

public class StudyClassMainHours extends StudyClassMainUser {

    public float StudyHour;
    public float StudyHourPercent;

    @Override
    public String getDetail() {
        return String.format(Locale.CHINA, "已学%s学时", format(StudyHour));
    }

    @Override
    public int getValue() {
        // Truncates toward zero, e.g. a percent of 83.7 gives 83 while getContent gives "83.7".
        return (int) StudyHourPercent;
    }

    @Override
    public String getContent() {
        return format(StudyHourPercent);
    }
}
