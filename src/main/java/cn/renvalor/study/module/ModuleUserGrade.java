package cn.renvalor.study.module;

import android.view.View;
import android.widget.ImageView;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.user.GradeIcon;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.module.AbstractViewModule;

/**
 * Shows a user level as a row of icons, splitting the value into crown, sun, moon and star units
 * with the largest first.
 */
@BindLayout(R.id.mqg_layout)
public class ModuleUserGrade extends AbstractViewModule {
    @BindView
    private ImageView[] mIvGrade;

    /**
     * 按等级值逐个显示图标：皇冠=64，太阳=16，月亮=4，星星=1
     */
    public void setGrade(int grade) {
        // Each view takes the largest unit that still fits. For example, 70 gives crown (70 to 6),
        // moon (6 to 2), star (2 to 1) and star (1 to 0), and any remaining views are hidden.
        // Units beyond the number of views are dropped.
        for (ImageView v : mIvGrade) {
            v.setVisibility(grade > 0 ? View.VISIBLE : View.GONE);
            if (grade <= 0) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                if (grade >= 64) {
                    grade -= 64;
                    v.setImageResource(R.mipmap.ic_qq_grade_4);
                } else if (grade >= 16) {
                    grade -= 16;
                    v.setImageResource(R.mipmap.ic_qq_grade_3);
                } else if (grade >= 4) {
                    grade -= 4;
                    v.setImageResource(R.mipmap.ic_qq_grade_2);
                } else {
                    grade -= 1;
                    v.setImageResource(R.mipmap.ic_qq_grade_1);
                }
            }
        }
    }

    /**
     * Rebuilds the combined value with weights 64, 16, 4 and 1, so 1 crown, 2 suns and 3 stars
     * give 99. A null argument leaves the icons unchanged.
     */
    public void setGrade(GradeIcon grade) {
        if (grade != null) {
            setGrade(grade.CrownCount * 64 + grade.SunCount * 16 + grade.MoonCount * 4 + grade.StarCount);
        }
    }
}
