package com.renvato.league.base64;

// Base64 alphabet and padding character.
class Shared
{
  /**
   * Index 0..63 of this string is the Base64 digit value, so 'A' is 0 and '/' is 63.
   */
  static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  /**
   * Pads encoded output to a multiple of four characters: one input byte gives two digits plus
   * "==".
   */
  static char pad = '=';
}
