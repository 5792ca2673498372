/*
 * One answer message, adding sender, type, content and time to the voice fields it inherits.
 */
package cn.renvalor.study.model.service3.resource.question;

import cn.renvalor.study.model.service3.common.ModelVoices;

public class Answer extends ModelVoices {
    public String HeadUrl;
    public String MsgType;
    public String Name;
    public String Content;
    public String Time;
}
