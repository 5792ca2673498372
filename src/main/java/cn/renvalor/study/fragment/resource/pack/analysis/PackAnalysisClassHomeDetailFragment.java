/*
 * Paged list of per-user completion for one item of the class analysis. The pack, group, class
 * name, analysis type and a StudyClassMainMixture arrive as extras. Each page is fetched from
 * service31 using the mixture's ResId, and every row is tagged with the analysis type. Rows show a
 * colored completion percentage. After a successful refresh, the toolbar action shows the overall
 * percent from the last stored response.
 */
package cn.renvalor.study.fragment.resource.pack.analysis;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.pack.analysis.items.ItemViewerUserLines;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassMainMixture;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.list.StudyClassList;
import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.list.StudyClassListDetailMixture;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.LinkedList;
import java.util.List;

@BindLayout(R.layout.fragment_pack_analysis_class_list)
@StatusBarPaddingType(Toolbar.class)
public class PackAnalysisClassHomeDetailFragment extends ApItemsFragment<StudyClassCommonItem> {

    @InjectExtra("EXTRA_DATA")
    private String mPackId;
    /**
     * Reads the same key as PackAnalysisClassFragment.EXTRA_GROUP, through the private constant
     * declared further down.
     */
    @InjectExtra(EXTRA_GROUP)
    private String mGroupId;
    @InjectExtra("EXTRA_DEPUTY")
    private String mClassName;
    @InjectExtra("EXTRA_INDEX")
    private int mAnalysisType;
    @InjectExtra("EXTRA_MAIN")
    private StudyClassMainMixture mItem;

    @BindView
    private Toolbar mToolbar;

    private static final String EXTRA_GROUP = "EXTRA_GROUP";

    /**
     * Holds the last non-null page response; onTaskLoadedRefresh reads its percent.
     */
    private StudyClassList<? extends StudyClassCommonItem> model;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mItem.Name);
    }

    @Override
    public ItemViewer<StudyClassCommonItem> newItemViewer(int type) {
        return new ItemViewerUserLines() {
            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // Hides the trailing arrow on every row of this list.
                $(R.id.item_common_arrow).gone();
            }

            @Override
            public void onBinding(StudyClassCommonItem item, int position) {
                super.onBinding(item, position);
                // The color hex comes from colorIdByPercent on the item's value; %% prints a
                // literal percent sign after the content.
                $(R.id.item_common_content)
                        .html("<small>已完成</small><font color='#%s'>%s%%</font>",
                                colorIdByPercent(item.getValue()), item.getContent())
                        .textColorId(com.valnora.R.color.colorTextAssistant);
            }
        };
    }

    @Override
    public List<StudyClassCommonItem> onTaskLoadList(Paging paging) throws Exception {
        // A null service response yields an empty page, and model keeps its previous value.
        List<StudyClassCommonItem> items = new LinkedList<>();
        StudyClassList<? extends StudyClassCommonItem> result = $.service31
                .getStudyClassDataMixtureListDetail(mPackId, mGroupId, mClassName, mItem.ResId, ServicePage.from(paging));
        if (result != null) {
            model = result;
            for (StudyClassCommonItem item : result.PageData) {
                ((StudyClassListDetailMixture) item).Type = mAnalysisType;
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<StudyClassCommonItem> result) {
        super.onTaskLoadedRefresh(task, result);
        // Updates the percent only after a successful refresh, and only once some response has
        // been stored.
        if (task.success() && model != null) {
            $(R.id.toolbar_action).text(model.getPercent());
        }
    }

}
