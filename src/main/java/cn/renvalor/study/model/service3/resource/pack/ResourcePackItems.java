/*
 * Pack content split into DirDatas directories and FreeDatas resources; each isEmpty check treats
 * null like an empty list, and each getter returns an immutable empty list for null so callers
 * need no null checks.
 */
package cn.renvalor.study.model.service3.resource.pack;

import cn.renvalor.study.model.service3.resource.item.ItemResourcePack;

import java.util.Collections;
import java.util.List;

public class ResourcePackItems {

    public List<PackDirItem> DirDatas;
    public List<ItemResourcePack> FreeDatas;

    public boolean isEmptyResources(){
        return FreeDatas == null || FreeDatas.isEmpty();
    }

    public List<ItemResourcePack> getResources(){
        return FreeDatas == null ? Collections.emptyList() : FreeDatas;
    }

    public boolean isEmptyDirs(){
        return DirDatas == null || DirDatas.isEmpty();
    }

    public List<PackDirItem> getDirectories(){
        return DirDatas == null ? Collections.<PackDirItem>emptyList() : DirDatas;
    }
}
