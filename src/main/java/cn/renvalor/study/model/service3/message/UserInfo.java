/*
 * Plain holder for the user attached to a MessageBody: id, name, head image URL and grade icon
 * data.
 */
package cn.renvalor.study.model.service3.message;

import cn.renvalor.study.model.service.user.GradeIcon;

public class UserInfo {
    public String HeadUrl;
    public String UserId;
    public String UserName;
    public GradeIcon GradeIconCount;
}
