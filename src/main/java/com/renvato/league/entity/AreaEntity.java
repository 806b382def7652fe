/*
 * Serializable record of a place: its code, id and name, plus its province's code and name.
 */
package com.renvato.league.entity;

import java.io.Serializable;

public class AreaEntity
  implements Serializable
{
  public String code;
  public String id;
  public String name;
  public String provincecode;
  public String provincename;
}
