/*
 * Base for every list row, giving defaults that subclasses override: null for the strings and 0
 * for the value.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base;

import java.text.DecimalFormat;

public class StudyClassCommonItem {

    /**
     * Builds a new formatter on each call and keeps at most two decimals with trailing zeros
     * dropped, e.g. 12.5 gives "12.5" and 3.0 gives "3"; the decimal separator follows the JVM
     * default locale.
     */
    protected String format(float value) {
        return new DecimalFormat("#.##").format(value);
    }

    public String getName() { return null; }

    public String getAvatar() { return null; }

    public int getValue() { return 0; }

    public String getContent() { return null; }

    public String getDetail() { return null; }
}
