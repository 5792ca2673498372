package cn.renvalor.study.model.service3.group;

/**
 * A class message as posted. AntUserIdList is a JSON array of the mentioned users' ids.
 */
public class GroupPostMessage {
    public int chatType;
    public String content;
    public String AntUserIdList;
    public String acceptUserId;
    public int shareFlag;
    public int gradeScoreValue;
    public String month;
    public String startDate;
    public String endDate;
    public String taskResId;

    /**
     * Switches to chatType and clears what the previous type filled in (content and mentions stay).
     */
    public void reset(int chatType) {
        this.chatType = chatType;
        acceptUserId = null;
        shareFlag = 0;
        gradeScoreValue = 0;
        month = null;
        startDate = null;
        endDate = null;
        taskResId = null;
    }
}
