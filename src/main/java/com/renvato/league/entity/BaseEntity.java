/*
 * Common base for response objects: a result code and a message, both strings, made serializable
 * for every subclass.
 */
package com.renvato.league.entity;

import java.io.Serializable;

public class BaseEntity
  implements Serializable
{
  public String code;
  public String message;
}
