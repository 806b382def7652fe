package com.renvato.league.entity;

import java.io.Serializable;

public class ThemeEntity
  implements Serializable
{
  /**
   * Not a BaseEntity; it is used inside MomentDetailEntity and MomentEntity.
   */
  public String clubid;
  /**
   * Counts are Strings, so parse them before doing arithmetic.
   */
  public String commentscount;
  public String contents;
  public String headpicurl;
  public String id;
  public String likescount;
  public String name;
  public String phone;
  public String picurl;
  public long pubtime;
  public String role;
  public String target;
  public String viewscount;
}
