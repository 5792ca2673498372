/*
 * Resource shown after a code scan. It supplies id and name to ResourceType and chooses preview
 * mode from IsAdded for groups and from IsFree otherwise.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.model.service.base.ResourceType;

/***
 * 扫码后显示的信息
 *
 */
public class ScanResource extends ResourceType {

    public String Id;
    /**
     * Starts as an empty string, so getName returns "" rather than null when Name is never
     * assigned.
     */
    public String Name = "";
    public boolean IsFree;

    public boolean IsAdded;

    @Override
    public String getId() {
        return Id;
    }

    @Override
    public String getName() {
        return Name;
    }

    /**
     * ResourceType.getPagerClass reads the preview from here, not from its arguments.
     */
    @Override
    protected boolean needPreview() {
        return is(RelTypeEnum.group) ? !IsAdded : !IsFree;
    }

    /**
     * Computes the same flag as needPreview and passes it on explicitly, ignoring whatever preview
     * arguments the caller gave.
     */
    @Override
    public Class<?> getPagerClass(boolean... preview) {
        if(is(RelTypeEnum.group)){
            return super.getPagerClass(!IsAdded);
        }
        return super.getPagerClass(!IsFree);
    }
}
