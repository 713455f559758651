/*
 * Drives ARView through a slider progress, a simulated GPS fix and raw sensor readings, and checks
 * the radar spots and visible images that updateView makes of them. updateView returns early while
 * there is no fix, so each placement test delivers the fix before any reading.
 */
package com.prisavia.whereisdrsun;

import static com.prisavia.whereisdrsun.Trail.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ARViewTest {
	static final int ACCELEROMETER = Sensor.TYPE_ACCELEROMETER, MAGNETIC = Sensor.TYPE_MAGNETIC_FIELD;
	ARView ar;

	@Before
	public void open() {
		// Added before setup so that onResume's getDefaultSensor calls find both sensors and
		// sense() has a sensor to send from.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(MAGNETIC));
		ar = Robolectric.setupActivity(ARView.class);
		idle(0);
	}

	void sense(int type, float... values) {
		SensorManager sensors = (SensorManager) ar.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build());
	}

	/** The device upright, its camera facing north or east; the field points north and down. */
	void faceNorth() {
		// Gravity on +y stands the device upright; the field points down along -y and north along
		// -z, where the back camera looks, so the heading comes out as 0.
		sense(ACCELEROMETER, 0, 9.81f, 0);
		sense(MAGNETIC, 0, -40, -20);
	}

	void faceEast() {
		sense(ACCELEROMETER, 0, 9.81f, 0);
		// North along -x puts the camera's -z to the east, giving a heading of pi/2.
		sense(MAGNETIC, -20, -40, 0);
	}

	/**
	 * Matched by drawable resource, since the images list skips spots without an array and its
	 * index need not equal the spot number.
	 */
	ImageView object(int spot) {
		for (ImageView image : ar.images) {
			if (shadowOf(image.getDrawable()).getCreatedFromResId() == ar.getResources().getIdentifier(String.format("virtual_%02d", spot), "drawable", ar.getPackageName())) {
				return image;
			}
		}
		throw new AssertionError("no object for spot " + spot);
	}

	@Test
	public void objectWithinTheLimitIsOnTheRadarAndInView() {
		((SeekBar) ar.findViewById(R.id.distanceSlider)).setProgress(1);
		// About 104 m south of spot 15, at its height; every other object is beyond 200 m.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.2802);
		fix.setLongitude(114.15594);
		fix.setAltitude(40);
		shadowOf((LocationManager) ar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(LocationManager.GPS_PROVIDER, fix);
		idle(0);

		// Facing north, spot 15 lies dead ahead, so across is 0 and its image shows; on the radar
		// it sits on the centre column, above the centre.
		faceNorth();
		int r = ar.radarView.getRadarRadius();
		List<Rect> spots = ar.radarView.getSpots();
		// Progress 1 gives a limit of (1 + 1) * 100 = 200 m, which leaves one spot.
		assertEquals(1, spots.size());
		assertEquals(r, spots.get(0).centerX(), 1);
		assertTrue(spots.get(0).centerY() < r);
		assertEquals(View.VISIBLE, object(15).getVisibility());
		assertEquals(View.INVISIBLE, object(13).getVisibility());

		// Facing east, spot 15 lies to the left and out of the camera's view.
		faceEast();
		assertEquals(1, spots.size());
		assertTrue(spots.get(0).centerX() < r);
		assertEquals(r, spots.get(0).centerY(), 1);
		// Across is now 0 - pi/2, past the half view angle of pi/6, so the spot stays on the radar
		// but its image is hidden.
		assertEquals(View.INVISIBLE, object(15).getVisibility());
	}

	@Test
	public void sliderSetsTheDistanceLimit() {
		SeekBar slider = (SeekBar) ar.findViewById(R.id.distanceSlider);
		// Progress p maps to (p + 1) * DISTANCE_STEP: 0 gives 100 m and 24 gives 2500 m, shown in
		// whole metres.
		slider.setProgress(0);
		assertEquals(ARView.DISTANCE_STEP, ar.distanceLimit, 0);
		slider.setProgress(24);
		assertEquals(25 * ARView.DISTANCE_STEP, ar.distanceLimit, 0);
		assertEquals("2500 m", ((TextView) ar.findViewById(R.id.distanceBar)).getText().toString());
	}

	@Test
	public void photoButtonSavesAPicture() {
		File pictures = ar.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
		click(ar, R.id.btn_takephoto);
		File[] saved = pictures.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
	}
}
