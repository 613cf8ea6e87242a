/*
 * Builds the activity named by the activity property, MainActivity by default, through its full
 * lifecycle and runs its background loads to completion. It then walks the window's view tree and
 * prints what is on screen: each visible list's rows, each non-empty text and the video path.
 */
package com.zennovo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app in its host, Robolectric, against the stub server and prints what the screen
 * shows. Not part of the plain test run: `mvn test -Dtest=AppLaunch [-Dactivity=MovieListActivity]`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        System.out.println("stub server: " + TestSupport.useStubServer());
        String name = System.getProperty("activity", "MainActivity");
        // The name is resolved inside com.zennovo, and asSubclass throws ClassCastException if the
        // class is not an Activity.
        Class<? extends Activity> screen = Class.forName("com.zennovo." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        TestSupport.settle();
        System.out.println("== " + name);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // An AdapterView is itself a ViewGroup, so checking it first prints its adapter's rows
        // instead of descending into its child views.
        if (view instanceof AdapterView) {
            System.out.println("list " + view.getResources().getResourceEntryName(view.getId()) + ":");
            for (String row : TestSupport.rows((AdapterView<?>) view))
                System.out.println("    " + row);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof VideoView) {
            System.out.println("video: " + Shadows.shadowOf((VideoView) view).getVideoPath());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
