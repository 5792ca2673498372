/*
 * Data for one note: Position as number and text, Content, NoteTime, Name, HeadUrl and MsgType, on
 * top of the ModelVoices fields.
 */
package cn.renvalor.study.model.service3.resource.note;

import cn.renvalor.study.model.service3.common.ModelVoices;

public class Note extends ModelVoices {

    public int Position;

    public String PositionStr;

    public String Content;

    public String NoteTime;

    public String HeadUrl;

    public String Name;

    public int MsgType;
}
