/*
 * Starts the launcher screen under Robolectric and prints the application class name, the screen's
 * class and title, and each text view inside the content view, one per line. print walks the view
 * tree depth first, so lines follow child order; groups print nothing themselves and views of
 * other kinds are skipped.
 */
package com.dravovo.encuestas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravovo.encuestas.activities.ConfigActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric the way the launcher does and prints the launcher screen.
 * Not part of the test run: README names the command that runs it.
 */
public class LaunchApp extends AppTestCase {

    @Test
    public void launch() {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Views without an id print an empty name, because getResourceEntryName needs a real
            // resource id.
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            // An empty EditText prints its hint in parentheses, so blank input fields still
            // identify themselves.
            String shown = text.getText().length() == 0 && view instanceof EditText ? "(" + text.getHint() + ")" : text.getText().toString();
            System.out.println("  " + view.getClass().getSimpleName() + " " + name + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
