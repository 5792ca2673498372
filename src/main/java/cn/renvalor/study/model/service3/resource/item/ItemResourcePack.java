/*
 * Pack resource item whose URL is its ResUrl field.
 */
package cn.renvalor.study.model.service3.resource.item;

public class ItemResourcePack extends ItemResourceMine {

    @Override
    public String getUrl() {
        return ResUrl;
    }
}
