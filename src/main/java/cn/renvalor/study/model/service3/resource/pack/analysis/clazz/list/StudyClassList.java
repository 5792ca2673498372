/*
 * Paged result wrapper holding the category counts and one page of rows of any type.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.list;

import java.util.List;
import java.util.Locale;

public class StudyClassList<T> {
    public int FullCount;              //全部成绩加个数
    public int CorrectCount;            //有正确率得到个数
    public int FinishCount;         //完成得到个数
    public int ActiveCount;         //学过不出进度个数
    public int PassCount;           //及格
    public int TotalCount;                //总数

    public List<T> PageData;

    /**
     * Adds all five category counts over the total, e.g. FullCount 2, ActiveCount 1, the others 0
     * and TotalCount 10 give "3/10".
     */
    public String getPercent() {
        return String.format(Locale.CHINA, "%d/%d", FullCount + ActiveCount + PassCount + CorrectCount + FinishCount, TotalCount);
    }
}
