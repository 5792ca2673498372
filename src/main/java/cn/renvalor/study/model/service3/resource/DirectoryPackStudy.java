/*
 * Study-side pack directory that adds a progress percent and never needs a preview.
 */
package cn.renvalor.study.model.service3.resource;

public class DirectoryPackStudy extends DirectoryPack {
    public int Percent;
    @Override
    protected boolean needPreview() {
        return false;
    }
}
