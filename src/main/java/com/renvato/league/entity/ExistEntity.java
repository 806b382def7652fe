/*
 * Response with the base code and message, plus an exist flag held as a string.
 */
package com.renvato.league.entity;

public class ExistEntity extends BaseEntity
{
  public String exist;
}
