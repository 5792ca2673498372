/*
 * Base list item for a resource, returning its public Id and Name fields from the ResourceType
 * getId and getName overrides.
 */
package cn.renvalor.study.model.service3.resource.item;

import cn.renvalor.study.model.service.base.ResourceType;

public class ItemResource extends ResourceType {
    public String Id;
    public String Name;

    public String HeadUrl;

    @Override
    public String getId() {
        return Id;
    }

    @Override
    public String getName() {
        return Name;
    }
}
