/*
 * Shows a title-less themed dialog with categories as expandable groups and their items listed
 * beneath the open ones, for either kids content or subscriptions. setInfo stores the category and
 * item arrays in static fields and flattens them into m_jsonKidMenuItems, which the adapter draws
 * and the click listener indexes. Tapping a category flips its bOpened flag and rebuilds the flat
 * list. Tapping an item makes MainActivity load it by id in view mode 5 and closes the dialog.
 */
package com.zennovo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KidsDialog extends Dialog {
    TextView textTitle;
    ListView listKids;
    private Context mainContext;
    private MainActivity mainActivity;
    KidAdapter kidAdapter;
    private boolean m_bKid = true;
    /**
     * requestFeature must come before setContentView, or Android throws. The list has no adapter
     * until setInfo is called.
     */
    public KidsDialog(Context context) {
        super(context, R.style.TransparentProgressDialog);
        mainContext = context;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kidsdialog);
        listKids = (ListView)findViewById(R.id.listMenu);
        listKids.setOnItemClickListener(m_KidItemClickListener);
        textTitle = (TextView)findViewById(R.id.textTitle);
    }

    /**
     * Static fields are shared by every instance, so a later setInfo replaces the data seen by any
     * earlier dialog.
     */
    public static JSONArray m_jsonKidCategories, m_jsonKidSubcategories, m_jsonKidItems,
                            m_jsonKidMenuItems;

    /**
     * Each category needs a boolean bOpened. Items need bParent, name, id and parentId, where
     * parentId is the category's position in the categories array. setActivity must be called
     * before any item is clicked.
     */
    public void setInfo(JSONArray categories, JSONArray items, boolean bKid){
        m_jsonKidCategories = categories;
        m_jsonKidItems = items;
        m_bKid = bKid;
        // The flat list must exist before the adapter, because getCount reads it.
        makeJSONKidMenuItems();
        kidAdapter = new KidAdapter(mainContext);
        listKids.setAdapter(kidAdapter);
        if(m_bKid)
            textTitle.setText("Kids");
        else
            textTitle.setText("Subscriptions");
    }
    public void setActivity(MainActivity activity){
        mainActivity = activity;
    }

    private class KidAdapter extends BaseAdapter
    {
        private Context m_context;
        private LayoutInflater m_inflater;

        KidAdapter(Context context)
        {
            m_context = context;
            m_inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Counts categories plus the items under open ones. For example, 2 categories with the
            // first open over 3 items give 5 rows.
            return m_jsonKidMenuItems.length();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            if(row == null)
            {
                row = m_inflater.inflate(R.layout.item_kidcategory, parent, false);
            }
            String strName;
            TextView textParentItem = (TextView)row.findViewById(R.id.textParentItem);
            TextView textChildItem = (TextView)row.findViewById(R.id.textChildItem);
            try {
                JSONObject jsonObject = m_jsonKidMenuItems.getJSONObject(position);
                // Rows are recycled, so both text views have their visibility set every time.
                boolean bParent = jsonObject.getBoolean("bParent");
                strName = jsonObject.getString("name");
                if(bParent)
                {
                    textParentItem.setText(strName);
                    textParentItem.setVisibility(View.VISIBLE);
                    textChildItem.setVisibility(View.GONE);
                }
                else
                {
                    textChildItem.setText(strName);
                    textChildItem.setVisibility(View.VISIBLE);
                    textParentItem.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return row;
        }
    }
    AdapterView.OnItemClickListener m_KidItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            try {
                JSONObject jsonItem = m_jsonKidMenuItems.getJSONObject(i);
                boolean bParent = jsonItem.getBoolean("bParent");
                if(!bParent)
                {
                    int nLoadId = jsonItem.getInt("id");
                    int nParentId = jsonItem.getInt("parentId");
                    // parentId is used as an index into the categories to title the main view.
                    String strCategoryName = m_jsonKidCategories.getJSONObject(nParentId).getString("name");
                    mainActivity.setViewMode(5);
                    if(m_bKid)
                        mainActivity.loadKids(nLoadId);
                    else
                        mainActivity.loadSubScriptions(nLoadId);
                    mainActivity.setTitleText(strCategoryName);
                    KidsDialog.this.dismiss();
                }
                else
                {
                    // toggle the category open/closed and rebuild the visible list
                    int nIndex = jsonItem.getInt("index");
                    // A category row's own index field must equal its position in
                    // m_jsonKidCategories.
                    JSONObject jsonCategory = m_jsonKidCategories.getJSONObject(nIndex);
                    boolean bOpened = jsonCategory.getBoolean("bOpened");
                    bOpened = !bOpened;
                    // This changes the caller's JSON object in place, so the open state stays with
                    // the arrays passed to setInfo.
                    jsonCategory.put("bOpened", bOpened);
                    makeJSONKidMenuItems();
                    kidAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private void makeJSONKidMenuItems()
    {
        // Rebuilt from scratch: each category in order, followed by its items in item order when
        // it is open. The cost is categories times items.
        m_jsonKidMenuItems = new JSONArray();
        for(int i = 0; i < m_jsonKidCategories.length(); i++)
        {
            try {
                JSONObject jsonObject = m_jsonKidCategories.getJSONObject(i);
                boolean bOpened = jsonObject.getBoolean("bOpened");
                m_jsonKidMenuItems.put(jsonObject);
                if(bOpened)
                {
                    // items reference their category by its index in m_jsonKidCategories
                    for(int j = 0; j < m_jsonKidItems.length(); j++)
                    {
                        JSONObject jsonItem = m_jsonKidItems.getJSONObject(j);
                        int nParentId = jsonItem.getInt("parentId");
                        // For example, items with parentId 0 follow category 0.
                        if(nParentId == i)
                        {
                            m_jsonKidMenuItems.put(jsonItem);
                        }
                    }
                }
            } catch (JSONException e) {
                // A failure stops adding items for the current category only; the loop goes on
                // with the next category.
                e.printStackTrace();
            }
        }
    }
}
