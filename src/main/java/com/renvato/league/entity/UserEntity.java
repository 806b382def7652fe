/*
 * Response with the base code and message, plus a phone string.
 */
package com.renvato.league.entity;

public class UserEntity extends BaseEntity
{
  public String phone;
}
