/*
 * Runs as a single JUnit test that builds the app's launcher activity under Robolectric and prints
 * the backend URL, the screen's class and the text of each visible TextView, in depth-first order,
 * adding an EditText's hint in parentheses.
 */
package com.renvato.league;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the backend stand-in, opens the launcher activity under
 * Robolectric and prints what its screen holds.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names the activity only by class name, so the class is loaded and
        // narrowed to Activity before Robolectric can build it.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("Backend stand-in: " + backend.getUrl());
        System.out.println("Screen: " + type.getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible returns before its children are visited, so a hidden group
        // hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = view instanceof EditText && text.getHint() != null ? " (" + text.getHint() + ")" : "";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent as their parent, so the output is a flat list
                // rather than a tree.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
