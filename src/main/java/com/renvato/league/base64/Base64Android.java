/*
 * Converts bytes to Base64 text and back, using the alphabet and pad character from Shared.
 * encodeBytes packs each three input bytes into a 24-bit number and writes it as four 6-bit
 * characters, padding the last group. decode reverses this four characters at a time, after
 * checking the length and counting the trailing pads.
 */
package com.renvato.league.base64;

import java.io.IOException;

/**
 * Base64 编解码，字母表和填充字符取自 Shared
 */
public class Base64Android {

    public static String encodeBytes(byte[] source) {
        // Output is four characters per started group of three bytes, so 5 bytes give (5+2)/3*4 =
        // 8 characters.
        StringBuilder sb = new StringBuilder((source.length + 2) / 3 * 4);
        for (int i = 0; i < source.length; i += 3) {
            int n = (source[i] & 0xff) << 16;
            if (i + 1 < source.length) {
                n |= (source[i + 1] & 0xff) << 8;
            }
            if (i + 2 < source.length) {
                n |= source[i + 2] & 0xff;
            }
            sb.append(Shared.chars.charAt((n >> 18) & 63));
            sb.append(Shared.chars.charAt((n >> 12) & 63));
            // A final group of one byte yields two characters and two pads; a final group of two
            // bytes yields three characters and one pad.
            sb.append(i + 1 < source.length ? Shared.chars.charAt((n >> 6) & 63) : Shared.pad);
            sb.append(i + 2 < source.length ? Shared.chars.charAt(n & 63) : Shared.pad);
        }
        return sb.toString();
    }

    /**
     * 输入不是合法的Base64时抛出IOException
     */
    public static byte[] decode(String s) throws IOException {
        int len = s.length();
        if (len % 4 != 0) {
            throw new IOException("Invalid Base64 length: " + len);
        }
        int pads = 0;
        // Pads are counted only at the end: 8 characters ending in one pad give 8/4*3-1 = 5 bytes.
        // An empty string passes the checks and decodes to an empty array.
        if (len > 0 && s.charAt(len - 1) == Shared.pad) {
            pads++;
            if (s.charAt(len - 2) == Shared.pad) {
                pads++;
            }
        }
        byte[] out = new byte[len / 4 * 3 - pads];
        int o = 0;
        for (int i = 0; i < len; i += 4) {
            int n = 0;
            for (int j = i; j < i + 4; j++) {
                char c = s.charAt(j);
                // Pad positions contribute zero bits, so the last group still shifts in four 6-bit
                // values.
                int v = j >= len - pads ? 0 : Shared.chars.indexOf(c);
                if (v < 0) {
                    throw new IOException("Invalid Base64 character: " + c);
                }
                n = (n << 6) | v;
            }
            out[o++] = (byte) (n >> 16);
            // These bounds checks keep the last group from writing the bytes its pads stand for.
            if (o < out.length) {
                out[o++] = (byte) (n >> 8);
            }
            if (o < out.length) {
                out[o++] = (byte) n;
            }
        }
        return out;
    }
}
