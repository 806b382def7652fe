/*
 * Response listing coaches, where each inner record holds display fields: name, phone, avatar URL,
 * level, city name, first letter, a boolean hasAuth and a string hasFocus.
 */
package com.renvato.league.entity;

import java.io.Serializable;
import java.util.List;

public class CoachEntity extends BaseEntity
{
  public List<Coach> coaches;

  public class Coach
    implements Serializable
  {
    public String cityName;
    public String firstLetter;
    public boolean hasAuth;
    public String hasFocus;
    public String headpicurl;
    public String level;
    public String name;
    public String phone;

    public Coach()
    {
    }
  }
}
