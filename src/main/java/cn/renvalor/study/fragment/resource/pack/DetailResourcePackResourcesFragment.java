/*
 * Loads a pack's directory tree and resources into an expandable recycler list. Before the adapter
 * is built, the tree is reshaped: an older two-level layout of one-resource leaves is flattened
 * into resource lists, and otherwise every level is raised until the deepest reaches 3. A pack
 * info received on the event bus lets clicks on locked courses say whether to buy or sign up.
 * Pages started with two or more arguments also receive the pack id.
 */
package cn.renvalor.study.fragment.resource.pack;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResourcePackStudyAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.pack.PackDiscussClickEvent;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.model.service3.resource.item.ItemResource;
import cn.renvalor.study.model.service3.resource.item.ItemResourceCourse;
import cn.renvalor.study.model.service3.resource.item.ItemResourcePack;
import cn.renvalor.study.model.service3.resource.pack.PackDirItem;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackInfo;
import cn.renvalor.study.model.service3.resource.pack.ResourcePackItems;
import cn.renvalor.study.widget.material.MaterialHeader;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.impl.viewer.ItemsRecyclerViewWrapper;
import com.andframe.util.android.AfDensity;
import com.andframe.widget.tree.TreeNode;
import com.valnora.fragment.ApStatusFragment;
import com.valnora.impl.ApRefreshLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_pack_resources)
public class DetailResourcePackResourcesFragment extends ApStatusFragment<ResourcePackItems> {

    @BindViewModule
    private ItemsRecyclerViewWrapper mItemsDirectory;
    /**
     * Recreated on every load in onTaskLoaded, so the click listener always reads the current one;
     * it is null until the first load.
     */
    private ListResourcePackStudyAdapter mAdapterDirectory;
    @InjectExtra(value = "EXTRA_DATA")
    protected String mResId;
    @InjectExtra(value = "EXTRA_DEPUTY")
    protected String mResName;
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    protected String mGroupId;
    /**
     * Null until a matching info event arrives; until then, a course with an empty id falls
     * through to the discussion and open branches instead of showing the hint.
     */
    private ResourcePackInfo mPackInfo = null;

    /**
     * Receives each ResourcePackInfo posted on the main thread and keeps only the one whose Id
     * equals mResId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourcePackInfo info) {
        if (TextUtils.equals(info.Id, mResId)) {
            mPackInfo = info;
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        mItemsDirectory.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= 0) {
                ItemResource resource = mAdapterDirectory.get(position);
                if (resource instanceof ItemResourceCourse) {
                    // An empty course id marks a locked course: a Price above 0 asks the user to
                    // buy, otherwise to sign up.
                    if (TextUtils.isEmpty(resource.getId()) && mPackInfo != null) {
                        toast(mPackInfo.Price > 0 ? "请购买后学习" : "请报名后学习");
                    } else if (resource.is(ResourceType.ResTypeEnum.discuss)) {
                        if (!TextUtils.isEmpty(resource.Id)) {
                            $.event().post(new PackDiscussClickEvent(mResId, resource.Id, resource.Name));
                        }
                    } else {
                        resource.startPager(this);
                    }
                }
                // Every row, course or not, is then passed to the adapter to toggle its node.
                TreeNode node = mAdapterDirectory.getNode(position);
                int lastIndex = mAdapterDirectory.getItemCount() - 1;
                // Only a collapsed last row is handled specially: if the adapter's click expands
                // it, the list scrolls up 150dp after 500ms so the new children come into view.
                if (!node.isExpanded && position == lastIndex) {
                    mAdapterDirectory.onItemClick(parent, view, position, id);
                    //如果是展开，自动向上滚动
                    if (node.isExpanded) {
                        $.dispatch(500, () -> mItemsDirectory.getItemsView().smoothScrollBy(0, AfDensity.dp2px(150)));
                    }
                } else {
                    mAdapterDirectory.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View layout) {
        return null;
    }

    @Override
    public boolean onRefresh() {
        return super.onRefresh();
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager manager = new ApRefreshLayoutManager(context);
        manager.getLayout().setRefreshHeader(new MaterialHeader(context));
        return manager;
    }

    /**
     * && binds tighter than ||, so the data is empty if the inherited check says so or if both
     * directories and resources are empty.
     */
    @Override
    public boolean isEmpty(ResourcePackItems data) {
        return super.isEmpty(data) || data.isEmptyDirs() && data.isEmptyResources();
    }

