// Stand-in for com.tencent.mm.sdk.modelpay.PayReq (old WeChat SDK jar, not served): a WeChat Pay
// request, filled from the server's order.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
