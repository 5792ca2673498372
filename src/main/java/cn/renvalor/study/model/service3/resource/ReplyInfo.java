/*
 * Reply attached to a Remark: body text, replier name and avatar, reply time and numeric message
 * type, plus ModelVoices fields.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.model.service3.common.ModelVoices;

/***
 * 回复信息
 */
public class ReplyInfo extends ModelVoices {
    public int MsgType;
    public String ReplyBody;
    public String UserName;
    public String HeadUrl;
    public String ReplyTime;
}
