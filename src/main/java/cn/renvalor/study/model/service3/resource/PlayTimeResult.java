/*
 * API result whose data is a directory list, with an extra data2 list of watched play spans.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.model.service3.ApiResult;

import java.util.List;

public class PlayTimeResult extends ApiResult<List<Directory>> {

    public List<PlayTime> data2;
}
