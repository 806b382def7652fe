/*
 * Response holding one page of theme records. The inner object carries the result list plus paging
 * ints: current, first, last, previous and next page, the total page count and the record count.
 */
package com.renvato.league.entity;

import java.io.Serializable;
import java.util.List;

public class MomentEntity extends BaseEntity
{
  public MomentTheme themes;

  public class MomentTheme
    implements Serializable
  {
    public int allPage;
    public int currPage;
    public int firstPage;
    public int lastPage;
    public int nextPage;
    public int prePage;
    public int recordCount;
    public List<ThemeEntity> resultList;

    public MomentTheme()
    {
    }
  }
}
