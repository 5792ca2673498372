/*
 * Search keywords from the service: the hot ones and the user's recent ones.
 */
package cn.renvalor.study.model.service;

import java.util.List;

public class SearchKey {
    public List<String> HotSearchKeys;
    public List<String> LastSearchKeys;
}
