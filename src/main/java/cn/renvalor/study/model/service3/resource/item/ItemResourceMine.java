/*
 * Item for the user's own list, adding progress, study hours and exam state to course items;
 * examinations open notes or results by TestStatus, the exam start time is cached, and a colored
 * percentage is appended to the count label.
 */
package cn.renvalor.study.model.service3.resource.item;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.fragment.examine.ExamineNotesFragment;
import cn.renvalor.study.fragment.examine.ExamineResultFragment;

import com.andframe.api.pager.Pager;
import com.valnora.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

public class ItemResourceMine extends ItemResourceCourse {

    public String FromName;

    public int Percent;

    public int PassMode;

    public float TotalHour;
    public float RequireHour;
    public float LearnHour;

    public int TestStatus; // 1 表示开始考试, 2 表示继续考试，9 表示结束考试(进入考试成绩单)

    public int SpaceTime; // 距离考试的时间 单位（秒）


    @Override
    public void startPager(Pager pager, boolean... startForResult) {
        if (is(ResTypeEnum.examination)) {
            // Statuses 1 and 2 open the notes page with 2 as the deputy argument; status 9 opens
            // results only when PassMode is not negative; any other state only shows a toast.
            if (TestStatus == 1 || TestStatus == 2 ) {
                pager.startFragment(ExamineNotesFragment.class, "EXTRA_DATA", Id, "EXTRA_DEPUTY", 2);
            }
            else if (TestStatus == 9 && PassMode >= 0) {
                pager.startFragment(ExamineResultFragment.class, "EXTRA_DATA", Id);
            }
            else {
                pager.toast("现在不能进入考试");
            }
        }
        else {
            super.startPager(pager, startForResult);
        }
    }

    public Date mStartTestTime = null;

    /**
     * Computed on the first call as now plus SpaceTime seconds and then kept, so later calls
     * return the same instant; the 1000L makes the multiply run in long.
     */
    public Date getStartTestTime() {
        if (mStartTestTime == null) {
            mStartTestTime = new Date(System.currentTimeMillis() + this.SpaceTime * 1000L);
        }
        return mStartTestTime;
    }

    public boolean isPass(){
        return PassMode == 1;
    }

    @Override
    public String getScore(){
        return new DecimalFormat("#.##").format(Score);
    }

    public String getTotalHour(){
        return new DecimalFormat("#.##").format(TotalHour);
    }

    public String getRequireHour(){
        return new DecimalFormat("#.##").format(RequireHour);
    }

    public String getLearnHour(){
        return new DecimalFormat("#.##").format(LearnHour);
    }

    @Override
    public String getCount(){
        String count = super.getCount();
        if (Percent > 0) {
            // Masking with 0xffffff drops the alpha byte so only the RGB part is written as hex.
            int color = ContextCompat.getColor($.app, R.color.colorOrange) & 0xffffff;
            // With count "30分钟" and Percent 45 the label becomes the count, a space, 45 inside a
            // font tag in that color, then a literal percent sign from %%; a Percent of 0 or below
            // leaves the label unchanged.
            count = String.format(Locale.CHINA, "%s <font color='#%s'>%d</font>%%",
                    count,Integer.toHexString(color),Percent);
        }

        return count;
    }

}
