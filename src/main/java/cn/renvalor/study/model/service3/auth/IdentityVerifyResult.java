/*
 * Holds two boolean flags that tell the caller whether an ID card photo upload and a manual review
 * are required.
 */
package cn.renvalor.study.model.service3.auth;

public class IdentityVerifyResult {
    //是否需要上传身份证照片
    public boolean NeedCardVerify;
    //是否需要人工审核 加入班级或加入考场或开通班课
    public boolean ManualAudit;
}
