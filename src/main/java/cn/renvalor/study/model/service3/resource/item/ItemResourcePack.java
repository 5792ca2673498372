package cn.renvalor.study.model.service3.resource.item;

public class ItemResourcePack extends ItemResourceMine {

    public String ResUrl;

    @Override
    public String getUrl() {
        return ResUrl;
    }
}
