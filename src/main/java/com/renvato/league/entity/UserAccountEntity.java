/*
 * Response wrapping one user's account profile. It holds names, phone, location codes, birthday
 * and registration time as longs, and role, position and level strings. It also holds a pwd
 * string, an openid, a registrationid, and int ratings such as pass, speed, defend, skill and
 * skillCount.
 */
package com.renvato.league.entity;

import java.io.Serializable;

public class UserAccountEntity extends BaseEntity
{
  /**
   * The field shares its type's name, so Java resolves the simple name to this field in
   * expressions and to the inner class in type positions.
   */
  public UserAccount UserAccount;

  public class UserAccount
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
    public String role;
    public int skill;
    public int skillCount;
    public int speed;
    public int stimulate;
    public int strength;
    public int strongHand;
    public int withstand;

    public UserAccount()
    {
    }
  }
}
