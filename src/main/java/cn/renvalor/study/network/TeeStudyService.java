/*
 * Declares the endpoints of the first API generation, all POSTs to one handler path told apart by
 * query parameters. Through Network's envelope adapter, getCoinSuit returns a Call for the caller
 * to run, while the two form posts run synchronously and return the envelope's data.
 */
package cn.renvalor.study.network;

import cn.renvalor.study.model.service.CoinSuit;
import cn.renvalor.study.model.service3.ApiResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * A method that returns neither Call nor ApiResult gets only the envelope's data, cast to its
 * declared type.
 */
public interface TeeStudyService {

    // <--学币充值套餐-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetCoinSuit&$v=30")
    Call<ApiResult<List<CoinSuit>>> getCoinSuit();

    // <--学币购买资源-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=BuyResource&$v=30")
    @FormUrlEncoded Object buyResource(@Field("resId") String resId, @Field("price") int price);

    // <--资源分享回报 type: 1 QQ,2 QZone,3 Weibo,4 WeChat,5 Moments-->
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostResShare&$v=30")
    @FormUrlEncoded String postResShare(@Field("type") int type, @Field("resId") String resId);
}
