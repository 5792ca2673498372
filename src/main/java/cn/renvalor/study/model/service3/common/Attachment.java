/*
 * Adapts a resource attachment to the ResourceType base by exposing ResId and ResName as its id
 * and name. Free items need no preview and also pass their Position as an index in the extra
 * arguments.
 */
package cn.renvalor.study.model.service3.common;

import cn.renvalor.study.model.service.base.ResourceType;

public class Attachment extends ResourceType {

    //是否可试听
    public boolean IsFree;
    public int Position;
    public String PositionStr;
    public String ResId;
    public String ResName;
    public String HeadUrl;

    @Override
    public String getId() {
        return ResId;
    }

    @Override
    public String getName() {
        return ResName;
    }


    @Override
    protected boolean needPreview() {
        return !IsFree;
    }

    @Override
    public Object[] getExtraArgs() {
        // Arguments are key/value pairs, and the EXTRA_INDEX pair is added only for free items.
        return IsFree ? new Object[]{"EXTRA_DATA", ResId, "EXTRA_DEPUTY", ResName, "EXTRA_INDEX", Position} :
                new Object[]{"EXTRA_DATA", ResId, "EXTRA_DEPUTY", ResName};
    }
}
