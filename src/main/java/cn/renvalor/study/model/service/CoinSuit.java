package cn.renvalor.study.model.service;

import java.text.DecimalFormat;

/**
 * A recharge package: FaceValue study coins for Price yuan.
 */
public class CoinSuit {
    public int FaceValue;
    public float Price;

    /**
     * The price without trailing zeros, e.g. "6" or "6.5".
     */
    public String getPrice() {
        return new DecimalFormat("0.##").format(Price);
    }
}
