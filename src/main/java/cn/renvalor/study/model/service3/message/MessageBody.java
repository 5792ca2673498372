/*
 * Short-message payload whose numeric MsgType is mapped onto the Type enum, and each enum constant
 * pairs a server code with a display label.
 */
package cn.renvalor.study.model.service3.message;

import cn.renvalor.study.model.service3.common.Attachment;
import cn.renvalor.study.model.service3.common.ModelVoices;

/**
 * 短信息内容
 */
public class MessageBody extends ModelVoices {
    public String Id;
    public int MsgType;
    public String MsgTypeName;
    public String Content;
    public Attachment Attachment;
    public String SendTime;
    public UserInfo UserInfo;

    /**
     * Scans every Type constant for a matching value. A code with no match, such as 99, returns
     * None rather than null, so callers can switch on the result without a null check.
     */
    public Type getMsgType() {
        for (Type type : Type.values()) {
            if (type.value == MsgType) {
                return type;
            }
        }
        return Type.None;
    }

    /**
     * Codes run 0 to 15 and happen to equal each ordinal, but getMsgType compares value, not
     * ordinal.
     */
    public enum Type {
        None(0, ""),
        System(1, "系统"),
        Message(2, "消息"),
        Share(3, "分享"),
        Ask(4, "提问"),
        Answer(5, "回答"),
        Comment(6, "评论"),
        Explain(7, "解释"),
        Summarize(8, "总结"),
        Evaluation(9, "点评"),
        Appraisal(10, "考核"),
        Feedback(11, "反馈"),
        Leave(12, "请假"),
        Approval(13, "审批"),
        Apply(14, "申请"),
        Audit(15, "审核");

        public final int value;
        /**
         * Display label; it is empty for None.
         */
        public final String remark;

        Type(int i, String desc) {
            value = i;
            remark = desc;
        }
    }
}
