/*
 * Serializable record of an openid, its openIdType, a nickname and a logo URL.
 */
package com.renvato.league.entity;

import java.io.Serializable;

public class SDKUser
  implements Serializable
{
  public String logourl;
  public String nickname;
  public String openIdType;
  public String openid;
}
