package cn.renvalor.study.model.service3;

/**
 * A class (group) as the group pages receive it.
 */
public class FindGroup {
    public String Id;
    public String Name;
}
