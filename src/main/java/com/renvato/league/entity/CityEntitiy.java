/*
 * Response with the base code and message, plus a list of area records for cities.
 */
package com.renvato.league.entity;

import java.util.List;

public class CityEntitiy extends BaseEntity
{
  public List<AreaEntity> cities;
}
