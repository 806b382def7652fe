/*
 * Response pairing one theme record with a list of comment records.
 */
package com.renvato.league.entity;

import java.util.List;

public class MomentDetailEntity extends BaseEntity
{
  public List<CommentEntity> comments;
  public ThemeEntity theme;
}
