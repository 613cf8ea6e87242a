/*
 * Checks TestVideoActivity's background video and its options menu. The first clip starts playing,
 * and completion switches to a second clip. A further completion keeps the second clip, so it
 * loops. The options menu offers Settings and handles its selection.
 */
package com.zennovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void playsFirstClipThenLoopsSecondAndConsumesSettings() {
        // No stub server or settle is needed, because the video paths are already set when setup
        // returns.
        TestVideoActivity activity = Robolectric.buildActivity(TestVideoActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videBackground));
        String firstClip = video.getVideoPath();
        assertNotNull(firstClip);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Completion is simulated by calling the registered listener directly. The null
        // MediaPlayer passes only because the listener ignores that argument.
        video.getOnCompletionListener().onCompletion(null);
        String secondClip = video.getVideoPath();
        assertNotEquals(firstClip, secondClip);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(secondClip, video.getVideoPath());

        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
