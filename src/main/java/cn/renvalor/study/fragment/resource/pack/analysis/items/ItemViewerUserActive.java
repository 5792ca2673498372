/*
 * User row that shows the content with a score suffix instead of a percent sign, colored by the
 * model's active flag.
 */
package cn.renvalor.study.fragment.resource.pack.analysis.items;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.StudyClassMainActive;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;

public class ItemViewerUserActive extends ItemViewerUser {

    @Override
    public void onBinding(StudyClassCommonItem model, int position) {
        super.onBinding(model, position);
        // Overwrites the text the parent binding set; the color call reaches the override below,
        // which ignores the percent.
        $(R.id.item_common_content).text("%s分", model.getContent()).textColorId(colorIdByPercent(model.getValue()));
    }

    @Override
    protected int colorIdByPercent(int percent) {
        // Only a bound StudyClassMainActive with IsActive set turns green; every other model gets
        // the content color.
        if (mModel instanceof StudyClassMainActive && ((StudyClassMainActive) mModel).IsActive) {
            return com.valnora.R.color.colorGreen;
        }
        return com.valnora.R.color.colorTextContent;
    }
}
