/*
 * Builds the app's side menu. onActivityCreated shows a fixed list of labels from strMenuItems and
 * starts LoadingMenuTask, which fetches menus, networks, kid categories and subscription
 * categories through JSONRPCAPI off the UI thread. When that task finishes, parsingAppMenu
 * flattens the menu tree into parent and child rows and splits the children of the first three
 * modules into live, show and movie arrays. Those arrays are handed to MainActivity, and then the
 * kid and subscription sub-category tasks start. All fetched data sits in public static
 * JSONArrays; the click listener reads them, and a row whose data is still null does nothing.
 */
package com.zennovo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment {

	public static String[] strItems = {"Live Channels", "TV", "Movies", "Music", "Kids", "In Theatres", "Pay Per View", "Subscriptions"};
	/**
	 * Labels of the rows actually shown. StringMenuAdapter takes its count and text from here, so
	 * a row's position is the value m_onItemClickListener switches on.
	 */
	public static String[] strMenuItems = {"TV Shows", "TV Networks", "Free Movies", "Kids"};
	
	private View 				viewMain;
	private LayoutInflater 		m_inflater;
	private ListView			listMenu;
	private MenuAdapter			m_Adapter;
	private MainActivity		mainActivity;
	
	/**
	 * Fetched and derived menu data, held statically so it outlives this fragment instance and can
	 * be read without a reference to it. Each array stays null until its task fills it, which is
	 * why readers check for null first.
	 */
	public static JSONArray			m_jsonAppMenus;
	public static JSONArray			m_jsonMenuItems;
	public static JSONArray			m_jsonMovieItems;
	public static JSONArray			m_jsonNetworkItems;
	public static JSONArray			m_jsonKidCategories;
	public static JSONArray			m_jsonSubscriptionCategories;
	public static JSONArray			m_jsonSubscriptionItems;
	public static JSONArray			m_jsonKidItems;
	public static JSONArray			m_jsonLiveItems;
	public static JSONArray			m_jsonShowItems;
	private int						nSelectedIndex = 0;
	/**
	 * Set to true when either sub-category task finishes.
	 */
	private boolean					bKidLoaded = false;
	public static boolean			bBackViewed = false;
	/**
	 * Last KidsDialog opened from the menu; a new one replaces it on every Kids or Subscriptions
	 * tap.
	 */
	public static KidsDialog		kidDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because both adapters inflate their rows with it later.
		m_inflater = inflater;
		viewMain = m_inflater.inflate(R.layout.fragment_menu, null);
		return viewMain;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listMenu = (ListView)viewMain.findViewById(R.id.listMenu);
		listMenu.setOnItemClickListener(m_onItemClickListener);
		mainActivity = (MainActivity) getActivity();
		// Gives MainActivity a reference back to this fragment before any loading starts.
		mainActivity.menuFragment = this;
		// Results arrive later in onPostExecute on the UI thread, so the static list set below
		// appears first and needs none of the fetched data.
		LoadingMenuTask task = new LoadingMenuTask();
		task.execute();
		StringMenuAdapter adapter = new StringMenuAdapter();
		listMenu.setAdapter(adapter);
	}
	
	/**
	 * Appends one flat row object to m_jsonMenuItems. A parent row carries the module name and an
	 * empty parentModule; a child row carries its own id, its position under the parent and the
	 * parent's module. The array must already exist, which parsingAppMenu ensures.
	 */
	private void addMenuItem(int id, int index, String name, String module, String parentModule, boolean bParent)
	{
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("id", id);
			jObject.put("index", index);
			jObject.put("name", name);
			jObject.put("module", module);
			jObject.put("parentModule", parentModule);
			jObject.put("bParent", bParent);
			m_jsonMenuItems.put(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same row shape as addMenuItem, appended to m_jsonMovieItems, the array that the genre and
	 * pay-per-view dialogs list.
	 */
	private void addMovieItem(int id, int index, String name, String module, String parentModule, boolean bParent)
	{
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("id", id);
			jObject.put("index", index);
			jObject.put("name", name);
			jObject.put("module", module);
			jObject.put("parentModule", parentModule);
			jObject.put("bParent", bParent);
			m_jsonMovieItems.put(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same row shape as addMenuItem, appended to m_jsonShowItems, which becomes the spinner for
	 * the TV Shows row.
	 */
	private void addShowItem(int id, int index, String name, String module, String parentModule, boolean bParent)
	{
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("id", id);
			jObject.put("index", index);
			jObject.put("name", name);
			jObject.put("module", module);
			jObject.put("parentModule", parentModule);
			jObject.put("bParent", bParent);
			m_jsonShowItems.put(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same row shape as addMenuItem, appended to m_jsonLiveItems, which is passed to
	 * MainActivity.setMenuArray.
	 */
	private void addLiveItem(int id, int index, String name, String module, String parentModule, boolean bParent)
	{
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("id", id);
			jObject.put("index", index);
			jObject.put("name", name);
			jObject.put("module", module);
			jObject.put("parentModule", parentModule);
			jObject.put("bParent", bParent);
			m_jsonLiveItems.put(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recreates all four derived arrays before filling them, so a second call replaces the earlier
	 * rows rather than appending to them. Example: suppose module 0 is "live" with children {id 5,
	 * "News"} and {id 9, "Sports"}. m_jsonMenuItems then gets a parent row (id 0, index 0, bParent
	 * true), followed by News (id 5, index 0, parentModule "live") and Sports (id 9, index 1). The
	 * same two children are also copied into m_jsonLiveItems.
	 */
	private void parsingAppMenu()
	{
		m_jsonMenuItems = new JSONArray();
		m_jsonMovieItems = new JSONArray();
		m_jsonLiveItems = new JSONArray();
		m_jsonShowItems = new JSONArray();
		for ( int i = 0; i < m_jsonAppMenus.length(); i++ )
		{
			// A missing key or a malformed entry throws here and skips the rest of that module
			// only. Rows already appended for it stay, and the loop moves on to the next module.
			try {
				JSONObject mainModule = m_jsonAppMenus.getJSONObject(i);
				String strModuleName = mainModule.getString("module");
				String strLabel = mainModule.getString("label");
				JSONArray childArray = mainModule.getJSONArray("child");
				// The parent row is appended before its children so that the flat list reads
				// header first.
				addMenuItem(0, 0, strLabel, strModuleName, "", true);
				
				if (childArray != null)
				{
					int nCount = childArray.length();
					for ( int j = 0; j < nCount; j++ )
					{
						JSONObject jChild = childArray.getJSONObject(j);
						String strChildModule = jChild.getString("module");
						String strChildLabel = jChild.getString("label");
						int childID = jChild.getInt("id");
						addMenuItem(childID, j, strChildLabel, strChildModule, strModuleName, false);
						// The first three modules hold the live, show and movie categories
						if ( i == 0 )
							addLiveItem(childID, j, strChildLabel, strChildModule, strModuleName, false);					
						if ( i == 1 )
							addShowItem(childID, j, strChildLabel, strChildModule, strModuleName, false);
						if ( i == 2 )
							addMovieItem(childID, j, strChildLabel, strChildModule, strModuleName, false);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class LoadingMenuTask extends AsyncTask<Object, Object, Object>
	{

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Four blocking calls run in order on the background thread. Each result goes straight
			// into its static field and may be null, which onPostExecute checks.
			m_jsonAppMenus = JSONRPCAPI.getAllMenus();
			m_jsonNetworkItems = JSONRPCAPI.getAllNetworks();
			m_jsonKidCategories = JSONRPCAPI.getKidsCategories();
			m_jsonSubscriptionCategories = JSONRPCAPI.getSubscriptionCategories();
			return null;
		}
		
		@Override
		protected void onPostExecute(Object params) {
			// Without the menu tree nothing is passed on and neither sub-category task starts,
			// even if networks or categories were fetched.
			if ( m_jsonAppMenus != null )
			{
				parsingAppMenu();
				// parsingAppMenu has just created m_jsonLiveItems, so it is non-null here even
				// when no module matched.
				mainActivity.setMenuArray(m_jsonLiveItems);
				if ( m_jsonMovieItems != null )
					mainActivity.setMovieSpinner(m_jsonMovieItems, true);
				if (m_jsonNetworkItems != null )
					mainActivity.setNetworkList(m_jsonNetworkItems);
				// These two tasks start whatever the network result was, each only if its
				// category array fetched in doInBackground is not null.
				if (m_jsonKidCategories != null)
					new LoadingKidTask().execute();
				if (m_jsonSubscriptionCategories != null)
					new LoadingSubScriptionTask().execute();
			}
		}
	}
		
	/**
	 * Fetches the sub-categories of every kid category, one call per category, and flattens them
	 * into m_jsonKidItems. The category objects themselves are annotated in place as parent rows.
	 */
	private class LoadingKidTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before doInBackground runs, so the array exists, empty,
			// from the moment the task starts.
			m_jsonKidItems = new JSONArray();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			for (int i=0; i<m_jsonKidCategories.length(); i++){
				try {
					JSONObject jKidCategory = m_jsonKidCategories.getJSONObject(i);
					int nID = jKidCategory.getInt("id");
					
					JSONArray jsonArray = JSONRPCAPI.getKidSubCategories(nID);
				
					// These flags are written before the null check, so a category whose
					// sub-category fetch returns null is still marked as a parent.
					jKidCategory.put("bParent", true);
					jKidCategory.put("bOpened", false);
					jKidCategory.put("index", i);
					if (jsonArray == null)
							break;
					for (int j =0; j<jsonArray.length(); j++){
						JSONObject jsonSubCategory = jsonArray.getJSONObject(j);
						jsonSubCategory.put("bParent", false);
						// parentId is the category's position i in m_jsonKidCategories, not its
						// id. For the category at index 2 with id 17, each child gets parentId 2,
						// matching the index field set above.
						jsonSubCategory.put("parentId", i);
						m_jsonKidItems.put(jsonSubCategory);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object params) {
			bKidLoaded = true;
		}
	}
	
	/**
	 * Same flattening as LoadingKidTask, applied to the subscription categories and written into
	 * m_jsonSubscriptionItems.
	 */
	private class LoadingSubScriptionTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected void onPreExecute() {
			m_jsonSubscriptionItems = new JSONArray();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			for (int i=0; i<m_jsonSubscriptionCategories.length(); i++){
				try {
					JSONObject jSubscriptionCategory = m_jsonSubscriptionCategories.getJSONObject(i);
					int nID = jSubscriptionCategory.getInt("id");
					
					JSONArray jsonArray = JSONRPCAPI.getSubscriptionSubCategories(nID);
				
					jSubscriptionCategory.put("bParent", true);
					jSubscriptionCategory.put("bOpened", false);
					jSubscriptionCategory.put("index", i);
					if (jsonArray == null)
							break;
					for (int j =0; j<jsonArray.length(); j++){
						JSONObject jsonSubCategory = jsonArray.getJSONObject(j);
						jsonSubCategory.put("bParent", false);
						jsonSubCategory.put("parentId", i);
						m_jsonSubscriptionItems.put(jsonSubCategory);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object params) {
			bKidLoaded = true;
		}
	}
	
	/**
	 * Each row position maps to a fixed action in strMenuItems order. Every branch returns, and a
	 * branch whose data is still null does nothing, so taps made before loading finishes are
	 * ignored.
	 */
	AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if ( position == -1 )
				return;
			// TV Shows uses view mode 2 with the show categories as the spinner (flag false) and
			// category 1.
			if (position == 0){
				if (m_jsonShowItems == null)
					return;
				mainActivity.setViewMode(2);
				mainActivity.setMovieSpinner(m_jsonShowItems, false);
				mainActivity.setCategory(1);
				mainActivity.setTitleText("TV SHOWS");
				return;
			}
			if (position == 1){
				// Needs no null check here; the network list was handed to MainActivity in
				// onPostExecute if it loaded.
				mainActivity.setViewMode(4);
				mainActivity.setCategory(2);
				mainActivity.setTitleText("TV NETWORKS");
				return;
			}
			if (position == 2){
				if (m_jsonMovieItems == null)
					return;
				// Loads the movie genres into the spinner first, then lets the user pick one in
				// the dialog.
				mainActivity.setMovieSpinner(m_jsonMovieItems, true);
				showMovieAlertDialog();
				return;
			}
			if (position == 3){
				// Both arrays are needed: the categories are the parent rows and the items are
				// their flattened children.
				if ((m_jsonKidCategories == null) || (m_jsonKidItems == null))
					return;
				kidDialog = new KidsDialog(getActivity());
				kidDialog.setActivity((MainActivity) getActivity());
				// The boolean tells KidsDialog whether it is showing kids (true) or subscriptions
				// (false, below).
				kidDialog.setInfo(m_jsonKidCategories, m_jsonKidItems, true);
				kidDialog.show();
				return;
			}
			if (position == 4){
				if ((m_jsonSubscriptionCategories == null) || (m_jsonSubscriptionItems == null))
					return;
				kidDialog = new KidsDialog(getActivity());
				kidDialog.setActivity((MainActivity) getActivity());
				kidDialog.setInfo(m_jsonSubscriptionCategories, m_jsonSubscriptionItems, false);
				kidDialog.show();
				return;
			}
			// Uses the same movie genres as the free-movie row; only the dialog's paid flag and
			// title differ.
			if (position == 5){
				if (m_jsonMovieItems == null)
					return;
				mainActivity.setMovieSpinner(m_jsonMovieItems, true);
				showPayPerViewAlertDialog();
				return;
			}
		}
	};
	
	/**
	 * Two-level adapter over m_jsonMenuItems. getCount reads that array's length, so the adapter
	 * must only be attached after parsingAppMenu has created the array.
	 */
	private class MenuAdapter extends BaseAdapter
	{
		
		public MenuAdapter()
		{
		}

		@Override
		public int getCount() {
			return m_jsonMenuItems.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null)
				row = m_inflater.inflate(R.layout.item_menu, parent, false);
			
			TextView textItem = (TextView)row.findViewById(R.id.textMenuItem);
			String strName = null;
			boolean bParent = false;
			try {
				JSONObject jsonObject = m_jsonMenuItems.getJSONObject(position);
				strName = jsonObject.getString("name");
				bParent = jsonObject.getBoolean("bParent");
			} catch (JSONException e) {
				// On a malformed entry the row shows no text and is styled as a child.
				e.printStackTrace();
			}
			textItem.setText(strName);
			// Parent rows get larger, lighter text indented 30; children get smaller grey text
			// indented 80. Both branches set all three properties, so a recycled row never keeps
			// the other style.
			if ( bParent )
			{
				textItem.setTextSize(25.0f);
				textItem.setTextColor(0xffdddddd);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(30, 10, 10, 10);
				textItem.setLayoutParams(lp);
			}
			else
			{
				textItem.setTextSize(20.0f);
				textItem.setTextColor(0xff777777);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(80, 10, 10, 10);
				textItem.setLayoutParams(lp);
			}
			
			
			return row;
		}
		
		
	}
	
	/**
	 * Static menu shown immediately. Its count and labels come only from strMenuItems, with no
	 * dependency on fetched data.
	 */
	private class StringMenuAdapter extends BaseAdapter
	{
		
		public StringMenuAdapter()
		{
		}

		@Override
		public int getCount() {
			return strMenuItems.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null)
				row = m_inflater.inflate(R.layout.item_menu, parent, false);
			
			TextView textItem = (TextView)row.findViewById(R.id.textMenuItem);
			textItem.setText(strMenuItems[position]);
			ImageView imageItemBack = (ImageView)row.findViewById(R.id.imageItemBackground);
			// The final else also clears the colored background from a recycled row.
			if (position == 4)
				imageItemBack.setBackgroundResource(R.color.black_yellow);
			else if (position == 5)
				imageItemBack.setBackgroundResource(R.color.black_green);
			else
				imageItemBack.setBackgroundResource(R.color.transparent_color);
			return row;
		}
		
		
	}
	
	/**
	 * Lists every movie genre name in array order. A tap turns on paid mode and passes the tapped
	 * row index to MainActivity as the category index.
	 */
	private void showPayPerViewAlertDialog(){
		if (m_jsonMovieItems == null)
			return;
		
		AlertDialog.Builder builderMovieList = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog));
		builderMovieList.setTitle("Pay Per View Genres");
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.select_dialog_item);
		for (int i=0; i<m_jsonMovieItems.length(); i++){
			try {
				JSONObject jsonObjectMovie = m_jsonMovieItems.getJSONObject(i);
				String strName = jsonObjectMovie.getString("name");
				arrayAdapter.add(strName);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		builderMovieList.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builderMovieList.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				JSONObject jsonObjectMovie;
				try {
					jsonObjectMovie = m_jsonMovieItems.getJSONObject(which);
					String strName = jsonObjectMovie.getString("name");
					int nCatID = jsonObjectMovie.getInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// View mode 2 with category 0 selects the movie view. setMoviePaid(true) and the
				// title are the only differences from the free path.
				mainActivity.setViewMode(2);
				mainActivity.setMoviePaid(true);
				mainActivity.setMovieCatIndex(which);
				mainActivity.setCategory(0);
				mainActivity.setTitleText("Pay Per View");
			}
		});

		builderMovieList.show();
	}
	
	/**
	 * Same genre picker as showPayPerViewAlertDialog, but unpaid, and the title text is left
	 * unchanged.
	 */
	private void showMovieAlertDialog(){
		if (m_jsonMovieItems == null)
			return;
		
		AlertDialog.Builder builderMovieList = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog));
		builderMovieList.setTitle("Genre");
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.select_dialog_item);
		for (int i=0; i<m_jsonMovieItems.length(); i++){
			try {
				JSONObject jsonObjectMovie = m_jsonMovieItems.getJSONObject(i);
				String strName = jsonObjectMovie.getString("name");
				arrayAdapter.add(strName);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		builderMovieList.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builderMovieList.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				JSONObject jsonObjectMovie;
				try {
					jsonObjectMovie = m_jsonMovieItems.getJSONObject(which);
					String strName = jsonObjectMovie.getString("name");
					int nCatID = jsonObjectMovie.getInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mainActivity.setViewMode(2);
				mainActivity.setMoviePaid(false);
				mainActivity.setMovieCatIndex(which);
				mainActivity.setCategory(0);
			}
		});

		builderMovieList.show();
	}
}
