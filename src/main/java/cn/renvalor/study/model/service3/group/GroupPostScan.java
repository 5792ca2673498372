/*
 * Form model for creating a sign-in event, whose annotations give the message for each missing
 * field. check validates in order: at least one of sign-in or sign-out must be chosen, then the
 * annotated fields go through ModelChecker, then the cutoff length must be at most half the span
 * between start and end. It toasts a message and returns false at the first failure.
 */
package cn.renvalor.study.model.service3.group;

import com.andframe.annotation.interpreter.ModelChecker;
import com.andframe.annotation.model.MinInt;
import com.andframe.annotation.model.Must;
import com.andframe.api.pager.Pager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GroupPostScan {

    public String Id;
    @Must("请选择结束时间")
    public String EndTime;
    @Must("请输入签到事由")
    public String Name;
    @Must("请选择开始时间")
    public String StartTime;
    /**
     * Counted in minutes by check; it defaults to 15, and the annotation requires at least 1.
     */
    @MinInt(min = 1, value = "请选择截止时长")
    public int LoseTime = 15;
    @Must("班组信息未绑定")
    public String GroupId;
    public int Count;

    public boolean IsNeedSignIn;
    public boolean IsNeedSignOut;

    public boolean check(Pager pager) {
        // Checked before the annotations, so this message shows first.
        if (!IsNeedSignIn && !IsNeedSignOut) {
            pager.toast("需要签到和需要签退至少要选择一个");
            return false;
        }
        // Date parsing runs only after the annotation checks pass.
        if (ModelChecker.check(pager, this)) {
            try {
                // Expects text matching yyyy-MM-dd HH:mm; anything else goes to the ParseException
                // branch.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                Date date = format.parse(StartTime);
                long time = format.parse(EndTime).getTime() - date.getTime();
                // Half the span in whole minutes must be at least LoseTime; for example, a
                // one-hour span gives 30, so LoseTime 30 passes and 31 fails. An end before the
                // start gives a negative half, which fails for any LoseTime of 1 or more.
                if (time / 2 / 60000 < LoseTime) {
                    pager.toast("截止时长不能大于" + time / 2 / 60000 + "（总时间的一半）分钟");
                    return false;
                }
                return true;
            } catch (ParseException e) {
                // After the toast, control falls through to return false.
                pager.toast("时间格式错误");
            }
        }
        return false;
    }
}
