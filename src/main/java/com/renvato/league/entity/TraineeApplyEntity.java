/*
 * Response listing trainee applications, where each inner record holds club id, name, phone,
 * avatar URL and status strings plus an int type. The outer class declares the ITEM and SECTION
 * ints next to the list.
 */
package com.renvato.league.entity;

import java.io.Serializable;
import java.util.List;

public class TraineeApplyEntity extends BaseEntity
{
  /**
   * ITEM = 0 and SECTION = 1 are ints, the same type as TraineeApply.type.
   */
  public static final int ITEM = 0;
  public static final int SECTION = 1;
  public List<TraineeApply> users;

  public class TraineeApply
    implements Serializable
  {
    public String clubid;
    public String headpicurl;
    public String name;
    public String phone;
    public String status;
    public int type;

    public TraineeApply()
    {
    }
  }
}
