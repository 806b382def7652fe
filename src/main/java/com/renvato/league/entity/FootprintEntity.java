/*
 * Response listing footprints. Each footprint is a serializable record of a role, a phone, an
 * avatar URL, a time string and coordinates kept as strings. Footprint gives value equality over
 * all seven fields, and equals and hashCode read the same fields, so equal footprints always
 * produce equal hashes. Hash-based collections therefore treat two footprints with matching fields
 * as one entry.
 */
package com.renvato.league.entity;

import java.io.Serializable;
import java.util.List;

public class FootprintEntity extends BaseEntity
{
  public List<Footprint> footprints;

  public class Footprint
    implements Serializable
  {
    public String dt;
    public String headpicurl;
    public String id;
    public String locx;
    public String locy;
    public String phone;
    public String role;

    public Footprint()
    {
    }

    // Field-wise equality; id is compared without a null check.
    @Override
    public boolean equals(Object o)
    {
      if (this == o) {
        return true;
      }
      // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
      // Footprint.
      if ((o == null) || (getClass() != o.getClass())) {
        return false;
      }
      Footprint footprint = (Footprint)o;
      if (this.dt != null ? !this.dt.equals(footprint.dt) : footprint.dt != null) {
        return false;
      }
      if (this.headpicurl != null ? !this.headpicurl.equals(footprint.headpicurl) : footprint.headpicurl != null) {
        return false;
      }
      // Precondition: this.id must be non-null; when only the other footprint's id is null, the
      // call simply returns false.
      if (!this.id.equals(footprint.id)) {
        return false;
      }
      if (this.locx != null ? !this.locx.equals(footprint.locx) : footprint.locx != null) {
        return false;
      }
      if (this.locy != null ? !this.locy.equals(footprint.locy) : footprint.locy != null) {
        return false;
      }
      if (this.phone != null ? !this.phone.equals(footprint.phone) : footprint.phone != null) {
        return false;
      }
      // Compares the last field and returns the result directly; two null roles count as equal.
      return this.role != null ? this.role.equals(footprint.role) : footprint.role == null;
    }

    /**
     * Combines the same seven fields as equals, multiplying by 31 at each step, with null fields
     * counting as 0. For example, if only dt is set and its hash is h, the result is h*31^6,
     * wrapping on int overflow.
     */
    @Override
    public int hashCode() {
      int result = this.dt != null ? this.dt.hashCode() : 0;
      result = result * 31 + (this.headpicurl != null ? this.headpicurl.hashCode() : 0);
      // Also requires a non-null id, which matches the precondition in equals.
      result = result * 31 + this.id.hashCode();
      result = result * 31 + (this.locx != null ? this.locx.hashCode() : 0);
      result = result * 31 + (this.locy != null ? this.locy.hashCode() : 0);
      result = result * 31 + (this.phone != null ? this.phone.hashCode() : 0);
      result = result * 31 + (this.role != null ? this.role.hashCode() : 0);
      return result;
    }
  }
}
