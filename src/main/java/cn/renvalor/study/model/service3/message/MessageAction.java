package cn.renvalor.study.model.service3.message;

/**
 * What a message asks of the user (Code is sent back with the reply), and whether it was done.
 */
public class MessageAction {
    public int Code;
    public String Name;
    public boolean IsDone;
    public GroupInfo GroupInfo;

    public static class GroupInfo {
        /**
         * 2: the evaluation is graded (CheckType 1 by level, else by score).
         */
        public int Option;
        public int CheckType;
    }

    public enum Action {
        None(0),
        Reply(1),
        Evaluation(2, "优", "良", "中", "差"),
        Approve(3, "同意", "不同意"),
        Audit(4, "通过", "不通过"),
        Done(-1);

        public final int code;
        /**
         * The choices a reply picks from; the reply sends their position (level 1.., or 2.. for
         * approve and audit).
         */
        public final String[] selects;

        Action(int code, String... selects) {
            this.code = code;
            this.selects = selects;
        }

        public boolean isEnable() {
            return this != None && this != Done;
        }

        public boolean needSelect() {
            return selects.length > 0;
        }

        public static Action from(MessageAction action) {
            if (action == null) {
                return None;
            }
            if (action.IsDone) {
                return Done;
            }
            for (Action value : values()) {
                if (value.code == action.Code && value != Done) {
                    return value;
                }
            }
            return None;
        }
    }
}
