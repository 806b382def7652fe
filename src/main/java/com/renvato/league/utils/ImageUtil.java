/*
 * Turns a bitmap into a Base64 string of its JPEG encoding at quality 70, or into an empty string
 * when the bitmap is null.
 */
package com.renvato.league.utils;

import android.graphics.Bitmap;

import com.renvato.league.base64.Base64Android;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    public static String getBase64Image(Bitmap bitmap) {
        String base64 = "";
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            // The encoding is done by Base64Android, not by the Base64 class in the utils package.
            base64 = Base64Android.encodeBytes(byteArrayOutputStream.toByteArray());
        }
        return base64;
    }
}
