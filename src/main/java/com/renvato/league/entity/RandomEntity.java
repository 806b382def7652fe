/*
 * Response with the base code and message, plus a randomId string.
 */
package com.renvato.league.entity;

public class RandomEntity extends BaseEntity
{
  public String randomId;
}
