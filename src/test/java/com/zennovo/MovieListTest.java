/*
 * Opens MovieListActivity against the stub server and checks that it lists the movies and details
 * the first one. It then checks the tapped movie's details, including the poster loaded through
 * DynamicImageView, and that the menu button finishes the activity.
 */
package com.zennovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MovieListTest {

    @Test
    public void listsMoviesAndShowsTheTappedOne() throws Exception {
        TestSupport.useStubServer();
        MovieListActivity activity = Robolectric.buildActivity(MovieListActivity.class).setup().get();
        TestSupport.settle();
        ListView list = (ListView) activity.findViewById(R.id.listMovies);
        assertEquals(Arrays.asList("Desert Run", "Night Harbour", "The Borrowed Dog", "Wedding Season",
                "Treehouse Summer", "Ice Peak"), TestSupport.rows(list));
        // The first row is detailed without any tap.
        assertDetail(activity, "Desert Run", "Two drivers race across the dunes.", 0xffc87828);

        TestSupport.click(list, 2);
        // settle runs the poster download, whose bitmap is set only in onPostExecute.
        TestSupport.settle();
        assertDetail(activity, "The Borrowed Dog", "A dog sitter loses the dog on day one.", 0xff78aa3c);

        activity.findViewById(R.id.btnMenu).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void assertDetail(MovieListActivity activity, String name, String description, int posterColour) {
        assertEquals(name, ((TextView) activity.findViewById(R.id.textMovieName)).getText().toString());
        assertEquals(description, ((TextView) activity.findViewById(R.id.textDescription)).getText().toString());
        BitmapDrawable poster = (BitmapDrawable) ((DynamicImageView) activity.findViewById(R.id.imgThumbnail)).getDrawable();
        // Each poster is identified by the ARGB colour of its top-left pixel, which tells the
        // images apart without comparing whole bitmaps.
        assertEquals(posterColour, poster.getBitmap().getPixel(0, 0));
    }
}
