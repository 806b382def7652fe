/*
 * Response listing sponsors, where each inner record holds an id, name, business, club, contact,
 * location and logo URL, all as strings.
 */
package com.renvato.league.entity;

import java.io.Serializable;
import java.util.List;

public class SponsorEntity extends BaseEntity
{
  public List<Sponsor> sponsors;

  public class Sponsor
    implements Serializable
  {
    public String business;
    public String club;
    public String contact;
    public String id;
    public String location;
    public String logourl;
    public String name;

    public Sponsor()
    {
    }
  }
}
