/*
 * Shows the classes linked to the pack given by EXTRA_DATA and keeps that set in step with
 * ClassSelectFragment through event-bus messages. The toolbar add button opens ClassSelectFragment
 * with an add action that leads on to ClassManagerAddFragment. A ClassSelectedEvent from the
 * selection list asks for confirmation, posts the pick for mPackId, then closes that list and
 * reloads. A ClassAddedEvent posts the new class straight away and reloads, or on failure offers
 * to open the selection page preset with the class name. Each reload publishes the class count
 * through PackClassesNumberEvent.
 */
package cn.renvalor.study.fragment.classes;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.classes.ClassAddedEvent;
import cn.renvalor.study.event.classes.ClassSelectedEvent;
import cn.renvalor.study.event.pack.PackClassesNumberEvent;
import cn.renvalor.study.fragment.resource.pack.analysis.PackAnalysisClassFragment;
import cn.renvalor.study.model.service4.classes.ClassInPack;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_class_manager_pack)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class ClassManagerPackFragment extends ApItemsFragment<ClassInPack.MyClass> {

    /**
     * Pack id from the launching pager; every load, selection post and analysis page uses it.
     */
    @InjectExtra("EXTRA_DATA")
    private String mPackId;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.toolbar_add).clicked(this::onAddClick);
    }

    private void onAddClick(View v) {
        // The icon and listener go through ClassSelectFragment's static slot, so the add button on
        // that page opens the class creation page.
        ClassSelectFragment.startWithAction(this, com.valnora.R.drawable.af_icon_add_svg, div -> {
            startPager(ClassManagerAddFragment.class);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ClassAddedEvent event) {
        // Runs the selection post off the main thread; on success the list is reloaded so the
        // added class appears.
        $.task().builder()
                .wait(this, "选中添加的班级")
                .working(()->{
                    if(App.app().isDebug()){
                        throw new RuntimeException("事务异常测试");
                    }
                    $.service31.postMyPackClassSelectData(mPackId, event.model.Id);
                })
                .success(this::onRefresh)
                .exception(err->{
                    $.dialog(this).builder()
                            .title("自动选中失败")
                            .message("自动选中创建的班级失败，请点击确定跳转到选中页面，自行徐选中一遍。")
                            .button("好的",(dialog,which)->{
                                // EXTRA_DATA carries the new class name, which ClassSelectFragment
                                // puts in its search box, so its list is ranked against that name.
                                startPager(ClassSelectFragment.class,"EXTRA_DATA",event.model.Name);
                            }).show();
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ClassSelectedEvent event){
        // A null model means nothing was picked, so no dialog or post happens.
        if(event.model != null){
            $.dialog(event.fragment).builder()
                    .title("提示").message("确定将“选中的班级名称”加入我的教学班级吗？").button("取消")
                    .button("确定",(dialog, which)->{
                        $.task().builder()
                                .wait(this,"选中")
                                .working(()->$.service31.postMyPackClassSelectData(mPackId, event.model.Id))
                                .success(()->{
                                    // The selection page is closed only after the post succeeds,
                                    // and the reload then picks up the new link.
                                    event.fragment.finish();
                                    onRefresh();
                                });
                    }).show();
        }
    }

    @Override
    public List<ClassInPack.MyClass> onTaskLoadList(Paging paging) throws Exception {
        // Loads the whole list in one call; the paging argument is not used, matching the
        // single-page setting.
        return $.service31.getMyPackClassList(mPackId).MyClassList;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<ClassInPack.MyClass> items) {
        super.onTaskLoadedRefresh(paging, items);
        // Posts the count after each refresh along with the pack id, so listeners can match it to
        // this pack; an empty result posts zero.
        $.event().post(new PackClassesNumberEvent(items.size(), mPackId));
    }

    @Override
    public void onItemClick(ClassInPack.MyClass model, int index) {
        if(model != null){
            // Opens the class analysis for this pack, passing the class group id and the class
            // name.
            startPager(PackAnalysisClassFragment.class,
                    "EXTRA_DATA", mPackId,
                    "EXTRA_GROUP", model.GroupId,
                    "EXTRA_DEPUTY", model.ClassName);
        }
    }

    @Override
    public ItemViewer<ClassInPack.MyClass> newItemViewer(int i) {
        return new ListItemViewer<ClassInPack.MyClass>(R.layout.fragment_class_manager_pack_item){
            @Override
            public void onBinding(ClassInPack.MyClass model, int i) {
                $(R.id.class_pack_item_name).text(model.ClassName);
                $(R.id.class_pack_item_organ).text(model.OrgName);
                $(R.id.class_pack_item_right).html("<font color='#%s'>%s</font>人",com.valnora.R.color.colorOrange,model.Count);
            }
        };
    }

}
