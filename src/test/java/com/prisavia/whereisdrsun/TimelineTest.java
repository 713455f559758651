/*
 * Exercises the timeline screen: a gallery of years in which each selection loads a bundled HTML
 * page for the current language into a WebView, a JavaScript bridge that hands a spot to the map,
 * and a widget extra that chooses the starting year. Pages are checked by their address and by
 * reading the asset itself. The language comes from SETTING_Locale, so it is set before the screen
 * opens.
 */
package com.prisavia.whereisdrsun;

import static com.prisavia.whereisdrsun.Trail.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	/**
	 * A null intent is allowed and means no widget year; draining the looper lets the page load
	 * triggered by the selection happen.
	 */
	static GalleryActivity open(Intent intent) {
		GalleryActivity timeline = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		idle(0);
		return timeline;
	}

	static String page(GalleryActivity timeline) {
		// The address last passed to loadUrl, as the WebView shadow records it.
		return shadowOf((WebView) timeline.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	/** The asset behind a file:///android_asset/ address. */
	static String asset(String url) throws Exception {
		// Strips the asset prefix and reads the whole file: the \A delimiter matches only at the
		// start of input, so next() returns everything.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()))) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	static void choose(GalleryActivity timeline, int position) {
		((Gallery) timeline.findViewById(R.id.gallery)).setSelection(position);
		idle(0);
	}

	@Test
	public void choosingAYearLoadsItsPageInTheCurrentLanguage() throws Exception {
		GalleryActivity timeline = open(null);
		// Position 3 is 1900; under Simplified Chinese, position 13 is 1923, served from the cn
		// folder instead of en.
		choose(timeline, 3);
		assertEquals("file:///android_asset/en/1900.html", page(timeline));
		assertTrue(asset(page(timeline)).contains("China Daily"));

		prefs("SETTING_FILE").edit().putInt("SETTING_Locale", LocaleSettings.LOCALE_SIMPLIFIED_CHINESE).commit();
		timeline = open(null);
		choose(timeline, 13);
		assertEquals("file:///android_asset/cn/1923.html", page(timeline));
		assertTrue(asset(page(timeline)).contains("孙中山在香港大学演讲"));
	}

	@Test
	public void pageLinkStoresTheSpotAndOpensItOnTheMap() throws Exception {
		GalleryActivity timeline = open(null);
		// Calls clickOnAndroid on the object registered as androidAppAction, as page script would;
		// setAccessible allows the call even when the bridge class is not public.
		Object bridge = shadowOf((WebView) timeline.findViewById(R.id.webView1)).getJavascriptInterface("androidAppAction");
		Method click = bridge.getClass().getMethod("clickOnAndroid", int.class);
		click.setAccessible(true);
		click.invoke(bridge, 12);
		idle(0);
		// The bridge stores the spot in Nlocation and starts the map, which then opens that spot's
		// drawer.
		assertEquals(12, settingPref().getInt("Nlocation", 0));
		Intent intent = nextStarted();
		assertEquals(ItemizedOverlayDemo.class.getName(), intent.getComponent().getClassName());

		ItemizedOverlayDemo map = Robolectric.buildActivity(ItemizedOverlayDemo.class, intent).setup().get();
		idle(2000);
		assertTrue(((SlidingDrawer) map.findViewById(R.id.slidingdrawer)).isOpened());
		assertEquals(map.getString(R.string.map_point_name_12), ((TextView) map.findViewById(R.id.tv)).getText().toString());
	}

	@Test
	public void widgetYearSelectsThatYearAndAnUnknownYearTheFirst() {
		// Year 1911 selects position 11, and an unknown year falls back to position 0, which is
		// 1894.
		Intent intent = new Intent().putExtra(GalleryActivity.WIDGET_PARAMETER, "1911");
		GalleryActivity timeline = open(intent);
		assertEquals(11, ((Gallery) timeline.findViewById(R.id.gallery)).getSelectedItemPosition());
		assertEquals("file:///android_asset/en/1911.html", page(timeline));

		timeline = open(new Intent().putExtra(GalleryActivity.WIDGET_PARAMETER, "1999"));
		assertEquals(0, ((Gallery) timeline.findViewById(R.id.gallery)).getSelectedItemPosition());
		assertEquals("file:///android_asset/en/1894.html", page(timeline));
	}
}
