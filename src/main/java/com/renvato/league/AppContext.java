/*
 * Keeps the one Application object in a static field so other classes can reach it without a
 * Context. It also stores Serializable objects as files in the app's private files directory, one
 * file per key: saveObject overwrites the file, readObject turns it back into an object, and
 * delCache removes it. getInstance returns null until onCreate has run.
 */
package com.renvato.league;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppContext extends Application {

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 按key把对象存到 files 目录，重启后仍可读取
     */
    public void saveObject(Serializable obj, String key) {
        // Any exception, including one from a field that cannot be serialized, is only printed,
        // and the method returns normally either way.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), key)))) {
            oos.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取按key保存的对象，不存在或读不出时返回null
     */
    public Serializable readObject(String key) {
        File file = new File(getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
            return (Serializable) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void delCache(String key) {
        new File(getFilesDir(), key).delete();
    }
}
