/*
 * Drives the map screen through Robolectric as a user would: the helpers open the activity, zoom
 * and centre on a spot, send taps and drags to the MapView, simulate GPS fixes, and read back
 * views, drawables and preferences. Each helper ends by running the main looper through idle, so
 * posted work has landed before a test asserts anything. Spot numbers are 1-based while
 * activity.spotPoints is 0-based, so spot n is spotPoints[n - 1]. Preferences and the queue of
 * started screens come from Trail, so setup such as passQuizzes or allowLocation has to happen
 * before the step it is meant to affect.
 */
package com.prisavia.whereisdrsun;

import static com.prisavia.whereisdrsun.Trail.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Builds the map activity through its whole lifecycle, then drains the looper so layout and
	 * start-up work posted to it have run before a test looks at the screen.
	 */
	static ItemizedOverlayDemo openMap() {
		ItemizedOverlayDemo map = Robolectric.setupActivity(ItemizedOverlayDemo.class);
		idle(0);
		return map;
	}

	/** Zooms in on spot n, as a user would, and taps just above its point, on its marker. */
	static void tapSpot(ItemizedOverlayDemo activity, int n) {
		MapView map = (MapView) activity.findViewById(R.id.itemizedoverlayview);
		// Zoom 19 spreads the markers apart, so a tap at the centre hits only the chosen spot;
		// idle then lets the new zoom and centre settle before the tap.
		map.getController().setZoom(19);
		map.getController().setCenter(activity.spotPoints[n - 1]);
		idle(0);
		// With a map 480 px tall, for example, the tap lands at y 237, three pixels above the
		// centred point.
		tapAt(map, map.getWidth() / 2, map.getHeight() / 2 - 3);
	}

	/**
	 * Sends a down and then an up at one point with no move between them, the minimal gesture that
	 * counts as a tap; draining the looper makes the selection's view changes visible.
	 */
	static void tapAt(MapView map, int x, int y) {
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	/**
	 * Adds one move at the midpoint so the gesture passes through an intermediate position; a drag
	 * from (100, 200) to (60, 230) goes through (80, 215), and integer division rounds that
	 * midpoint toward zero.
	 */
	static void drag(MapView map, int x, int y, int toX, int toY) {
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
		idle(0);
	}

	/**
	 * The id must belong to a TextView in the activity's layout, or the cast fails.
	 */
	static String text(ItemizedOverlayDemo activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the visibility constant itself rather than a boolean, so tests compare against
	 * View.VISIBLE or View.INVISIBLE directly.
	 */
	static int quizButton(ItemizedOverlayDemo activity) {
		return activity.findViewById(R.id.btn_bolboff).getVisibility();
	}

	/**
	 * Only latitude and longitude are set; accuracy, time and altitude keep Location's defaults.
	 */
	static Location fixAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		return fix;
	}

	static void sendFix(ItemizedOverlayDemo activity, Location fix) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The shadow LocationManager hands the fix to listeners registered for the GPS provider,
		// as a real update would.
		shadowOf(lm).simulateLocation(LocationManager.GPS_PROVIDER, fix);
		idle(0);
	}

	@Test
	public void tapOnMarkerFillsDrawerAndPlacesBubble() {
		ItemizedOverlayDemo activity = openMap();
		tapSpot(activity, 14);

		assertEquals(activity.getString(R.string.map_point_name_14), text(activity, R.id.tv));
		assertEquals(R.drawable.map_point_photo_14, shadowOf(activity.imageV_DetailPhoto.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.map_point_14, shadowOf(activity.imageV_DetailText.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.flag_100_14, shadowOf(activity.imageflag.getDrawable()).getCreatedFromResId());

		MapView map = (MapView) activity.findViewById(R.id.itemizedoverlayview);
		View bubble = activity.popView;
		assertEquals(View.VISIBLE, bubble.getVisibility());
		// spotPoints[13] is spot 14; passing null to toPixels makes it return a new Point in the
		// current projection.
		Point spot = map.getProjection().toPixels(activity.spotPoints[13], null);
		assertEquals(spot.y - 70, bubble.getBottom());
		assertEquals(spot.x, (bubble.getLeft() + bubble.getRight()) / 2, 1);

		click(activity, R.id.btn_pop);
		// The drawer opens with an animation, so 2000 ms of looper time pass before checking that
		// it is open.
		idle(2000);
		assertTrue(((SlidingDrawer) activity.findViewById(R.id.slidingdrawer)).isOpened());

		// A tap off every marker hides the bubble.
		tapAt(map, 5, 5);
		assertEquals(View.INVISIBLE, bubble.getVisibility());
	}

	@Test
	public void dragPansTheMapSoEverySpotCanBeTapped() {
		ItemizedOverlayDemo activity = openMap();
		MapView map = (MapView) activity.findViewById(R.id.itemizedoverlayview);
		// spotPoints[26] is spot 27, measured at the zoom the map opens with.
		Point spot27 = map.getProjection().toPixels(activity.spotPoints[26], null);
		// A drag from spot 27's marker keeps it under the finger, and the up on it selects nothing.
		drag(map, spot27.x, spot27.y - 3, spot27.x - 40, spot27.y - 3 + 30);
		Point moved = map.getProjection().toPixels(activity.spotPoints[26], null);
		// The point moves with the finger: a drag 40 left and 30 down shifts it by (-40, +30),
		// within 1 px of rounding.
		assertEquals(spot27.x - 40, moved.x, 1);
		assertEquals(spot27.y + 30, moved.y, 1);
		assertNotEquals(View.VISIBLE, activity.popView.getVisibility());

		// The centre of the map, where each panning stroke starts and where spot 5 has to end up.
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		Point spot5 = map.getProjection().toPixels(activity.spotPoints[4], null);
		assertTrue("spot 5 starts out of view", spot5.y > map.getHeight());
		// Zoomed in, its marker is clear of its neighbours'; strokes of up to 100 px bring it to the centre.
		map.getController().setZoom(16);
		idle(0);
		spot5 = map.getProjection().toPixels(activity.spotPoints[4], null);
		// Each stroke drags from the centre by the remaining offset, clamped to ±100 px per axis,
		// until spot 5 is within 1 px of the centre or 100 strokes have been spent; a spot 250 px
		// below the centre takes upward strokes of 100, 100 and 50.
		for (int stroke = 0; stroke < 100 && (Math.abs(spot5.x - x) > 1 || Math.abs(spot5.y - y) > 1); stroke++) {
			drag(map, x, y, x + Math.max(-100, Math.min(100, x - spot5.x)), y + Math.max(-100, Math.min(100, y - spot5.y)));
			spot5 = map.getProjection().toPixels(activity.spotPoints[4], null);
		}
		// Like tapSpot, the tap goes 3 px above the point, but here at zoom 16 and wherever the
		// loop left the spot.
		tapAt(map, spot5.x, spot5.y - 3);
		assertEquals(activity.getString(R.string.map_point_name_05), text(activity, R.id.tv));
		assertEquals(R.drawable.map_point_05, shadowOf(activity.imageV_DetailText.getDrawable()).getCreatedFromResId());
		// Bubble placement follows the spot's pixel position however far the map has been panned.
		assertEquals(spot5.y - 70, activity.popView.getBottom());
	}

	@Test
	public void quizButtonShowsForSpotsWithAQuiz() {
		ItemizedOverlayDemo activity = openMap();
		// Spot 3 offers a quiz while spots 16 and 20 don't, and the button starts hidden before
		// any spot is chosen.
		assertEquals("nothing chosen yet", View.INVISIBLE, quizButton(activity));
		tapSpot(activity, 3);
		assertEquals(View.VISIBLE, quizButton(activity));
		tapSpot(activity, 16);
		assertEquals(View.INVISIBLE, quizButton(activity));
		tapSpot(activity, 20);
		assertEquals(View.INVISIBLE, quizButton(activity));
	}

	@Test
	public void finalQuizNeedsAllFifteenAndAFixNearSpot25() {
		// Location use is allowed and marked as configured before openMap, so the map starts with
		// location allowed.
		allowLocation(true);
		passQuizzes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
		ItemizedOverlayDemo activity = openMap();
		sendFix(activity, fixAt(22.2821, 114.1508));
		tapSpot(activity, 25);
		// Passes are read when a spot is tapped: writing quiz_passed_15 while the map is already
		// open changes the result of the next tap, and the first fix still counts for that tap.
		assertEquals("14 passed", View.INVISIBLE, quizButton(activity));

		passQuizzes(15);
		tapSpot(activity, 25);
		assertEquals(View.VISIBLE, quizButton(activity));

		// About 110 m away.
		sendFix(activity, fixAt(22.2831, 114.1508));
		tapSpot(activity, 25);
		assertEquals(View.INVISIBLE, quizButton(activity));
	}

	@Test
	public void quizButtonStoresTheSpotAndOpensTheQuiz() {
		ItemizedOverlayDemo activity = openMap();
		tapSpot(activity, 7);
		click(activity, R.id.btn_bolboff);
		// Nposition holds the 0-based index, so spot 7 is stored as 6; QuizTest.openQuiz writes
		// the same key to choose a quiz.
		assertEquals(6, settingPref().getInt("Nposition", -1));
		assertEquals(wendati.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void locationFixReplacesOwnPositionMarker() {
		allowLocation(true);
		ItemizedOverlayDemo activity = openMap();
		List<Overlay> overlays = ((MapView) activity.findViewById(R.id.itemizedoverlayview)).getOverlays();
		int count = overlays.size();
		sendFix(activity, fixAt(22.28, 114.15));
		// A new fix replaces the last overlay instead of adding one, so the count stays the same
		// and the own-position marker is the last overlay.
		assertEquals(count, overlays.size());
		GeoPoint own = ((ItemizedOverlayDemo.MarkMyLocation) overlays.get(count - 1)).tg;
		// GeoPoint holds microdegrees: 22.28 becomes 22280000 and 114.15 becomes 114150000.
		assertEquals(22280000, own.getLatitudeE6());
		assertEquals(114150000, own.getLongitudeE6());
	}

	@Test
	public void requestedSpotOpensItsDrawerOnce() {
		// Nlocation is a one-shot request: the map opens spot 9's drawer and removes the key, so
		// opening the map a second time leaves the drawer closed.
		settingPref().edit().putInt("Nlocation", 9).commit();
		ItemizedOverlayDemo activity = openMap();
		idle(2000);
		assertTrue(((SlidingDrawer) activity.findViewById(R.id.slidingdrawer)).isOpened());
		assertEquals(activity.getString(R.string.map_point_name_09), text(activity, R.id.tv));
		assertFalse(settingPref().contains("Nlocation"));

		ItemizedOverlayDemo again = openMap();
		idle(2000);
		assertFalse(((SlidingDrawer) again.findViewById(R.id.slidingdrawer)).isOpened());
	}

	@Test
	public void streetViewOnlyForSpotsWithAParameter() {
		ItemizedOverlayDemo activity = openMap();
		// Spot 22 has no street-view parameter, so its button stays hidden; spot 5's button starts
		// an ACTION_VIEW intent with a google.streetview URI carrying the spot's coordinates.
		tapSpot(activity, 22);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_3dstreetview).getVisibility());

		tapSpot(activity, 5);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_3dstreetview).getVisibility());
		click(activity, R.id.btn_3dstreetview);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("google.streetview:cbll=22.284376,114.15181", intent.getDataString());
	}
}
