/*
 * Response with the base code and message, plus a list of area records for provinces.
 */
package com.renvato.league.entity;

import java.util.List;

public class ProvinceEntity extends BaseEntity
{
  public List<AreaEntity> provinces;
}
