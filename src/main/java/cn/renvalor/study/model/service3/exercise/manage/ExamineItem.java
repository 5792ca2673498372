/*
 * Describes one exam entry with its score, status and timing. The start time is computed once, on
 * the first request, as now plus SpaceTime seconds, and is then cached. getScore formats the float
 * score with at most two decimals.
 */
package cn.renvalor.study.model.service3.exercise.manage;

import cn.renvalor.study.model.service.base.ResourceCode;

import java.text.DecimalFormat;
import java.util.Date;

public class ExamineItem extends ResourceCode{

    public float Score;
    //正确率
    public int Percent;


    public String TestTimeId;
    public String TestRoomId;
    //开始时间
    public String StartTestTime;
    //间隔时间 秒
    public long SpaceTime;
    //0，未开始 1，进行中 2，已完成 3，缺考
    public int TestStatus;
    //0,按考场通过  1,按成绩通过 2，按试卷通过
    public int PassMode;
    //见证老师
    public String FromName;
    public String HeadUrl;
    public String Name;
    public String Id;

    /**
     * Cache for getStartTestTime; it is public, so writing null to it makes the next call
     * recompute the time.
     */
    public Date mStartTestTime = null;

    public Date getStartTestTime() {
        if (mStartTestTime == null) {
            // SpaceTime is in seconds, so multiplying by 1000 gives milliseconds; SpaceTime 90
            // puts the start 90 seconds after the first call, and later calls return that same
            // Date.
            mStartTestTime = new Date(System.currentTimeMillis() + SpaceTime * 1000);
        }
        return mStartTestTime;
    }

    public String getScore() {
        // Drops trailing zeros: 85.0 gives 85, and 85.456 gives 85.46.
        return new DecimalFormat("#.##").format(Score);
    }
}
