/*
 * Shows a list of rows for one category at a time, with the categories offered as options-menu
 * entries. onCreate records the screen size in static fields and binds ListAdapter to arrayList,
 * then calls load. load swaps in a single loading row and starts getDataTask. That task reads the
 * type list and the chosen category's rows off the main thread, then replaces arrayList and the
 * menu in onPostExecute. arrayList is shared with the adapter, so every change to it is made on
 * the main thread and followed by notifyDataSetChanged.
 */
package com.lanmero.morehumour;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Static and set in onCreate from the display metrics; the adapter tests set them directly
	 * before pictures are decoded, and a smaller screen gives a smaller decoded picture.
	 */
	public static int ScreenWidth;
	public static int ScreenHeight;
	// Base address of the content server, which serves ver and type.json.
	public static String ServerUrl = "http://127.0.0.1:8000/";

	/**
	 * The list the adapter draws, only changed on the main thread in load and onPostExecute.
	 */
	ArrayList<listItemEntity> arrayList = new ArrayList<listItemEntity>();
	/**
	 * Starts empty, so the menu has no entries until a task has parsed at least one category.
	 */
	ArrayList<stypeStruct> typeList = new ArrayList<stypeStruct>();
	/**
	 * Index into typeList of the chosen category, taken straight from the menu item id.
	 */
	int typeIndex = 0;
	ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
		ListView listView = findViewById(R.id.tab1_listView);
		adapter = new ListAdapter(this, arrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the click-to-load row reacts; taps on content rows or on the loading row do
				// nothing.
				if (arrayList.get(position).getType() == listItemEntity.CLICKLOAD)
					load();
			}
		});
		load();
	}

	/**
	 * Shows the loading row and fetches the chosen category's rows in the background.
	 */
	void load() {
		// Clearing first leaves exactly one loading row on screen until the task's onPostExecute
		// replaces it.
		arrayList.clear();
		arrayList.add(new listItemEntity(listItemEntity.LOADING));
		adapter.notifyDataSetChanged();
		new getDataTask(typeIndex).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id and order are both the index into typeList, which onOptionsItemSelected turns
		// back into typeIndex; invalidateOptionsMenu in onPostExecute makes this run again once
		// the categories arrive.
		for (int i = 0; i < typeList.size(); i++)
			menu.add(Menu.NONE, i, i, typeList.get(i).name);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		typeIndex = item.getItemId();
		load();
		return true;
	}

	/**
	 * The index is captured when the task is created, so a later menu choice does not change what
	 * a running task fetches; its own types list is filled in the background and read only in
	 * onPostExecute.
	 */
	class getDataTask extends AsyncTask<Void, Integer, ArrayList<listItemEntity>> {
		private int index;

		private ArrayList<stypeStruct> types = new ArrayList<stypeStruct>();

		public getDataTask(int index) {
			this.index = index;
		}

		@Override
		protected ArrayList<listItemEntity> doInBackground(Void... params) {
			ArrayList<listItemEntity> items = new ArrayList<listItemEntity>();
			listDataDB db = new listDataDB(MainActivity.this);
			SharePreferenceUtil util = new SharePreferenceUtil(
					MainActivity.this, "morehumour");
			try {
				// An empty answer (server down, nothing cached) throws here and leaves no items.
				JSONArray typeArray = new JSONArray(db.getTypeData(util,
						ServerUrl + "ver", ServerUrl + "type.json"));
				for (int i = 0; i < typeArray.length(); i++) {
					JSONObject o = typeArray.getJSONObject(i);
					stypeStruct type = new stypeStruct();
					type.id = o.getString("id");
					type.name = o.getString("name");
					type.url = o.getString("url");
					types.add(type);
				}
				// An index past the end of the list leaves items empty, so the screen falls back
				// to the click-to-load row.
				if (index < types.size()) {
					JSONArray itemArray = new JSONArray(db.getData(types
							.get(index)));
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject o = itemArray.getJSONObject(i);
						items.add(new listItemEntity(o.getInt("id"), o
								.getString("name"), o.getString("time"), o
								.getString("text"), o.getString("imgurl"), o
								.getString("orgurl"), o.getString("source"), o
								.getInt("width"), o.getInt("height")));
					}
				}
			} catch (JSONException e) {
				// A parse failure partway keeps whatever types and items were already added before
				// it.
				e.printStackTrace();
			}
			db.close();
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<listItemEntity> items) {
			// A run that parsed no categories keeps the previous typeList, so a failed fetch does
			// not empty the menu.
			if (types.size() > 0) {
				typeList = types;
				invalidateOptionsMenu();
			}
			arrayList.clear();
			// An empty result, from a failed fetch or an empty category, becomes one click-to-load
			// row whose tap calls load again.
			if (items.size() == 0)
				arrayList.add(new listItemEntity(listItemEntity.CLICKLOAD));
			else
				arrayList.addAll(items);
			adapter.notifyDataSetChanged();
		}
	}
}
