/*
 * Response with a plain, unpaged list of theme records, plus the base code and message.
 */
package com.renvato.league.entity;

import java.util.List;

public class MyMomentEntity extends BaseEntity
{
  public List<ThemeEntity> themes;
}
