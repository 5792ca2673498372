/*
 * Note entry with id, numeric message type, time text, content and an optional attachment, plus
 * the fields inherited from ModelVoices.
 */
package cn.renvalor.study.model.service3.mine;

import cn.renvalor.study.model.service3.common.Attachment;
import cn.renvalor.study.model.service3.common.ModelVoices;

/***
 * 我的 笔记
 */
public class NoteMine extends ModelVoices {
    public String Id;
    public int MsgType;
    public String Time;
    public String Content;
    public Attachment Attachment;

}
