/*
 * Extends the image list model so that hasImages checks each attachment's type instead of the list
 * size, and attaches collects every attachment URL whatever its type.
 */
package cn.renvalor.study.model.service3.common;

import java.util.ArrayList;
import java.util.List;

public class ModelFiles extends ModelImages{

    /**
     * Overrides the parent check, so a non-empty list that holds only documents returns false
     * here.
     */
    public boolean hasImages() {
        if (ImgFileList != null) {
            for (Attach attach : ImgFileList) {
                if (attach.isImage()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list each call, which is empty when ImgFileList is null; null Url values are
     * added as they are.
     */
    public List<String> attaches() {
        List<String> attaches = new ArrayList<>();
        if (ImgFileList != null) {
            for (Attach attach : ImgFileList) {
                attaches.add(attach.Url);
            }
        }
        return attaches;
    }
}
