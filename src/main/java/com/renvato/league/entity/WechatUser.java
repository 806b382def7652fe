/*
 * Serializable record of a WeChat user's openid, nickname and avatar image URL.
 */
package com.renvato.league.entity;

import java.io.Serializable;

public class WechatUser
  implements Serializable
{
  public String headimgurl;
  public String nickname;
  public String openid;
}
