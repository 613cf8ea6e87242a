/*
 * Shows on the main screen what the menu fragments ask for. Setters store the latest lists and
 * flags, and setViewMode toggles the video and the spinner. setCategory, loadKids,
 * loadSubScriptions and setLiveData start AsyncTasks that fetch through JSONRPCAPI and then fill
 * the main list or start the video on the UI thread. The spinner index and m_bMovie decide what
 * setCategory loads, so setMovieSpinner must run before setCategory(0 or 1) finds anything.
 */
package com.zennovo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher. Hosts the side menu (MenuFragment) and the category list (CategoryMenuFragment), which
 * register themselves here, and shows what they choose in the main view: a title, a spinner of
 * movie genres or show categories, the live video and the main list.
 */
public class MainActivity extends Activity {

    public MenuFragment menuFragment;
    public CategoryMenuFragment categoryMenuFragment;

    /**
     * There is no value 2, because networks are shown from m_jsonNetworkList without a fetch.
     */
    private static final int LOAD_MOVIES = 0, LOAD_SHOWS = 1, LOAD_KIDS = 3, LOAD_SUBSCRIPTIONS = 4;

    private TextView textTitle;
    private Spinner spinnerCategory;
    private VideoView videoLive;
    private ListView listMain;

    private JSONArray m_jsonLiveCategories;
    /** Movie genres when m_bMovie, else show categories; the spinner lists their names. */
    private JSONArray m_jsonSpinnerItems;
    private JSONArray m_jsonNetworkList;
    private boolean m_bMovie = true;
    private boolean m_bPaid = false;
    private int m_nMovieCatIndex = 0;
    /**
     * Written by setViewMode; the spinner listener checks it and LoadingListTask passes it on.
     */
    private int m_nViewMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textTitle = (TextView) findViewById(R.id.textTitle);
        spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
        spinnerCategory.setOnItemSelectedListener(m_spinnerSelectedListener);
        videoLive = (VideoView) findViewById(R.id.videoLive);
        listMain = (ListView) findViewById(R.id.listMain);
    }

    public void setTitleText(String strTitle) {
        textTitle.setText(strTitle);
    }

    /**
     * 0 live channels (the video shows), 2 movies or shows (the spinner shows), 4 networks, 5 kids
     * or subscriptions.
     */
    public void setViewMode(int nMode) {
        m_nViewMode = nMode;
        // Only mode 0 shows the video and only mode 2 the spinner; every other mode hides both.
        videoLive.setVisibility(nMode == 0 ? View.VISIBLE : View.GONE);
        spinnerCategory.setVisibility(nMode == 2 ? View.VISIBLE : View.GONE);
        // Hiding the video does not stop it, so leaving live mode stops the stream explicitly.
        if (nMode != 0)
            videoLive.stopPlayback();
    }

    public void setMenuArray(JSONArray jsonLiveCategories) {
        m_jsonLiveCategories = jsonLiveCategories;
    }

    public void setMovieSpinner(JSONArray items, boolean bMovie) {
        m_jsonSpinnerItems = items;
        m_bMovie = bMovie;
        // A new adapter selects its first entry.
        m_nMovieCatIndex = 0;
        // The new adapter can report position 0 to the listener, but m_nMovieCatIndex is already
        // 0, so the listener returns early and starts no extra load.
        spinnerCategory.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getNames(items)));
    }

    public void setMoviePaid(boolean bPaid) {
        m_bPaid = bPaid;
    }

    public void setMovieCatIndex(int nIndex) {
        m_nMovieCatIndex = nIndex;
        // The index is stored before setSelection, so the listener sees its own position and does
        // not reload; the caller decides when to load.
        spinnerCategory.setSelection(nIndex);
    }

    public void setNetworkList(JSONArray jsonNetworks) {
        m_jsonNetworkList = jsonNetworks;
    }

    /**
     * 0 the movies of the selected genre, 1 the shows of the selected category, 2 the networks.
     */
    public void setCategory(int nCategory) {
        // Networks need no fetch. The list stored by setNetworkList is shown at once in mode 4,
        // and the list is empty if nothing was stored.
        if (nCategory == 2) {
            setMainViewData(m_jsonNetworkList, 4);
            return;
        }
        // With no spinner items, or an index past their end, optJSONObject gives null and nothing
        // loads. Otherwise the item's id selects what to fetch: index 1 holding id 12 loads the
        // movies or shows of 12.
        JSONObject item = m_jsonSpinnerItems == null ? null : m_jsonSpinnerItems.optJSONObject(m_nMovieCatIndex);
        if (item != null)
            new LoadingListTask(nCategory == 0 ? LOAD_MOVIES : LOAD_SHOWS, item.optInt("id")).execute();
    }

    public void loadKids(int nID) {
        new LoadingListTask(LOAD_KIDS, nID).execute();
    }

    public void loadSubScriptions(int nID) {
        new LoadingListTask(LOAD_SUBSCRIPTIONS, nID).execute();
    }

    /** Shows the channel's name as the title and plays its stream. */
    public void setLiveData(int nID, String strName) {
        setTitleText(strName);
        // The title changes at once, but the stream starts only once its URL arrives.
        new LoadingChannelUrlTask(nID).execute();
    }

    /** The main list shows the items' names; nMode is the view mode they belong to. */
    public void setMainViewData(JSONArray items, int nMode) {
        listMain.setAdapter(new ArrayAdapter<String>(this, R.layout.item_movie, R.id.textMovieName, getNames(items)));
    }

    private static List<String> getNames(JSONArray items) {
        List<String> names = new ArrayList<String>();
        // A null array gives an empty list. An entry that is not an object or has no name is
        // skipped after its stack trace prints, so there can be fewer names than items.
        for (int i = 0; items != null && i < items.length(); i++) {
            try {
                names.add(items.getJSONObject(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return names;
    }

    /**
     * Picking another spinner entry in view mode 2 reloads the list for it.
     */
    AdapterView.OnItemSelectedListener m_spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reselecting the current index does nothing, and that includes the selection reported
            // when an adapter is set.
            if (position == m_nMovieCatIndex)
                return;
            m_nMovieCatIndex = position;
            // Outside mode 2 only the index is recorded, and the next setCategory uses it.
            if (m_nViewMode == 2)
                setCategory(m_bMovie ? 0 : 1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Fetches one list for the main view off the UI thread and shows it.
     */
    private class LoadingListTask extends AsyncTask<Object, Object, Object> {
        private int m_nType, m_nID;
        /**
         * The field initializer runs while the task is built on the UI thread, so a later
         * setMoviePaid does not alter a load that has already started.
         */
        private boolean m_bTaskPaid = m_bPaid;
        private JSONArray m_jsonItems;

        LoadingListTask(int nType, int nID) {
            m_nType = nType;
            m_nID = nID;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Any type other than movies, shows or kids fetches subscriptions.
            if (m_nType == LOAD_MOVIES)
                m_jsonItems = JSONRPCAPI.getMovies(m_nID, m_bTaskPaid);
            else if (m_nType == LOAD_SHOWS)
                m_jsonItems = JSONRPCAPI.getShows(m_nID);
            else if (m_nType == LOAD_KIDS)
                m_jsonItems = JSONRPCAPI.getKids(m_nID);
            else
                m_jsonItems = JSONRPCAPI.getSubscriptions(m_nID);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Tasks can finish out of order, so the last one to finish decides the list, and a
            // failed fetch (null) empties it.
            setMainViewData(m_jsonItems, m_nViewMode);
        }
    }

    private class LoadingChannelUrlTask extends AsyncTask<Object, Object, Object> {
        private int m_nID;
        private String m_strUrl;

        LoadingChannelUrlTask(int nID) {
            m_nID = nID;
        }

        @Override
        protected Object doInBackground(Object... params) {
            m_strUrl = JSONRPCAPI.getChannelUrl(m_nID);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // A null URL, from a failed call or a result that is not a string, leaves the video
            // untouched.
            if (m_strUrl != null) {
                videoLive.setVideoPath(m_strUrl);
                videoLive.start();
            }
        }
    }
}
