/*
 * Wraps a service response: verify throws ServerException when success is false, and parser
 * verifies first and then returns data.
 */
package cn.renvalor.study.model.service3;

import cn.renvalor.study.network.exception.ServerException;

public class ApiResult<T> {
    public boolean success;// 操作结果
    public int code;// 操作状态编码
    public String msg;// 操作消息提示
    public T data;// 数据

    public ApiResult<T> verify() {
        if (!success) {
            throw new ServerException(this);
        }
        return this;
    }

    public T parser() {
        verify();
        return data;
    }

    public int msgCount() {
        // Counts only an all-digit msg, so "12" gives 12, while null, an empty string or "3a" give
        // 0.
        return msg != null && msg.matches("\\d+") ? Integer.parseInt(msg) : 0;
    }
}
