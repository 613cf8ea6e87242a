/*
 * Drives MainActivity against the stub server through its side menu, category list, dialogs and
 * spinner. Each test then checks the title, list rows, visibility and video that the screen ends
 * up with. startApp builds a fresh activity after TestSupport has installed the paused executor,
 * so background loads run only inside settle(). The expected texts are those the stub serves.
 */
package com.zennovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.net.ServerSocket;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private String stubUrl;
    private MainActivity activity;
    private ListView sideMenu, categories, mainList;

    @Before
    public void startApp() throws Exception {
        // This also resets API_URL, undoing the closed ports that some tests point it at.
        stubUrl = TestSupport.useStubServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the startup fetches, so the menus, categories and channels asserted below are
        // already filled.
        TestSupport.settle();
        // Both fragments use a list with id listMenu, so each list is looked up inside its own
        // fragment's view.
        sideMenu = (ListView) activity.menuFragment.getView().findViewById(R.id.listMenu);
        categories = (ListView) activity.categoryMenuFragment.getView().findViewById(R.id.listMenu);
        mainList = (ListView) activity.findViewById(R.id.listMain);
    }

    @Test
    public void startShowsMenusCategoriesAndAllChannels() {
        assertEquals(Arrays.asList("TV Shows", "TV Networks", "Free Movies", "Kids"), TestSupport.rows(sideMenu));
        assertEquals(Arrays.asList("News", "Sports", "International", "Subscriptions", "Pay Per View", "Log Out"),
                TestSupport.rows(categories));
        assertEquals(Arrays.asList("Daily News 24", "Goal TV", "Centre Court", "Paris Direct", "Berlin Live",
                "Tokyo View"), TestSupport.rows(mainList));
        assertShown(R.id.videoLive);
        assertEquals(3, MenuFragment.m_jsonKidItems.length());
        assertEquals(3, MenuFragment.m_jsonSubscriptionItems.length());
    }

    @Test
    public void tvShowsListsShowsOfTheSpinnerCategory() {
        TestSupport.click(sideMenu, 0);
        TestSupport.settle();
        assertShown(R.id.spinnerCategory);
        assertEquals("TV SHOWS", title());
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerCategory);
        assertEquals(Arrays.asList("Drama", "Comedy Shows"), TestSupport.rows(spinner));
        assertEquals(Arrays.asList("City Hospital", "The Lighthouse"), TestSupport.rows(mainList));

        // settle delivers the selection change through the main looper and then runs the show
        // fetch that it starts.
        spinner.setSelection(1);
        TestSupport.settle();
        assertEquals(Arrays.asList("Office Hours", "Flatmates"), TestSupport.rows(mainList));
    }

    @Test
    public void tvNetworksListsNetworks() {
        // No settle is needed, because the networks were loaded at startup and are shown without a
        // fetch.
        TestSupport.click(sideMenu, 1);
        assertEquals("TV NETWORKS", title());
        assertEquals(View.GONE, activity.findViewById(R.id.videoLive).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.spinnerCategory).getVisibility());
        assertEquals(Arrays.asList("Harbour Network", "Summit TV", "Meadow Channel Group"), TestSupport.rows(mainList));
    }

    @Test
    public void freeMoviesListsFreeMoviesOfTheChosenGenre() {
        TestSupport.click(sideMenu, 2);
        // Picks the first genre from the dialog, and the list then holds only that genre's free
        // movies.
        chooseInDialog(Arrays.asList("Action", "Comedy", "Family"), 0);
        assertShown(R.id.spinnerCategory);
        assertEquals(Arrays.asList("Desert Run", "Ice Peak"), TestSupport.rows(mainList));
    }

    @Test
    public void payPerViewListsPaidMoviesOfTheChosenGenre() {
        TestSupport.click(categories, 4);
        chooseInDialog(Arrays.asList("Action", "Comedy", "Family"), 1);
        assertEquals("Pay Per View", title());
        assertEquals(Arrays.asList("Wedding Season"), TestSupport.rows(mainList));
    }

    @Test
    public void kidsOpensAndClosesCategoriesAndLoadsTheChosenItem() {
        TestSupport.click(sideMenu, 3);
        KidsDialog dialog = (KidsDialog) ShadowDialog.getLatestDialog();
        assertEquals("Kids", dialog.textTitle.getText().toString());
        assertEquals(Arrays.asList("Cartoons", "Learning"), TestSupport.rows(dialog.listKids));
        // Clicking a category toggles its subcategories in place. Learning opens Numbers below it,
        // then Cartoons opens Animals and Space, which pushes Learning down to row 3.
        TestSupport.click(dialog.listKids, 1);
        assertEquals(Arrays.asList("Cartoons", "Learning", "Numbers"), TestSupport.rows(dialog.listKids));
        TestSupport.click(dialog.listKids, 0);
        assertEquals(Arrays.asList("Cartoons", "Animals", "Space", "Learning", "Numbers"),
                TestSupport.rows(dialog.listKids));
        // Clicking Learning again at its new row closes it.
        TestSupport.click(dialog.listKids, 3);
        assertEquals(Arrays.asList("Cartoons", "Animals", "Space", "Learning"), TestSupport.rows(dialog.listKids));

        // Row 1 is now the subcategory Animals. Choosing it closes the dialog, titles the screen
        // with its category and loads its items.
        TestSupport.click(dialog.listKids, 1);
        TestSupport.settle();
        assertFalse(dialog.isShowing());
        assertEquals("Cartoons", title());
        assertEquals(Arrays.asList("Farm Friends", "Jungle Parade"), TestSupport.rows(mainList));
    }

    @Test
    public void subscriptionsLoadTheChosenItem() {
        TestSupport.click(categories, 3);
        KidsDialog dialog = (KidsDialog) ShadowDialog.getLatestDialog();
        assertEquals("Subscriptions", dialog.textTitle.getText().toString());
        // Row 1, Cinema Club, opens its two subcategories, and row 3, Premieres, then loads items
        // under the Cinema Club title.
        TestSupport.click(dialog.listKids, 1);
        assertEquals(Arrays.asList("Sports Pass", "Cinema Club", "Classics", "Premieres"),
                TestSupport.rows(dialog.listKids));
        TestSupport.click(dialog.listKids, 3);
        TestSupport.settle();
        assertEquals("Cinema Club", title());
        assertEquals(Arrays.asList("Opening Night"), TestSupport.rows(mainList));
    }

    @Test
    public void categoryWalksSubCategoriesToAChannelAndPlaysIt() {
        TestSupport.click(categories, 0);
        TestSupport.settle();
        assertEquals("Channels", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Passing -1 only checks the single channel offered; it picks nothing and leaves the
        // dialog open.
        chooseInDialog(Arrays.asList("Daily News 24"), -1);

        TestSupport.click(categories, 2);
        assertEquals("Sub Categories", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // International leads through two sub-category dialogs, Europe and then France, before
        // reaching its channel list.
        chooseInDialog(Arrays.asList("Europe", "Asia"), 0);
        chooseInDialog(Arrays.asList("France", "Germany"), 0);
        assertEquals("Channels", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Switching to TV Networks in between leaves the channel dialog open, and picking from it
        // afterwards still plays the channel.
        TestSupport.click(sideMenu, 1);
        chooseInDialog(Arrays.asList("Paris Direct"), 0);

        assertShown(R.id.videoLive);
        assertEquals("Paris Direct", title());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoLive));
        // The stub builds stream URLs on its own address, so the expected path is derived from
        // stubUrl.
        assertEquals(stubUrl + "streams/paris-direct.m3u8", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void menuLoadSurvivesFailedCategoryFetches() throws Exception {
        // Every subcategory fetch fails.
        Robolectric.buildActivity(MainActivity.class).setup();
        // runAll completes only the work queued at startup, so the follow-up fetches that work
        // starts, run later by settle, hit the closed port set below.
        TestSupport.executor.runAll();
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        JSONRPCAPI.API_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        TestSupport.settle();
        // Failed fetches leave these as empty arrays rather than null.
        assertEquals(0, MenuFragment.m_jsonKidItems.length());
        assertEquals(0, MenuFragment.m_jsonSubscriptionItems.length());

        // The menus load, but the kid and subscription category fetches return null.
        JSONRPCAPI.API_URL = stubUrl;
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.executor.runAll();
        // Nulling the stored categories before settle makes the follow-up step meet null, which it
        // must tolerate while the movies still load.
        MenuFragment.m_jsonKidCategories = null;
        MenuFragment.m_jsonSubscriptionCategories = null;
        TestSupport.settle();
        assertEquals(3, MenuFragment.m_jsonMovieItems.length());
    }

    @Test
    public void logOutEndsTheApp() {
        // checkPermission is overridden to allow everything else, so installing this manager
        // blocks only System.exit.
        SecurityManager refuseExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(refuseExit);
        try {
            // The click must reach System.exit(0), which checkExit turns into a SecurityException.
            TestSupport.click(categories, 5);
            fail("Log Out did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so the manager does not outlast this test.
            System.setSecurityManager(null);
        }
    }

    /** Checks the latest list dialog's entries, then picks one (none with -1) and settles. */
    private void chooseInDialog(List<String> entries, int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The entries are compared as strings because getItems returns CharSequence values.
        assertEquals(entries.toString(), Arrays.toString(shadowOf(dialog).getItems()));
        if (which >= 0)
            shadowOf(dialog).clickOnItem(which);
        TestSupport.settle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.textTitle)).getText().toString();
    }

    private void assertShown(int id) {
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
}
