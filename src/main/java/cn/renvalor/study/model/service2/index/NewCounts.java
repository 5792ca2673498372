package cn.renvalor.study.model.service2.index;

/**
 * Data-change marker of a login; LastGetTime is sent back with the next login.
 */
public class NewCounts {
    public String LastGetTime;
}
