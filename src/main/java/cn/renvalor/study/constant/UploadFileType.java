/*
 * Lists the upload categories; each constant pairs a hyphenated value string with a human-readable
 * Chinese remark for that category.
 */
package cn.renvalor.study.constant;

public enum UploadFileType {
    user_head("user-head","用户头像"),
    res_quest("res-quest","提问"),
    res_remark("res-remark","评论"),
    res_note("res-note","笔记"),
    msg_answer("msg-answer","消息回复"),
    user_advise("user-advise","意见建议"),
    user_leave("user-leave","请假请求"),
    face_record("face-recog","人脸识别");

    public final String value;

    public final String remark;

    UploadFileType(String value, String remark) {
        this.value = value;
        this.remark = remark;
    }
}
