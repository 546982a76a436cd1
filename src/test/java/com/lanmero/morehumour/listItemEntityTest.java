/*
 * Plain JUnit tests of listItemEntity: its constructor turns &ldquo; and &rdquo; entities in the
 * name and text into straight double quotes, and equals compares rows by id alone.
 */
package com.lanmero.morehumour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class listItemEntityTest {
	static listItemEntity item(int id, String name, String text) {
		return new listItemEntity(id, name, "2026-12-01", text, "", "", "src", 0, 0);
	}

	@Test
	public void curlyQuoteEntitiesBecomeStraightQuotes() {
		listItemEntity item = item(1, "&ldquo;a&rdquo; &ldquo;b&rdquo;", "他说&ldquo;好&rdquo;");
		assertEquals("\"a\" \"b\"", item.getName());
		assertEquals("他说\"好\"", item.getText());
	}

	@Test
	public void rowsAreEqualWhenTheirAppIdsAre() {
		assertEquals(item(7, "a", "x"), item(7, "b", "y"));
		assertNotEquals(item(7, "a", "x"), item(8, "a", "x"));
		assertFalse(item(0, "a", "x").equals("a"));
		// A placeholder row keeps app id 0.
		assertEquals(new listItemEntity(listItemEntity.LOADING), item(0, "a", "x"));
	}
}
