/*
 * Tests listDataDB's caching against a ContentServer, and the persistence of SharePreferenceUtil.
 * getTypeData reads the version path and downloads the type list only when the served version is
 * newer than the stored one, then stores that version. getData caches each category's rows by type
 * id until a newer type list arrives or clear is called. Each test opens a fresh database and a
 * preferences file named "test".
 */
package com.lanmero.morehumour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class listDataDBTest {
	Context context;
	ContentServer server;
	listDataDB db;
	SharePreferenceUtil util;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = new ContentServer(0);
		db = new listDataDB(context);
		util = new SharePreferenceUtil(context, "test");
	}

	@After
	public void tearDown() {
		db.close();
		server.stop();
	}

	String typeData() {
		return db.getTypeData(util, server.base() + "ver", server.base() + "type.json");
	}

	/**
	 * Only id and url are set, with url built from the id, so type("joke") reads /joke.json.
	 */
	stypeStruct type(String id) {
		stypeStruct type = new stypeStruct();
		type.id = id;
		type.url = server.base() + id + ".json";
		return type;
	}

	@Test
	public void typeListIsDownloadedOnlyWhenTheServerVersionIsNewer() {
		// Nothing served yet: nothing cached, and the version stays unset so the next call retries.
		assertEquals("", typeData());
		// -1 is the stored version before any successful download.
		assertEquals(-1, util.getVer());

		server.put("/ver", "2");
		server.put("/type.json", "[\"笑话\"]");
		assertEquals("[\"笑话\"]", typeData());
		assertEquals(2, util.getVer());

		server.put("/type.json", "[\"趣图\"]");
		// Still version 2, so the cached list is returned even though the served body changed.
		assertEquals("[\"笑话\"]", typeData());
		server.put("/ver", "3");
		assertEquals("[\"趣图\"]", typeData());
		assertEquals(3, util.getVer());

		server.stop();
		// With the server down, the cached list is still returned.
		assertEquals("[\"趣图\"]", typeData());
	}

	@Test
	public void dataIsCachedPerCategoryUntilTheTypeListChangesOrIsCleared() {
		server.put("/ver", "1");
		server.put("/type.json", "[]");
		typeData();
		server.put("/joke.json", "[1]");
		server.put("/pic.json", "[2]");
		assertEquals("[1]", db.getData(type("joke")));
		server.put("/joke.json", "[3]");
		assertEquals("[1]", db.getData(type("joke")));
		assertEquals("[2]", db.getData(type("pic")));

		server.put("/ver", "2");
		typeData();
		// The newer type list dropped the cached rows, so the changed joke body is fetched.
		assertEquals("[3]", db.getData(type("joke")));

		// After clear the version is unchanged, yet the type list is downloaded again.
		db.clear();
		server.put("/type.json", "[\"趣图\"]");
		assertEquals("[\"趣图\"]", typeData());
		server.put("/pic.json", "[4]");
		assertEquals("[4]", db.getData(type("pic")));
		// A category the server does not serve gives an empty string.
		assertEquals("", db.getData(type("none")));
	}

	@Test
	public void preferencesKeepTypeAndVersion() {
		// getType is false on a preferences file that was never written.
		assertFalse(util.getType());
		util.setType(true);
		util.setVer(5);
		// A second instance over the same name reads the values the first one wrote.
		SharePreferenceUtil again = new SharePreferenceUtil(context, "test");
		assertTrue(again.getType());
		assertEquals(5, again.getVer());
	}
}
