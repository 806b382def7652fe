package com.renvato.league.views.addsub;

import android.view.View;

/**
 * 数值变化监听
 */
public interface TextValueChangeListener {

    /**
     * @param view
     *            当前view
     * @param value
     *            改变之后的值
     */
    void onValueChange(View view, int value);

}
