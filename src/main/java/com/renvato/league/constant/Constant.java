/*
 * Holds shared string constants: an RSA value, and the role codes "1", "2" and "3" for coach,
 * trainee and fan users.
 */
package com.renvato.league.constant;

public interface Constant
{
  public static final String RSA = "YOUR_RSA_PRIVATE_KEY";
  public static final String USER_ROLE_COACH = "1";
  public static final String USER_ROLE_TRAINEE = "2";
  public static final String USER_ROLE_FAN = "3";
}
