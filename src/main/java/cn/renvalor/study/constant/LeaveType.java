package cn.renvalor.study.constant;

/**
 * Kind of leave; value is the code sent as leaveType, remark the label shown.
 */
public enum LeaveType {
    personal(1, "事假"),
    sick(2, "病假"),
    other(3, "其他");

    public final int value;
    public final String remark;

    LeaveType(int value, String remark) {
        this.value = value;
        this.remark = remark;
    }
}
