/*
 * Exam record data holder whose only logic formats the numeric score for display.
 */
package cn.renvalor.study.model.service3.mine;

import cn.renvalor.study.model.service.base.ResourceCode;

import java.text.DecimalFormat;

/***
 * 试卷记录
 */
public class ExampleRecord extends ResourceCode {
    public String Id = null;
    public String Title = null;
    public String HeadUrl = null;
    public String CorrectRate = null;
    public String UseTime = null;
    public String ExamTime = null;
    public int ResType = 0;
    public float TestScore = 0;
    public boolean IsPass = false;
    public boolean IsOver = false;
    public boolean IsExamInStudy = false;

    /**考试成绩
     */
    public String getTestScore() {
        // The #.## pattern keeps at most two decimals and drops trailing zeros, so 85.0 shows as
        // 85 and 87.5 as 87.5.
        return new DecimalFormat("#.##").format(TestScore);
    }

}
