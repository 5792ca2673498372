package cn.renvalor.study.constant;

/**
 * Payment method; the ordinal is the pay-type code the server receives.
 */
public enum PayType {
    none, alipay, wxpay
}
