/*
 * Response with the base code and message, plus an isAuth flag held as a string.
 */
package com.renvato.league.entity;

public class AuthEntity extends BaseEntity
{
  public String isAuth;
}
