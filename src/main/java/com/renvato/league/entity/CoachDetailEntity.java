/*
 * Response wrapping one coach's full profile. The inner record has the same display fields as a
 * coach list entry, and adds age, club id and club name. It also holds int ratings such as
 * compete, control, counterattack, skill, stimulate, strongHand and limitSkill.
 */
package com.renvato.league.entity;

import java.io.Serializable;

public class CoachDetailEntity extends BaseEntity
{
  public CoachDetail coach;

  public class CoachDetail
    implements Serializable
  {
    public String age;
    public String cityName;
    public String clubId;
    public String clubName;
    public int compete;
    public int control;
    public int counterattack;
    public String firstLetter;
    public boolean hasAuth;
    public String hasFocus;
    public String headpicurl;
    public String level;
    public int limitSkill;
    public String name;
    public String phone;
    public int skill;
    public int stimulate;
    public int strongHand;

    public CoachDetail()
    {
    }
  }
}
