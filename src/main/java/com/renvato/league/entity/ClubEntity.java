/*
 * Response for clubs that carries either one club or a list of clubs, along with the base code and
 * message. Each club is a serializable inner record with location codes, the creator, the creation
 * time as a long, the fan count, a logo URL and a focus flag kept as a string.
 */
package com.renvato.league.entity;

import java.io.Serializable;
import java.util.List;

public class ClubEntity extends BaseEntity
{
  public Club club;
  public List<Club> clubs;

  public class Club
    implements Serializable
  {
    public String citycode;
    public long createdate;
    public String creator;
    public String description;
    public int fansCount;
    public String hasFocus;
    public String id;
    public String logourl;
    public String name;
    public String provincecode;

    public Club()
    {
    }
  }
}
