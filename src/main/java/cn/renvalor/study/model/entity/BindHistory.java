package cn.renvalor.study.model.entity;

import java.util.Date;

/**
 * A server address that was bound, and when it was last bound.
 */
public class BindHistory {
    public String url;
    public Date time = new Date();

    public BindHistory(String url) {
        this.url = url;
    }
}