    @Override
    public ResourcePackItems onTaskLoading() throws Exception {
        return $.service3.getResourcePackItems(mResId, mGroupId);
    }

    @Override
    public void onTaskLoaded(ResourcePackItems data) {
        // Levels are raised only when the old-layout flattening did not apply, because a flattened
        // tree is already at level 3.
        if (!wrapOldResourcePack(data.getDirectories())) {
            wrapResourceLevel(data.getDirectories());
        }
        mAdapterDirectory = new ListResourcePackStudyAdapter(data.getResources(), data.getDirectories());
        mItemsDirectory.setAdapter(mAdapterDirectory);
    }

    /**
     * Example: level-1 directory A with level-2 leaves B (resource x) and C (resource y) becomes
     * level-3 A with ResData [x renamed B, y renamed C] and Next set to null.
     */
    private boolean wrapOldResourcePack(List<PackDirItem> dirs) {
        if (isOldResourcePack(dirs)) {
            for (PackDirItem dir : dirs) {
                dir.Level = 3;
                dir.ResData = $.query(dir.Next).map((d) -> {
                    d.ResData.get(0).Name = d.Name;
                    return d.ResData.get(0);
                }).toList();
                dir.Next = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Depth-first maximum of Level over the whole tree, starting from the passed max; null or
     * empty lists return it unchanged.
     */
    private int maxResourceLevel(List<PackDirItem> dirs, int max) {
        if (dirs != null && dirs.size() > 0) {
            for (PackDirItem dir : dirs) {
                max = maxResourceLevel(dir.Next, max);
                max = dir.Level > max ? dir.Level : max;
            }
        }
        return max;
    }

    /**
     * Raises each Level below 3 by one, leaves 3 and above alone, and returns the new maximum the
     * same way maxResourceLevel does.
     */
    private int addResourceLevel(List<PackDirItem> dirs, int max) {
        if (dirs != null && dirs.size() > 0) {
            for (PackDirItem dir : dirs) {
                dir.Level = dir.Level < 3 ? dir.Level + 1 : dir.Level;
                max = addResourceLevel(dir.Next, max);
                max = dir.Level > max ? dir.Level : max;
            }
        }
        return max;
    }

    //逐级提升目录层级，直到最深层级达到 3
    private void wrapResourceLevel(List<PackDirItem> dirs) {
        int max = maxResourceLevel(dirs, 0);
        // A max of 0 (no directories, or every level 0) skips the loop. Otherwise each pass adds
        // one, so 1 becomes 2 and then 3; a tree already at 3 or deeper is untouched.
        while (max > 0 && max < 3) {
            max = addResourceLevel(dirs, 0);
        }
    }

    /**
     * True only if every top directory is level 1, has no resources, is not a leaf and has
     * children, and each child is a level-2 leaf with no children and exactly one resource; an
     * empty list returns true.
     */
    private boolean isOldResourcePack(List<PackDirItem> dirs) {
        for (PackDirItem level1 : dirs) {
            if (level1.Level != 1) {
                return false;
            } else if (level1.getResources().size() > 0) {
                return false;
            } else if (level1.IsLeaf || level1.getNext().size() == 0) {
                return false;
            }
            for (PackDirItem level2 : level1.getNext()) {
                if (level2.Level != 2) {
                    return false;
                } else if (!level2.IsLeaf || level2.getNext().size() > 0 || level2.getResources().size() != 1) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean startPager(Class<?> classFragment, Object... argvs) {
        // With two or more arguments, "EXTRA_PACK" and mResId are appended, so ("EXTRA_DATA", id)
        // becomes ("EXTRA_DATA", id, "EXTRA_PACK", mResId).
        if (argvs.length > 1) {
            List argv = new ArrayList(Arrays.asList(argvs));
            argv.add("EXTRA_PACK");
            argv.add(mResId);
            return super.startPager(classFragment, argv.toArray(new Object[0]));
        }
        return super.startPager(classFragment, argvs);
    }

}
