/*
 * Author fields for a Remark: user id, name, head image URL and grade icon data.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.model.service.user.GradeIcon;

/***
 * 评论人信息
 */
public class RemarkUserInfo {
    public String UserId;
    public String UserName;
    public String HeadUrl;
    public GradeIcon GradeIconCount;
}
