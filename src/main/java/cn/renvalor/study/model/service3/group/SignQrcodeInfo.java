/*
 * A sign-in's name and its start-end time text.
 */
package cn.renvalor.study.model.service3.group;

public class SignQrcodeInfo {
    public String SignName;
    public String StartEndTimeName;
}
