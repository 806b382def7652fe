/*
 * Response with the base code and message, plus a single URL string.
 */
package com.renvato.league.entity;

public class ImageURL extends BaseEntity
{
  public String URL;
}
