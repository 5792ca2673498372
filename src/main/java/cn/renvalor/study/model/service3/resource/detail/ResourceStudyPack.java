/*
 * Study view of a pack: DirDatas holds DirectoryPackStudy entries and FreeDatas holds
 * ItemResourceMine items. Each list sits behind null-safe accessors that return immutable empty
 * lists.
 */
package cn.renvalor.study.model.service3.resource.detail;

import cn.renvalor.study.model.service3.resource.DirectoryPackStudy;
import cn.renvalor.study.model.service3.resource.item.ItemResourceMine;

import java.util.Collections;
import java.util.List;

/***
 * 专辑
 */
public class ResourceStudyPack extends DetailResource {
    public List<DirectoryPackStudy> DirDatas;
    public List<ItemResourceMine> FreeDatas;

    /**
     * Checks FreeDatas only, so a pack that has DirDatas but no FreeDatas still reports empty
     * here. Use isEmptyDirs to check DirDatas.
     */
    public boolean isEmptyResources() {
        return FreeDatas == null || FreeDatas.isEmpty();
    }

    public List<ItemResourceMine> getResources() {
        return FreeDatas == null ? Collections.<ItemResourceMine>emptyList() : FreeDatas;
    }

    public boolean isEmptyDirs() {
        return DirDatas == null || DirDatas.isEmpty();
    }

    public List<DirectoryPackStudy> getDirectories() {
        // Null yields an immutable empty list, so callers must not add to the result.
        return DirDatas == null ? Collections.<DirectoryPackStudy>emptyList() : DirDatas;
    }
}
