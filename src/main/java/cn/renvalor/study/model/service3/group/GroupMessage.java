package cn.renvalor.study.model.service3.group;

import cn.renvalor.study.model.service3.message.MessageBody;

/**
 * A class message and the message it quotes (may be null).
 */
public class GroupMessage {
    public MsgBody MsgBody;
    public MessageBody Quote;

    public static class MsgBody extends MessageBody {
        public boolean IsLike;
        public int LikeCount;
        /**
         * A level (1 best to 4) when ValueType is 1, else a score; null when not graded.
         */
        public Integer ValueGrade;
        public int ValueType;
        /**
         * The teacher who checked it.
         */
        public String CheckName;
    }
}
