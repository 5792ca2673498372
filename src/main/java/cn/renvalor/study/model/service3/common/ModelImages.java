/*
 * Holds a list of attachments and offers two views of it: whether it has any entries, and the URLs
 * of the entries whose type marks them as images.
 */
package cn.renvalor.study.model.service3.common;

import java.util.ArrayList;
import java.util.List;

public class ModelImages {

    public List<Attach> ImgFileList;

    public boolean hasImages() {
        // Counts any attachment, not only images; ModelFiles narrows this to images.
        return ImgFileList != null && ImgFileList.size() > 0;
    }

    /**
     * Builds a new list on each call; an Attach with FileType 3 is kept and every other type is
     * dropped.
     */
    public List<String> images() {
        List<String> images = new ArrayList<>();
        if (ImgFileList != null) {
            for (Attach attach : ImgFileList) {
                if (attach.isImage()) {
                    images.add(attach.Url);
                }
            }
        }
        return images;
    }
}
