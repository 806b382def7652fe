/*
 * Returns the app-private images directory in internal storage and creates it when needed; each
 * getInstance call builds a new instance that holds the application context.
 */
package com.renvato.league.utils;

import android.content.Context;

import java.io.File;

public class LocalFileControl {

    private final Context context;

    private LocalFileControl(Context context) {
        // Keeping the application context instead of the caller's context means no Activity is
        // held by this object.
        this.context = context.getApplicationContext();
    }

    public static LocalFileControl getInstance(Context context) {
        return new LocalFileControl(context);
    }

    /**
     * 选图、裁剪图片存放的目录（files/images），不存在时创建
     */
    public String getIMGPath() {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
