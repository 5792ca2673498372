package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service4.classes.ClassRepeat;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.api.adapter.ItemViewer;

/**
 * Lists classes that match another, with the organisation name and similarity.
 */
public class ListRepeatClassAdapter extends ListItemAdapter<ClassRepeat>{


    @Override
    public ItemViewer<ClassRepeat> newItemViewer(int viewType) {
        return new ListItemViewer<ClassRepeat>(R.layout.fragment_class_repeat_item) {

            @Override
            public void onBinding(ClassRepeat classRepeat, int position) {
                $(R.id.repeat_item_name).text(classRepeat.Name);
                $(R.id.repeat_item_organ).text(classRepeat.OrgName);
                if(classRepeat.Similarity > 0){
                    // "%%" prints a literal percent sign, so a similarity of 85 shows "85%". Zero
                    // or below shows an empty label.
                    $(R.id.repeat_item_percent).text("%d%%",classRepeat.Similarity);
                }else{
                    $(R.id.repeat_item_percent).text("");
                }
            }
        };
    }
}
