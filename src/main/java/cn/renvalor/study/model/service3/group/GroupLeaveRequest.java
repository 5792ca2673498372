package cn.renvalor.study.model.service3.group;

import com.andframe.annotation.model.MinInt;
import com.andframe.annotation.model.Must;

/**
 * A leave application as posted; auditUserIds is a JSON array of the approvers' ids.
 */
public class GroupLeaveRequest {
    @MinInt(min = 1, value = "请选择请假类型")
    public int leaveType;
    @Must("请选择开始时间")
    public String startTime;
    @Must("请选择结束时间")
    public String endTime;
    @Must("请选择审批人")
    public String auditUserIds;
    @Must("请输入请假事由")
    public String content;
}
