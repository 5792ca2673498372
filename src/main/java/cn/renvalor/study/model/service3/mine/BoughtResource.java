/*
 * Purchased-resource item that adds a source name, a resource type name and a device model string
 * to ItemResource, each null until set.
 */
package cn.renvalor.study.model.service3.mine;

import cn.renvalor.study.model.service3.resource.item.ItemResource;

/***
 * 我的已购买资源
 */
public class BoughtResource extends ItemResource {
//    Id，Name，HeadUrl，FromName（来自，班级名称（教师名称，机构名称
//    ，个人））
    public String FromName = null;
    public String ResTypeName = null;
    public String MobileModel = null;
}
