/*
 * Tests the event widget's update against controlled event lists. updateWith wraps the application
 * in a context whose Resources expose only the given events, runs the provider's onUpdate for a
 * new Robolectric widget, and returns the rendered view. Each event is five strings: year, month,
 * day, title and a date option. Which event is expected depends on today's month and day, taken
 * once when the class loads, while the click test reads the real event resources instead.
 */
package com.prisavia.whereisdrsun;

import static com.prisavia.whereisdrsun.Trail.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	static final GregorianCalendar today = new GregorianCalendar();
	/**
	 * Calendar months are 0-based, so adding 1 matches the 1-based months in the event arrays.
	 */
	static final int month = today.get(GregorianCalendar.MONTH) + 1, day = today.get(GregorianCalendar.DATE);

	static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** Updates a widget as if the app's only events were these; returns the widget's view. */
	static View updateWith(final String[]... events) {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources real = app.getResources();
		// Names event_NN with NN above the number of events given resolve to 0, so the provider
		// sees exactly those events; with two events, event_03 returns 0. getStringArray maps an
		// id back by its offset from event_01, which takes the event array ids to be consecutive.
		final Resources fake = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				boolean event = name.startsWith("event_");
				return event && Integer.parseInt(name.substring(6)) > events.length ? 0 : real.getIdentifier(name, type, pkg);
			}

			@Override
			public String[] getStringArray(int id) {
				return events[id - R.array.event_01];
			}
		};
		int id = widgets().createWidget(EventAppWidgetProvider.class, R.layout.event_app_widget);
		// onUpdate is called directly, with the wrapped context and the id of the widget just
		// created.
		new EventAppWidgetProvider().onUpdate(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return fake;
			}
		}, AppWidgetManager.getInstance(app), new int[] { id });
		return widgets().getViewFor(id);
	}

	static String[] event(int year, int month, int day, String title, String option) {
		return new String[] { "" + year, "" + month, "" + day, title, option };
	}

	@Test
	public void showsTheNextEventOnOrAfterTodayAndWrapsAfterTheLast() {
		// Every year lies in the past, so only month and day decide: day 0 of this month is behind
		// today and 'today' matches exactly. When every event is behind today, as in the second
		// list, the first one is shown.
		View widget = updateWith(event(1900, month, 0, "before", "Y"), event(1911, month, day, "today", "Y"), event(1925, 12, 32, "later", "Y"));
		assertEquals("today", text(widget, R.id.widgetTitle));
		assertEquals("1911", text(widget, R.id.widgetDate));

		widget = updateWith(event(1894, 1, 0, "first", "Y"), event(1900, month, 0, "second", "Y"));
		assertEquals("first", text(widget, R.id.widgetTitle));
	}

	@Test
	public void dateFollowsTheEventsDateOption() {
		// Option YM formats as month and year, and YMD adds the day, both in the default locale.
		GregorianCalendar date = new GregorianCalendar(1925, month - 1, day);
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(date.getTime()),
				text(updateWith(event(1925, month, day, "t", "YM")), R.id.widgetDate));
		assertEquals(new SimpleDateFormat("d MMMM yyyy").format(date.getTime()),
				text(updateWith(event(1925, month, day, "t", "YMD")), R.id.widgetDate));
	}

	@Test
	public void clickOpensTheTimelineAtTheEventsYear() {
		Context app = RuntimeEnvironment.getApplication();
		// An earlier update left a PendingIntent for another year.
		PendingIntent.getActivity(app, 0, new Intent(app, GalleryActivity.class).putExtra(GalleryActivity.WIDGET_PARAMETER, "1800"), 0);
		View widget = widgets().getViewFor(widgets().createWidget(EventAppWidgetProvider.class, R.layout.event_app_widget));
		String year = null;
		// Finds the displayed event among event_01 to event_26 in the real resources by its title
		// and takes its year from element 0.
		for (int n = 1; n <= 26; n++) {
			int id = app.getResources().getIdentifier(String.format("event_%02d", n), "array", app.getPackageName());
			if (id != 0 && app.getResources().getStringArray(id)[3].equals(text(widget, R.id.widgetTitle))) {
				year = app.getResources().getStringArray(id)[0];
			}
		}
		assertNotNull(year);
		widget.findViewById(R.id.button1).performClick();
		Intent open = nextStarted();
		assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(year, open.getStringExtra(GalleryActivity.WIDGET_PARAMETER));
	}
}
