package cn.renvalor.study.model.service.pay;

/**
 * A WeChat pay order as the server signed it.
 */
public class WxPayOrder {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
