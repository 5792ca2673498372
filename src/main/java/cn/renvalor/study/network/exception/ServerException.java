/*
 * Signals a server-side failure. One constructor keeps the ApiResult and uses its msg as the
 * message; the other leaves result null.
 */
package cn.renvalor.study.network.exception;

import cn.renvalor.study.model.service3.ApiResult;

import com.valnora.exception.ApServerException;

public class ServerException extends ApServerException {

    public final ApiResult<?> result;

    public ServerException(ApiResult<?> response) {
        super(response.msg);
        result = response;
    }

    public ServerException(String message) {
        super(message);
        result = null;
    }
}
