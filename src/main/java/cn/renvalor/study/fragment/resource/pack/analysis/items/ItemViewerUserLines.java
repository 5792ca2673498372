/*
 * User row bound into the lines layout, adding the detail text after the parent's name, avatar and
 * percentage binding.
 */
package cn.renvalor.study.fragment.resource.pack.analysis.items;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;

import com.andframe.annotation.pager.BindLayout;

@BindLayout(R.layout.item_analysis_common_lines)
public class ItemViewerUserLines extends ItemViewerUser {

    @Override
    public void onBinding(StudyClassCommonItem model, int position) {
        super.onBinding(model, position);
        $(R.id.item_common_detail).text(model.getDetail());
    }
}
