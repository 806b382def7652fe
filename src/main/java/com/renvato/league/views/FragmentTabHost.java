/*
 * Subclasses the support library FragmentTabHost with only its two constructors, so it behaves the
 * same and is referenced by this package's name.
 */
package com.renvato.league.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 底部导航 TabHost，即支持库的 FragmentTabHost
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
