/*
 * Directory node of a pack, holding child directories in Next and its resources in ResData.
 */
package cn.renvalor.study.model.service3.resource.pack;

import cn.renvalor.study.model.service3.resource.item.ItemResource;
import cn.renvalor.study.model.service3.resource.item.ItemResourcePack;

import java.util.Collections;
import java.util.List;

public class PackDirItem  extends ItemResource {
    public List<PackDirItem> Next;
    public List<ItemResourcePack> ResData;
    public boolean IsLeaf;
    public int Level;
    public int SortNo;

    public boolean isEmptyResources(){
        return ResData == null || ResData.isEmpty();
    }

    /**
     * Both getters return the shared immutable empty list when the field is null, so callers can
     * iterate freely but must not add to the result.
     */
    public List<ItemResourcePack> getResources(){
        return ResData == null ? Collections.emptyList() : ResData;
    }

    public List<PackDirItem> getNext(){
        return Next == null ? Collections.emptyList() : Next;
    }
}
