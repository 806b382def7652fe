/*
 * Stores each activity instance in sInstance once onCreate runs, so subclasses and their anonymous
 * callbacks can pass it as a Context.
 */
package com.renvato.league.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected BaseActivity sInstance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }


}
