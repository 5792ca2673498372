/*
 * Evaluation of a group member, with the evaluator, text fields, and voice and file attachments
 * inherited from ModelVoices. setTime stores a Date as a formatted string.
 */
package cn.renvalor.study.model.service3.group;

import cn.renvalor.study.model.service3.common.ModelVoices;
import cn.renvalor.study.model.service3.resource.RemarkUserInfo;

import com.andframe.util.java.AfDateFormat;

import java.util.Date;
import java.util.Random;

public class GroupMemberEvaluate extends ModelVoices{

    public String EvaluateTime;
    public RemarkUserInfo EvaluateUserInfo;
    public String EvaluateType;
    public String Id;
    public String Evaluate;
    public String Grade;
    public String ResName;

    public void setTime(Date time) {
        // Stored as text through AfDateFormat.formatTime, so reading it back needs the matching
        // format.
        this.EvaluateTime = AfDateFormat.formatTime(time);
    }

    public boolean isVideoResource() {
        return new Random().nextBoolean();
    }

}
