/*
 * Shows a side menu of top-level categories fetched through JSONRPCAPI, followed by three fixed
 * rows, and drives what MainActivity displays. onActivityCreated registers the fragment with
 * MainActivity and starts a background fetch of every category. When the fetch returns, the
 * parentless categories fill the list and a second task loads the channels of nCategory (initially
 * 0) into the main view. Tapping a category either descends through nested sub-category dialogs,
 * found by filtering the full array on parent_id, or, at a leaf, fetches that category's channels
 * and passes the chosen one to MainActivity. The fixed rows open subscription or pay-per-view
 * choices from static MenuFragment data, or end the process.
 */
package com.zennovo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a MainActivity, because onActivityCreated casts getActivity() to it
 * and the click handlers call its methods directly.
 */
public class CategoryMenuFragment extends Fragment {


    private View viewMain;
    private ListView listCategory;
    private ProgressBar progressLoad;
    /**
     * m_jsonArrayCategories is the flat server list holding every level. The parent array is its
     * parentless subset. m_jsonSubCategories holds the level shown in the open sub-category dialog
     * and is replaced each time the user descends.
     */
    private JSONArray m_jsonArrayCategories, m_jsonArrayParentCategories, m_jsonSubCategories;
    /**
     * Written by the channel tasks on a background thread and read later in onPostExecute and the
     * dialog clicks, so it always holds the result of the most recent getChannels call.
     */
    private JSONArray m_jsonLiveItems;
    /**
     * These rows come after the categories. Their order fixes which click branch handles them:
     * category count for Subscriptions, +1 for Pay Per View, +2 for Log Out.
     */
    private String[] strExtraItems = {"Subscriptions", "Pay Per View", "Log Out"};
    private MainActivity mainActivity;
    private KidsDialog kidDialog;
    /**
     * Category id read by both channel tasks on their background thread. It is 0 until a leaf
     * category is chosen, so the first load asks for category 0; -1 would skip the fetch and keep
     * the previous m_jsonLiveItems.
     */
    private int nCategory = 0;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so listCategory and progressLoad already
        // exist when the tasks and listener use them.
        mainActivity = (MainActivity) getActivity();
        mainActivity.categoryMenuFragment = this;
        sp = mainActivity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        ed = sp.edit();
        // The list gets no adapter until this task succeeds, so no row can be clicked before
        // m_jsonArrayParentCategories is built.
        new LoadingCategoryTask().execute();
        listCategory.setOnItemClickListener(m_MenuItemClickListener);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        viewMain = inflater.inflate(R.layout.fragment_blank, container, false);
        listCategory = (ListView) viewMain.findViewById(R.id.listMenu);
        progressLoad = (ProgressBar)viewMain.findViewById(R.id.progressLoad);
        // Hidden until a user-started channel load; the first automatic load shows no spinner.
        progressLoad.setVisibility(View.GONE);
		return viewMain;
	}
	public void setData(JSONArray jsonArray){

    }
    /**
     * Rows 0 to n-1 are the parent categories, and rows n to n+2 are the fixed extra rows, where n
     * is the category count.
     */
    private class CategoryMenuAdapter extends BaseAdapter
    {
        private Context m_Context;
        private JSONArray jsonMenuItems;
        private LayoutInflater m_inflater;

        CategoryMenuAdapter(Context context, JSONArray arrayItems)
        {
            jsonMenuItems = arrayItems;
            m_Context = context;
            m_inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // For example, 4 parent categories give 7 rows.
            return jsonMenuItems.length() + strExtraItems.length;
        }

        @Override
        public Object getItem(int position) {
            // The click handler works from the row position alone, so no item object or id is
            // needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old icon and background. Each branch therefore resets both,
            // and the icon is hidden before the branch runs.
            View row = convertView;
            if (row == null)
            {
                row = m_inflater.inflate(R.layout.item_menu, parent, false);
            }
            TextView textItem = (TextView) row.findViewById(R.id.textMenuItem);
            ImageView imageBackground = (ImageView) row.findViewById(R.id.imageItemBackground);
            ImageView imageIcon = (ImageView) row.findViewById(R.id.imageIcon);
            imageIcon.setVisibility(View.GONE);
            try {
                String strName;
                if(position < jsonMenuItems.length()) {
                    strName = jsonMenuItems.getJSONObject(position).getString("name");
                    imageBackground.setBackgroundColor(Color.TRANSPARENT);
                }
                else {
                    // With 4 categories, position 5 maps to strExtraItems[1], "Pay Per View".
                    strName = strExtraItems[position - jsonMenuItems.length()];
                    // Extra rows get an opaque green background, overridden just below for the
                    // last one.
                    imageBackground.setBackgroundColor(0xff009900);
                    // the "Log Out" row shows an icon instead of a background colour
                    if(position == jsonMenuItems.length() + 2){
                        imageIcon.setVisibility(View.VISIBLE);
                        imageBackground.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                textItem.setText(strName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return row;
        }
    }
    AdapterView.OnItemClickListener m_MenuItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            // Positions follow the adapter layout, so the parent count separates categories from
            // the three fixed rows.
            if(i < m_jsonArrayParentCategories.length())
            {
                try {
                    int nID = m_jsonArrayParentCategories.getJSONObject(i).getInt("id");
                    // With no direct children the category is a leaf and its channels are fetched.
                    // Otherwise a dialog lists its children.
                    JSONArray temp = getSubCategories(nID);
                    if(temp.length() == 0)
                    {
                        // nCategory must be set before execute, because doInBackground reads it on
                        // the worker thread.
                        nCategory = nID;
                        new LoadingChannelTask().execute();
                    }
                    else{
                        m_jsonSubCategories = temp;
                        showSubCategoryDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(i == m_jsonArrayParentCategories.length())
            {
                // Subscription data live in static MenuFragment fields. If either is still null,
                // the tap does nothing. Passing false makes KidsDialog title itself Subscriptions
                // and load subscriptions on selection.
                if(MenuFragment.m_jsonSubscriptionCategories != null && MenuFragment.m_jsonSubscriptionItems != null){
                    kidDialog = new KidsDialog(getActivity());
                    kidDialog.setActivity((MainActivity) getActivity());
                    kidDialog.setInfo(MenuFragment.m_jsonSubscriptionCategories, MenuFragment.m_jsonSubscriptionItems,false);
                    kidDialog.show();
                }
            }
            else if(i == m_jsonArrayParentCategories.length() + 1)
            {
                if(MenuFragment.m_jsonMovieItems != null) {
                    // MainActivity receives the movie list before the genre dialog opens, so a
                    // genre index chosen there refers to this list.
                    mainActivity.setMovieSpinner(MenuFragment.m_jsonMovieItems, true);
                    showPayPerViewAlertDialog();
                }
            }
            else if(i == m_jsonArrayParentCategories.length() + 2)
            {
                // Log Out terminates the whole process rather than returning to a login screen.
                System.exit(0);
            }


        }
    };
    private class LoadingCategoryTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Object doInBackground(Object... objects) {
            // Runs off the main thread. If this yields null, onPostExecute does nothing and the
            // menu stays empty.
            m_jsonArrayCategories = JSONRPCAPI.getCategories();
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            if(m_jsonArrayCategories != null)
            {
                // top-level categories are those without a parent
                m_jsonArrayParentCategories = new JSONArray();
                // An entry that throws JSONException is printed and left out of the menu.
                for(int i = 0; i < m_jsonArrayCategories.length(); i++)
                {
                    try {
                        JSONObject objItem = m_jsonArrayCategories.getJSONObject(i);
                        if(objItem.isNull("parent_id"))
                           m_jsonArrayParentCategories.put(objItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                CategoryMenuAdapter menuAdapter = new CategoryMenuAdapter(getActivity() , m_jsonArrayParentCategories);
                listCategory.setAdapter(menuAdapter);
                // The first channel load starts only after categories loaded, so the main view and
                // the menu are populated together.
                showFirstView();
            }
        }

    }

    /**
     * Performs the same fetch as LoadingChannelTask, but sends the result straight to
     * MainActivity's main view in mode 0 instead of a dialog, and shows no progress bar.
     */
    private class FirstLoadingTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Object doInBackground(Object... objects) {
            if(nCategory != -1)
                m_jsonLiveItems = JSONRPCAPI.getChannels(nCategory);
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            mainActivity.setViewMode(0);
            mainActivity.setMainViewData(m_jsonLiveItems, 0);
        }

    }

    private class LoadingChannelTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            // Spinner shown for the fetch and hidden once the dialog is built, including when
            // there are no channels and no dialog appears.
            progressLoad.setVisibility(View.VISIBLE);
        }
        @Override
        protected Object doInBackground(Object... objects) {
            if(nCategory != -1)
                m_jsonLiveItems = JSONRPCAPI.getChannels(nCategory);
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            showLiveAlertDialog();
            progressLoad.setVisibility(View.GONE);
        }

    }
    JSONArray m_jsonMovieItems;
    private void showFirstView()
    {
        new FirstLoadingTask().execute();
    }
    /**
     * Linear scan of the full list returning direct children only. With ids 1 (no parent), 5
     * (parent 1) and 9 (parent 5), getSubCategories(1) returns just id 5; id 9 appears only when 5
     * is chosen. An empty result marks a leaf. It relies on m_jsonArrayCategories being loaded,
     * which holds whenever the menu can be clicked.
     */
    JSONArray getSubCategories(int categoryID){
        JSONArray subCategories = new JSONArray();
        for(int i = 0; i < m_jsonArrayCategories.length(); i++)
        {
            try {
                JSONObject objItem = m_jsonArrayCategories.getJSONObject(i);
                // isNull is tested first because getInt on a null parent_id would throw.
                if(objItem.isNull("parent_id") == false) {
                    if (objItem.getInt("parent_id") == categoryID) {
                        subCategories.put(objItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subCategories;
    }
    private void showSubCategoryDialog()
    {
        if(m_jsonSubCategories != null)
        {

            // The Holo dialog theme wrapper styles this dialog and the channel and genre dialogs
            // the same way.
            AlertDialog.Builder builderSubCategoryList = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog));
            builderSubCategoryList.setTitle("Sub Categories");

            // Names are added in array order, so the dialog's which index matches
            // m_jsonSubCategories only while every entry has a name.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.select_dialog_item);

            for(int i = 0; i < m_jsonSubCategories.length(); i++)
            {
                try {
                    String strName = m_jsonSubCategories.getJSONObject(i).getString("name");
                    arrayAdapter.add(strName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            builderSubCategoryList.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builderSubCategoryList.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each choice dismisses this level and, if the child has children,
                            // opens a new dialog for them, so nesting can go as deep as the
                            // category tree.
                            dialog.dismiss();
                            try {
                                // m_jsonSubCategories still holds this dialog's items here,
                                // because it is replaced only below, after the lookup.
                                int nID = m_jsonSubCategories.getJSONObject(which).getInt("id");
                                JSONArray subCategories = getSubCategories(nID);

                                if(subCategories.length() == 0)
                                {
                                    nCategory = nID;
                                    new LoadingChannelTask().execute();
                                }
                                else{
                                    m_jsonSubCategories = subCategories;
                                    showSubCategoryDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builderSubCategoryList.show();
        }
    }
    private void showLiveAlertDialog()
    {
        // Null means nothing was fetched, so no dialog is shown. An empty array shows a dialog
        // with only Cancel.
        if(m_jsonLiveItems != null)
        {

            AlertDialog.Builder builderChannelList = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog));
            builderChannelList.setTitle("Channels");

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.select_dialog_item);

            for(int i = 0; i < m_jsonLiveItems.length(); i++)
            {
                try {
                    String strName = m_jsonLiveItems.getJSONObject(i).getString("name");
                    arrayAdapter.add(strName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            builderChannelList.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builderChannelList.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Switches the main view to live mode before handing MainActivity the
                            // chosen channel's id and name. AlertDialog closes list dialogs on
                            // selection, so no explicit dismiss is needed.
                            mainActivity.setViewMode(0);
                            try {
                                JSONObject jsonObject = m_jsonLiveItems.getJSONObject(which);
                                int nID = jsonObject.getInt("id");
                                String strName = jsonObject.getString("name");
                                mainActivity.setLiveData(nID, strName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }




                        }
                    });
            builderChannelList.show();
        }
    }
    private void showPayPerViewAlertDialog()
    {
        // The reference is copied again on each opening, so the dialog reflects MenuFragment's
        // current static list.
        m_jsonMovieItems = MenuFragment.m_jsonMovieItems;
        if(m_jsonMovieItems != null)
        {

            AlertDialog.Builder builderMovieList = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog));
            builderMovieList.setTitle("Genre");

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.select_dialog_item);

            for(int i = 0; i < m_jsonMovieItems.length(); i++)
            {
                try {
                    String strName = m_jsonMovieItems.getJSONObject(i).getString("name");
                    arrayAdapter.add(strName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            builderMovieList.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builderMovieList.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int nID;
                            String strName;

                            try {
                                JSONObject jsonObject = m_jsonMovieItems.getJSONObject(which);
                                strName = jsonObject.getString("name");
                                nID = jsonObject.getInt("id");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // The genre's position in the list is passed as the movie category
                            // index, together with view mode 2, the paid flag, category 0 and a
                            // fixed title.
                            mainActivity.setViewMode(2);
                            mainActivity.setMoviePaid(true);
                            mainActivity.setMovieCatIndex(which);
                            mainActivity.setCategory(0);
                            mainActivity.setTitleText("Pay Per View");
                        }
                    });
            builderMovieList.show();
        }
    }
}
