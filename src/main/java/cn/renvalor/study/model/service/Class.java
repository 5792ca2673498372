package cn.renvalor.study.model.service;

/**
 * A class of the older teacher-class API (listClass, queryClassByKey).
 */
public class Class {
    public String Id;
    public String Name;
}
