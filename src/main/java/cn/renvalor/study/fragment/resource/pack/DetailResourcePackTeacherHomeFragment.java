/*
 * Teacher variant of the pack home tab. On top of the base home page, it lists the pack's teachers
 * by name and avatar, and hides that list when there are none. In debug builds, a long press on
 * the avatar opens the teacher detail page for this pack, but only when this tab is not already
 * hosted inside that page.
 */
package cn.renvalor.study.fragment.resource.pack;

import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackInfo;

import com.andframe.adapter.LayoutItemViewerAdapter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.viewer.ItemsViewer;

import java.util.List;

@BindLayout(R.layout.fragment_detail_pack_teacher_home)
public class DetailResourcePackTeacherHomeFragment extends DetailResourcePackHomeFragment {

    @BindViewModule(R.id.pack_profile_members)
    private ItemsViewer<?> mItemsMember;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mItemsMember.setDivisionEnable(false);
        // The parent check stops the teacher page from being reopened from its own embedded home
        // tab.
        if (App.app().isDebug() && !(getParentFragment() instanceof DetailResourcePackTeacherFragment)) {
            $(R.id.pack_profile_avatar).longClicked(v -> {
                // Passes the pack id and name as the extras the teacher detail frame reads.
                startFragment(DetailResourcePackTeacherFragment.class, "EXTRA_DATA", mModel.Id, "EXTRA_DEPUTY", mModel.Name);
                return true;
            });
        }
    }

    @Override
    public void onTaskLoaded(ResourcePackInfo result) {
        super.onTaskLoaded(result);
        mItemsMember.setAdapter(new TeacherAdapter(result.getTeachers()));
        // An empty teacher list hides the list view; a new adapter is built on every load.
        $(mItemsMember.getItemsView()).visible(result.getTeachers().size() > 0);
    }

    @BindLayout(R.layout.fragment_detail_pack_teacher_item)
    public static class TeacherAdapter extends LayoutItemViewerAdapter<ResourcePackInfo.Teacher> {

        TeacherAdapter(List<ResourcePackInfo.Teacher> list) {
            super(list);
        }

        @Override
        protected void onBinding(ResourcePackInfo.Teacher teacher, int position) {
            $(R.id.teacher_name).text(teacher.UserName);
            $(R.id.teacher_avatar).avatar(teacher.UserUrl);
        }
    }
}
