/*
 * Prints a text picture of the app's first screen once the rows have loaded. It also waits until
 * each laid-out row that has a picture URL shows its picture. It then prints the title with the
 * screen size, each row's text, source, time and picture state, and finally the menu titles. Rows
 * are read from the ListView's children, so only rows the list laid out appear. Child i matches
 * arrayList entry i because the list has not been scrolled.
 */
package com.lanmero.morehumour;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The app's start under Robolectric, its host here: opens MainActivity against the content server
 * at MainActivity.ServerUrl (stubs/server, started as the README says; -DserverUrl=... points it
 * elsewhere), waits for the rows and their pictures and prints the screen.
 * Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void start() {
		// The serverUrl property overrides the static default before the activity's task reads it.
		MainActivity.ServerUrl = System.getProperty("serverUrl", MainActivity.ServerUrl);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView listView = activity.findViewById(R.id.tab1_listView);
		// The result of waitUntil is ignored, so after ten seconds the screen is printed as it
		// stands.
		ContentServer.waitUntil(() -> activity.arrayList.get(0).getType() != listItemEntity.LOADING);
		// The rows as the list itself laid them out.
		ArrayList<View> rows = new ArrayList<View>();
		// Collected once after loading; the following wait and the printing use these same views.
		for (int i = 0; i < listView.getChildCount(); i++)
			rows.add(listView.getChildAt(i));
		// Waits until every normal row with a non-empty picture URL has its image_all view
		// visible, or ten seconds pass.
		ContentServer.waitUntil(() -> {
			for (int i = 0; i < rows.size(); i++)
				if (activity.arrayList.get(i).getType() == listItemEntity.NORMAL
						&& activity.arrayList.get(i).getImgUrl().length() > 0
						&& rows.get(i).findViewById(R.id.image_all).getVisibility() != View.VISIBLE)
					return false;
			return true;
		});
		System.out.println("== " + activity.getString(R.string.app_name) + " (" + MainActivity.ScreenWidth
				+ "x" + MainActivity.ScreenHeight + ") ==");
		for (int i = 0; i < rows.size(); i++) {
			int type = activity.arrayList.get(i).getType();
			if (type != listItemEntity.NORMAL) {
				System.out.println(type == listItemEntity.LOADING ? "[loading]" : "[click to load]");
				continue;
			}
			View row = rows.get(i);
			ImageView image = row.findViewById(R.id.image);
			String picture = "none";
			// A visible image whose image_all view is still hidden prints as loading; otherwise it
			// prints the drawable's intrinsic size.
			if (image.getVisibility() == View.VISIBLE)
				picture = row.findViewById(R.id.image_all).getVisibility() == View.VISIBLE
						? "shown " + image.getDrawable().getIntrinsicWidth() + "x"
								+ image.getDrawable().getIntrinsicHeight()
						: "loading";
			System.out.println("- " + ((TextView) row.findViewById(R.id.context)).getText());
			System.out.println("  " + ((TextView) row.findViewById(R.id.sourcet)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.updatetime)).getText() + " | picture: " + picture);
		}
		// Called directly so the menu titles come from the typeList the task filled.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		StringBuilder names = new StringBuilder("menu:");
		for (int i = 0; i < menu.size(); i++)
			names.append(" ").append(menu.getItem(i).getTitle());
		System.out.println(names);
	}
}
