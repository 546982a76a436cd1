/*
 * Checks ListAdapter's three row layouts, how a content row fills its text fields and colour, and
 * how pictures are downloaded and cached. Each test resets the static picList cache and the screen
 * size, and serves one PNG from a fresh ContentServer, so the request count shows whether a
 * picture was downloaded or taken from the cache. Picture tests wait for the image_all view to
 * become visible, which marks a picture as shown.
 */
package com.lanmero.morehumour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {
	ContentServer server;
	ListView parent;

	@Before
	public void setUp() throws Exception {
		// picList is static, so without this reset a picture cached by an earlier test would skip
		// the download and throw off the request counts.
		ListAdapter.picList = null;
		MainActivity.ScreenWidth = 320;
		MainActivity.ScreenHeight = 470;
		server = new ContentServer(0);
		try (FileInputStream in = new FileInputStream("stubs/server/pic1.png")) {
			server.files.put("/pic1.png", in.readAllBytes());
		}
		parent = new ListView(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	listItemEntity item(int id, String text, String imgurl) {
		// Every row is 120x80 with the same source, and its name and time both end in the id, so
		// rows can be told apart by their text.
		return new listItemEntity(id, "名字" + id, "2026-12-0" + id, text, imgurl, "", "笑话", 120, 80);
	}

	ListAdapter adapter(listItemEntity... items) {
		return new ListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<listItemEntity>(Arrays.asList(items)));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void eachRowKindHasItsOwnLayout() {
		ListAdapter adapter = adapter(new listItemEntity(listItemEntity.LOADING), item(1, "a", ""),
				new listItemEntity(listItemEntity.CLICKLOAD));
		// Positions 0, 1 and 2 hold the loading, normal and click-to-load rows, which map to view
		// types 0, 1 and 2.
		assertEquals(3, adapter.getViewTypeCount());
		for (int i = 0; i < 3; i++)
			assertEquals(i, adapter.getItemViewType(i));
		// Only the normal layout has the context text view.
		assertNull(adapter.getView(0, null, parent).findViewById(R.id.context));
		assertEquals("a", text(adapter.getView(1, null, parent), R.id.context));
		assertNull(adapter.getView(2, null, parent).findViewById(R.id.context));
	}

	@Test
	public void normalRowShowsTextSourceTimeAndSelection() {
		listItemEntity selected = item(2, "", "");
		selected.setSelect(true);
		ListAdapter adapter = adapter(item(1, "笑一笑", ""), selected);
		View row = adapter.getView(0, null, parent);
		assertEquals("笑一笑", text(row, R.id.context));
		assertEquals("来源：笑话", text(row, R.id.sourcet));
		assertEquals("2026-12-01", text(row, R.id.updatetime));
		// Opaque black is the colour for a row that has text.
		assertEquals(0xFF000000, ((TextView) row.findViewById(R.id.context)).getCurrentTextColor());
		// An empty imgurl hides both picture views.
		assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.image_all).getVisibility());

		// The recycled view shows the second row: its name, as its text is empty, in blue.
		assertEquals(row, adapter.getView(1, row, parent));
		assertEquals("名字2", text(row, R.id.context));
		assertEquals(0xFF419DE4, ((TextView) row.findViewById(R.id.context)).getCurrentTextColor());
	}

	@Test
	public void picturesAreDownloadedOnceAndTheLastThreeKeptInTheRing() {
		String url = server.base() + "pic1.png";
		ListAdapter adapter = adapter(item(1, "a", url), item(2, "b", url), item(3, "c", url),
				item(4, "d", url));
		View row = adapter.getView(0, null, parent);
		assertTrue(ContentServer.waitUntil(() -> row.findViewById(R.id.image_all).getVisibility() == View.VISIBLE));
		ImageView image = row.findViewById(R.id.image);
		assertEquals(View.VISIBLE, image.getVisibility());
		// At the 320x470 screen set in setUp the bitmap is 120 pixels wide; the next test's
		// smaller screen gives 60.
		assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(1, ListAdapter.picList.size());
		assertEquals(1, ListAdapter.picList.get(0).id);
		assertTrue(adapter.arrayList.get(0).big);
		assertEquals(1, server.requests);

		// Each row has its own id, so the shared URL is still fetched once per row, four requests
		// in total.
		for (int i = 1; i < 4; i++) {
			View next = adapter.getView(i, null, parent);
			assertTrue(ContentServer.waitUntil(() -> next.findViewById(R.id.image_all).getVisibility() == View.VISIBLE));
		}
		assertEquals(4, server.requests);
		int[] ring = new int[3];
		for (int i = 0; i < 3; i++)
			ring[i] = adapter.bitList[i].id;
		// Three slots: ids 1, 2 and 3 fill them in order, then id 4 overwrites slot 0, giving [4,
		// 2, 3].
		assertEquals("[4, 2, 3]", Arrays.toString(ring));

		// The first picture has left the ring: it is decoded again from picList, not downloaded.
		adapter.getView(0, row, parent);
		// Id 1 is written into the next slot, index 1, and the request count stays at four.
		assertTrue(ContentServer.waitUntil(() -> adapter.bitList[1].id == 1));
		assertEquals(4, server.requests);
	}

	@Test
	public void pictureLargerThanTheScreenIsDecodedSmallerAlsoFromTheCache() {
		// A 60x40 screen is smaller than the picture, so it is decoded at the screen's width of
		// 60.
		MainActivity.ScreenWidth = 60;
		MainActivity.ScreenHeight = 40;
		String url = server.base() + "pic1.png";
		for (int i = 0; i < 2; i++) {
			// The second adapter's ring is empty, so it decodes the picture kept in picList.
			View row = adapter(item(1, "a", url)).getView(0, null, parent);
			assertTrue(ContentServer.waitUntil(() -> row.findViewById(R.id.image_all).getVisibility() == View.VISIBLE));
			ImageView image = row.findViewById(R.id.image);
			assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		}
		// Two adapters but one download, because the second took the picture from the static
		// picList.
		assertEquals(1, server.requests);
	}
}
