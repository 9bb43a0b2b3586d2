/*
 * Resolves the app's launch intent, builds that activity and waits for its listView adapter. It
 * then prints the title and one line per row, built from the row's texts joined by " | ". If the
 * wait fails with an AssertionError it prints a note instead and still prints the title, with no
 * rows.
 */
package com.pelrarel.statusforwhatsapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does, under Robolectric, against the local server, and prints what
 * the first screen shows. Run it with `mvn test -Dtest=Launch` (it is not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name from the launch intent, so the run follows whichever
        // activity the manifest marks as launcher.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        try {
            Backend.await(() -> list.getAdapter() != null);
        } catch (AssertionError e) {
            System.out.println("(no answer from the server)");
        }
        System.out.println("== " + activity.getTitle());
        // The adapter is checked in the loop condition, so no rows are printed when none arrived.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            System.out.println(" - " + texts(list.getAdapter().getView(i, null, list)));
        }
    }

    /**
     * Walks the view tree depth-first. A TextView gives its text, a ViewGroup joins its children's
     * non-empty texts with " | ", and any other view gives "".
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) {
                s.append(s.length() > 0 ? " | " : "").append(t);
            }
        }
        return s.toString();
    }
}
