package cn.renvalor.study.model.service3.group;

import cn.renvalor.study.model.service3.home.HomeTop;
import cn.renvalor.study.model.service3.resource.item.ItemResourceMine;

import java.util.List;

/**
 * Class page data: config, top entries, resources and messages.
 */
public class GroupData {

    public static class AcceptUser {
        public String Id;
        public String Name;
    }

    public static class User extends AcceptUser {
    }

    /**
     * A labelled filter or action; ChatType and BackActionType use the codes noted beside them.
     */
    public static class TypeName {
        public String Name;
        public int ChatType; /*0:全部,1:未问,2:已问,3:无需回答,4:老师提问*/
        public int BackActionType; /*回调类型，0-不执行操作 1-加载更多栏目 2-查看未问 3-查看已问 4-查看待通过成员 5-查看已通过成员 6-查看已拒绝成员 10-批量清除未进入成员 11-批量删除已拒绝成员 */
    }

    /**
     * Class settings; the int fields use the codes in their comments.
     */
    public static class GroupConfig {
        //班级名
        public String Name;
        //班级id
        public String Id;
        //审核类型0-自动 1-手动
        public int CheckType;
        //计课时方式 0-不计课时 1-按班 2-按科 3-按章
        public int TimeType;
        //是否班级管理员 是管理员的情况下才显示一些按钮
        public boolean IsManageRole;
        //分组类型 0-普通 1-班课 2-学习(无需设置时间 无需目录)
        public int GroupType;
        public List<TypeName> ChatTypeNames;
        public List<TypeName> CheckTypeNames;
        /**
         * Users listed as accepted for this class.
         */
        public List<User> AcceptUsers;
        public String QrUrl;
    }

    public GroupConfig GroupConfig;
    public List<HomeTop> Tops;
    public List<ItemResourceMine> ResList;
    public List<GroupMessage> MsgList;
}
