/*
 * Binds a common analysis item into the lines layout, showing name, detail and a percentage
 * colored by the base mapping, with the avatar view hidden.
 */
package cn.renvalor.study.fragment.resource.pack.analysis.items;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;

import com.andframe.annotation.pager.BindLayout;

@BindLayout(R.layout.item_analysis_common_lines)
public class ItemViewerLines extends ItemViewerBase<StudyClassCommonItem> {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.item_common_avatar).gone();
    }

    @Override
    public void onBinding(StudyClassCommonItem model, int position) {
        $(R.id.item_common_name).text(model.getName());
        $(R.id.item_common_detail).text(model.getDetail());
        // The "%%" escape appends a literal percent sign; the color comes from getValue, not from
        // the shown content.
        $(R.id.item_common_content).text("%s%%", model.getContent()).textColorId(colorIdByPercent(model.getValue()));
    }
}
