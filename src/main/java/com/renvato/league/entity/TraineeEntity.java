/*
 * Response wrapping one trainee's profile. It holds name, phone, age, city and club names, an
 * avatar, a focus flag and a count. It also holds int ratings for defend, dribbling, pass, speed,
 * strength, withstand and limitSkill.
 */
package com.renvato.league.entity;

import java.io.Serializable;

public class TraineeEntity extends BaseEntity
{
  public Trainee trainee;

  public class Trainee
    implements Serializable
  {
    public String age;
    public String cityName;
    public String clubName;
    public int count;
    public int defend;
    public int dribbling;
    public String firstLetter;
    public String hasFocus;
    public String headpicurl;
    public int limitSkill;
    public String name;
    public int pass;
    public String phone;
    public int speed;
    public int strength;
    public int withstand;

    public Trainee()
    {
    }
  }
}
