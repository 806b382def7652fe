/*
 * Serializable record of a WeChat OAuth token reply: access and refresh tokens, expires_in as a
 * long, the openid and the scope.
 */
package com.renvato.league.entity;

import java.io.Serializable;

public class WechatToken
  implements Serializable
{
  public String access_token;
  public long expires_in;
  public String openid;
  public String refresh_token;
  public String scope;
}
