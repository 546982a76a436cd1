/*
 * Runs MainActivity under Robolectric against a ContentServer and checks which rows it lists.
 * serve publishes version 1, two categories and their rows. item builds one row's JSON with empty
 * picture URLs, so no picture download takes place. shown renders the list as row texts, or "type"
 * plus the number for placeholder rows, and loaded waits until the first row is no longer the
 * loading placeholder.
 */
package com.lanmero.morehumour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ContentServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	void serve() {
		String base = server.base();
		server.put("/ver", "1");
		server.put("/type.json", "[{\"id\": \"joke\", \"name\": \"笑话\", \"url\": \"" + base + "joke.json\"},"
				+ " {\"id\": \"pic\", \"name\": \"趣图\", \"url\": \"" + base + "pic.json\"}]");
		server.put("/joke.json", "[" + item(101, "闹钟") + ", " + item(102, "猫") + "]");
		server.put("/pic.json", "[" + item(201, "蓝天") + "]");
	}

	static String item(int id, String text) {
		return "{\"id\": " + id + ", \"name\": \"n\", \"time\": \"t\", \"text\": \"" + text
				+ "\", \"imgurl\": \"\", \"orgurl\": \"\", \"source\": \"s\", \"width\": 0, \"height\": 0}";
	}

	static String shown(ListView listView) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < listView.getCount(); i++) {
			listItemEntity row = (listItemEntity) listView.getAdapter().getItem(i);
			rows.append(row.getType() == listItemEntity.NORMAL ? row.getText() : "type" + row.getType()).append(";");
		}
		return rows.toString();
	}

	static boolean loaded(ListView listView) {
		return ContentServer.waitUntil(() -> ((listItemEntity) listView.getAdapter().getItem(0))
				.getType() != listItemEntity.LOADING);
	}

	@Test
	public void showsTheFirstCategoryThenTheOneChosenInTheMenu() throws Exception {
		server = new ContentServer(0);
		serve();
		// ServerUrl is static and read when the task runs, so it is set before the activity is
		// built.
		MainActivity.ServerUrl = server.base();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView listView = activity.findViewById(R.id.tab1_listView);
		assertTrue(MainActivity.ScreenWidth > 0 && MainActivity.ScreenHeight > 0);
		assertTrue(loaded(listView));
		// typeIndex starts at 0, so the first category's two rows appear first.
		assertEquals("闹钟;猫;", shown(listView));

		RoboMenu menu = new RoboMenu(activity);
		// The menu is built by hand after loading, when typeList holds both categories.
		activity.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("趣图", menu.getItem(1).getTitle());
		activity.onOptionsItemSelected(menu.getItem(1));
		// Selecting an item shows the loading row at once, before the new task completes.
		assertEquals("type" + listItemEntity.LOADING + ";", shown(listView));
		assertTrue(loaded(listView));
		assertEquals("蓝天;", shown(listView));
	}

	@Test
	public void aFailedFetchShowsClickToLoadAndTappingItFetchesAgain() throws Exception {
		server = new ContentServer(0);
		// Starting and then stopping the server gives a port nothing answers on, so the first
		// fetch fails, and the port stays known for reuse.
		int port = server.server.getAddress().getPort();
		server.stop();
		MainActivity.ServerUrl = server.base();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView listView = activity.findViewById(R.id.tab1_listView);
		assertTrue(loaded(listView));
		assertEquals("type" + listItemEntity.CLICKLOAD + ";", shown(listView));

		// Reusing the port restores the address that ServerUrl still holds.
		server = new ContentServer(port);
		serve();
		// Tapping the lone click-to-load row calls load again.
		shadowOf(listView).performItemClick(0);
		assertTrue(loaded(listView));
		assertEquals("闹钟;猫;", shown(listView));
	}
}
