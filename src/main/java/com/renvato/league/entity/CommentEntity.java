/*
 * Serializable record of one comment: its text, an optional picture URL, author name, phone and
 * avatar, the comment time as a long, and a themeid.
 */
package com.renvato.league.entity;

import java.io.Serializable;

public class CommentEntity
  implements Serializable
{
  public long commenttime;
  public String contents;
  public String headpicurl;
  public String id;
  public String name;
  public String phone;
  public String picurl;
  public String themeid;
}
