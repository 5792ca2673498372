/*
 * User row that shows the content as a score and colors it green when the bound student paper or
 * score-user model is marked passed.
 */
package cn.renvalor.study.fragment.resource.pack.analysis.items;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper.StudyPaperScoreUser;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student.StudyStudentPaper;

public class ItemViewerUserScore extends ItemViewerUser {

    @Override
    public void onBinding(StudyClassCommonItem model, int position) {
        super.onBinding(model, position);
        $(R.id.item_common_content).text("%s分", model.getContent()).textColorId(colorIdByPercent(model.getValue()));
    }

    @Override
    protected int colorIdByPercent(int percent) {
        if (mModel instanceof StudyStudentPaper && ((StudyStudentPaper) mModel).IsPass) {
            return com.valnora.R.color.colorGreen;
        }
        if (mModel instanceof StudyPaperScoreUser && ((StudyPaperScoreUser) mModel).IsPass) {
            return com.valnora.R.color.colorGreen;
        }
        // A model of neither type, or one not passed, falls back to the base thresholds, e.g.
        // value 50 gives orange.
        return super.colorIdByPercent(percent);
    }
}
