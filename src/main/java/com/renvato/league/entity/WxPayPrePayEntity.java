/*
 * Response carrying WeChat Pay prepay fields: app and merchant ids, nonce, prepay id, sign,
 * timestamp and trade type, plus result and return strings.
 */
package com.renvato.league.entity;

public class WxPayPrePayEntity extends BaseEntity
{
  public String appid;
  public String mch_id;
  public String nonce_str;
  public String prepay_id;
  public String result_code;
  public String return_msg;
  public String sign;
  public String timeStamp;
  public String trade_type;
}
