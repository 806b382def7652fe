/*
 * Makes a six-digit code from 000000 to 999999; %06d pads with leading zeros, so 42 becomes
 * 000042.
 */
package com.renvato.league.utils;

import java.util.Locale;
import java.util.Random;

public class Utils {

    private static final Random random = new Random();

    /**
     * 6位随机数字短信验证码
     */
    public static String getRndCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }
}
