/*
 * Holds the merchant number, API key and WeChat app ID read by the payment code.
 */
package com.renvato.league.pay;

public class Constants {
    //商户号
    public static final String MCH_ID = "YOUR_MCH_ID";
    //API密钥
    public static final String API_KEY = "YOUR_API_KEY";
    //微信支付APP_ID
    public static final String APP_ID = "YOUR_WX_APP_ID";
}
