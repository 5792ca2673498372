/*
 * Comment data with author info, reply info and an optional quoted comment. Because QuoteRemark is
 * itself a Remark, quotes can nest.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.model.service3.common.ModelVoices;

/***
 * 评论
 */
public class Remark extends ModelVoices {
    public String Id;
    public String Remark;
    public String RemarkTime;
    public String TopicName;
    public int Score;
    public int MsgType;
    public int LikeCount;
    public boolean IsLike;
    public boolean HasReply;
    public RemarkUserInfo RemarkUserInfo;
    public Remark QuoteRemark;
    public ReplyInfo ReplyInfo;
}
