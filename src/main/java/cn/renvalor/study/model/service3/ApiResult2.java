/*
 * Adds a second, separately typed payload beside the inherited data.
 */
package cn.renvalor.study.model.service3;

public class ApiResult2<T, TT> extends ApiResult<T> {
    public TT data2;
}
