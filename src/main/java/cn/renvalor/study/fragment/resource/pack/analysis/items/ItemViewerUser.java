/*
 * Binds a common analysis item into the user layout as name, avatar and percent-suffixed content
 * colored by its value.
 */
package cn.renvalor.study.fragment.resource.pack.analysis.items;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;

import com.andframe.annotation.pager.BindLayout;

@BindLayout(R.layout.item_analysis_common_user)
public class ItemViewerUser extends ItemViewerBase<StudyClassCommonItem> {

    @Override
    public void onBinding(StudyClassCommonItem model, int position) {
        $(R.id.item_common_name).text(model.getName());
        $(R.id.item_common_avatar).avatar(model.getAvatar());
        // Subclasses call this and may then overwrite the content text and color.
        $(R.id.item_common_content).text("%s%%", model.getContent()).textColorId(colorIdByPercent(model.getValue()));
    }
}
