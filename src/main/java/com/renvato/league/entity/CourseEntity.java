/*
 * Response listing courses, where each inner record holds a name, a place, a count and a phone,
 * plus the fee as a double, begin and end dates as longs and an int cyceltype.
 */
package com.renvato.league.entity;

import java.io.Serializable;
import java.util.List;

public class CourseEntity extends BaseEntity
{
  public List<Course> courses;

  public class Course
    implements Serializable
  {
    public long begindate;
    public String coursecount;
    public double coursefee;
    public int cyceltype;
    public long enddate;
    public String id;
    public String name;
    public String phone;
    public String trainplace;

    public Course()
    {
    }
  }
}
