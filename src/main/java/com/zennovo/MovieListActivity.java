/*
 * Shows a list of movies fetched through JSONRPCAPI.getMovieList on a background task, with a
 * detail pane for the selected movie. Once the data loads, the array feeds MovieAdapter for the
 * row names, and postItem fills the pane with the first movie. Each tap on a row calls postItem
 * with that row's position, and the menu button finishes the activity.
 */
package com.zennovo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListActivity extends Activity {
	private ListView 		listMovies;
	private ImageButton		btnMenu;
	/**
	 * Written on LoadingTask's background thread and read on the UI thread from onPostExecute
	 * onward. It is null until then, and stays null if the fetch fails.
	 */
	JSONArray m_jsonArrayMovies;
	public MovieListActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_list);
		listMovies = (ListView)findViewById(R.id.listMovies);
		listMovies.setOnItemClickListener(m_listClickListener);
		btnMenu = (ImageButton)findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(m_menuClickListener);
		LoadingTask task = new LoadingTask();
		task.execute();
	}
	
	View.OnClickListener m_menuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	AdapterView.OnItemClickListener m_listClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			postItem(position);
		}
	};
	
	/**
	 * Looks up the movie at nIndex. An out-of-range index throws JSONException, which leaves
	 * jsonObject null and the pane unchanged.
	 */
	public void postItem(int nIndex)
	{
		JSONObject jsonObject = null;
		try {
			jsonObject = m_jsonArrayMovies.getJSONObject(nIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject == null)
			return;
		DynamicImageView imageThumb = (DynamicImageView) findViewById(R.id.imgThumbnail);
		TextView textTitle = (TextView)findViewById(R.id.textMovieName);
		TextView textDescription = (TextView) findViewById(R.id.textDescription);
		try {
			// All three keys are read before any view is set, so a missing key leaves the pane as
			// it was rather than half updated.
			String strMovieName = jsonObject.getString("name");
			String strDescription = jsonObject.getString("description");
			String strUrl = jsonObject.getString("poster_url");
			textTitle.setText(strMovieName);
			textDescription.setText(strDescription);
			imageThumb.loadImage(strUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class LoadingTask extends AsyncTask<Object, Object, Object>{
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			m_jsonArrayMovies = JSONRPCAPI.getMovieList();
			return null;
		}
		
		@Override
		protected void onPostExecute(Object params) {
			// If the fetch failed, no adapter is set and the list stays empty.
			if ( m_jsonArrayMovies != null )
			{
				MovieAdapter adapter = new MovieAdapter(MovieListActivity.this, m_jsonArrayMovies);
				listMovies.setAdapter(adapter);
				// Preselects the first movie. On an empty array postItem finds nothing and
				// returns.
				postItem(0);
			}
		}
	}
	
	public class MovieAdapter extends BaseAdapter
	{
		private JSONArray 			m_data;
		private LayoutInflater		m_inflater;
		private Context 			m_context;
		
		public MovieAdapter(Context ctx, JSONArray data)
		{
			m_context = ctx;
			m_data = data;
			m_inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_data.length();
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
				row = m_inflater.inflate(R.layout.item_movie, parent, false);
			
			// Stays null if the entry has no name, and setText(null) then shows an empty row.
			String strCategory = null;
			
			try {
				strCategory = m_data.getJSONObject(position).getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			TextView textMovieName = (TextView) row.findViewById(R.id.textMovieName);
			textMovieName.setText(strCategory);
			Log.e("ERRORLOG", String.valueOf(strCategory));
			return row;
		}
	}

}
