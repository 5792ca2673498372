/*
 * Pack preview whose entries arrive as two lists inside PackDirs. getDirectories joins them, with
 * the FreeDatas entries ahead of the DirDatas entries.
 */
package cn.renvalor.study.model.service3.resource.detail;

import cn.renvalor.study.model.service3.resource.DirectoryPack;

import com.valnora.$;

import java.util.Collections;
import java.util.List;

/***
 * 专辑预览
 */
public class DetailResourcePreviewPack extends DetailResourcePreview {
    public Directory PackDirs;

    /**
     * Empty when PackDirs is null or both lists are null or empty. One non-empty list is enough to
     * count as non-empty.
     */
    public boolean isEmptyDirectory() {
        return PackDirs == null
                || ((PackDirs.DirDatas == null || PackDirs.DirDatas.size() == 0)
                && (PackDirs.FreeDatas == null || PackDirs.FreeDatas.size() == 0));
    }

    public List<DirectoryPack> getDirectories() {
        if(isEmptyDirectory()){
            return Collections.emptyList();
        }
        // Reached only when at least one of the two lists has entries.
        return $.query(PackDirs.FreeDatas).append(PackDirs.DirDatas).toList();
    }

    @Override
    @Deprecated
    public List<cn.renvalor.study.model.service3.resource.Directory> getDirs() {
        return super.getDirs();
    }

    /**
     * Holds the two entry lists, and either may be null.
     */
    public static class Directory{
        public List<DirectoryPack> FreeDatas;
        public List<DirectoryPack> DirDatas;
    }

}
