/*
 * Response listing user records. Each entry has the same profile fields as UserAccountEntity's
 * inner record, plus limitSkill. Those fields include names, phone, location codes, birthday and
 * registration time as longs, and role, position and level strings. They also include a pwd
 * string, an openid, a registrationid and int ratings such as pass, speed, defend and skillCount.
 */
package com.renvato.league.entity;

import java.io.Serializable;
import java.util.List;

public class TeamUserEntity extends BaseEntity
{
  public List<TeamUser> users;

  public class TeamUser
    implements Serializable
  {
    public String areacode;
    public long brithday;
    public String cityName;
    public String citycode;
    public String club;
    public int compete;
    public int control;
    public int counterattack;
    public int defend;
    public String description;
    public int dribbling;
    public String firstletter;
    public String headpicurl;
    public String level;
    public int limitSkill;
    public String nickname;
    public String openid;
    public int pass;
    public String phone;
    public String position;
    public String provincecode;
    public String pwd;
    public String realname;
    public String registrationid;
    public long regtime;
    /**
     * A string, the same type as the USER_ROLE_* codes declared in Constant.
     */
    public String role;
    public int skill;
    public int skillCount;
    public int speed;
    public int stimulate;
    public int strength;
    public int strongHand;
    public int withstand;

    public TeamUser()
    {
    }
  }
}
