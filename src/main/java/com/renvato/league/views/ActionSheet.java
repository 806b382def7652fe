/*
 * Builds, but does not show, a dialog styled R.style.ActionSheet whose window holds the given
 * view. The window is anchored to the bottom and sized to the whole display, and tapping outside
 * cancels it.
 */
package com.renvato.league.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvato.league.R;

/**
 * BottomSheets
 */
public class ActionSheet {
    public static Dialog showActionSheet(Context context, View inflate) {
        Dialog dlg = new Dialog(context, R.style.ActionSheet);
        Window window = dlg.getWindow();
        window.setContentView(inflate);

        WindowManager.LayoutParams lp = window.getAttributes();
        // The context must be an Activity, or this cast throws ClassCastException.
        Display display = ((Activity) context).getWindow().getWindowManager()
                .getDefaultDisplay();
        lp.x = 0;
        // With bottom gravity, a negative y moves the window 10 pixels down past the bottom edge.
        lp.y = -10;
        lp.gravity = Gravity.BOTTOM;
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        dlg.getWindow().setAttributes(lp);
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }
}
