package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * AR view: the camera preview with the virtual objects of the spots drawn over it where they lie,
 * a radar of the objects around, a slider for the distance limit and a photo button.
 */
public class ARView extends Activity implements SensorEventListener, LocationListener, SurfaceHolder.Callback {
	/** Metres per step of the distance slider; step 0 is one step, so the limit is never 0. */
	static final int DISTANCE_STEP = 100;
	/** The horizontal angle that the preview covers, in radians. */
	static final double VIEW_ANGLE = Math.toRadians(60);

	FrameLayout baseLayout;
	RadarView radarView;
	TextView distanceBar;
	SurfaceHolder holder;
	boolean surfaceReady = false;
	Camera camera;
	LocationManager locMan;
	SensorManager sensorManager;
	float[] gravity, geomagnetic;
	/** The last fix; nothing is placed before the first. */
	Location fix;
	/** Device heading (0 is north, clockwise) and pitch (above the horizon is positive), in radians. */
	double heading = 0, pitch = 0;
	float distanceLimit;
	/**
	 * Kept parallel with images: the image at index i belongs to the object at index i, so both
	 * lists are added to together and never apart.
	 */
	ArrayList<ARLocation> objects = new ArrayList<ARLocation>();
	ArrayList<ImageView> images = new ArrayList<ImageView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LocaleSettings(this);
		setContentView(R.layout.arview);

		baseLayout = (FrameLayout) findViewById(R.id.baseLayout);
		radarView = (RadarView) findViewById(R.id.radarView);
		distanceBar = (TextView) findViewById(R.id.distanceBar);

		holder = ((SurfaceView) findViewById(R.id.surface_camera)).getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Objects are named virtualObj_01 to virtualObj_30 after their spot; missing ones are skipped.
		for (int n = 1; n <= 30; n++) {
			int arrayId = getResources().getIdentifier(String.format("virtualObj_%02d", n), "array", getPackageName());
			if (arrayId != 0) {
				// Each array holds latitude, longitude and altitude in that order, as decimal
				// strings; a value that does not parse throws and ends onCreate.
				String[] values = getResources().getStringArray(arrayId);
				ARLocation object = new ARLocation("virtualObj");
				object.setLatitude(Double.parseDouble(values[0]));
				object.setLongitude(Double.parseDouble(values[1]));
				object.setAltitude(Double.parseDouble(values[2]));
				objects.add(object);

				ImageView image = new ImageView(this);
				image.setImageResource(getResources().getIdentifier(String.format("virtual_%02d", n), "drawable", getPackageName()));
				image.setVisibility(View.INVISIBLE);
				// Top-left gravity makes the margins set in updateView count from the layout's
				// top-left corner.
				baseLayout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
				images.add(image);
			}
		}

		SeekBar distanceSlider = (SeekBar) findViewById(R.id.distanceSlider);
		distanceSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setDistanceLimit(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Sets the starting limit and its label from the slider; updateView returns at once here
		// because there is no fix yet.
		setDistanceLimit(distanceSlider.getProgress());

		ImageButton btn_takephoto = (ImageButton) findViewById(R.id.btn_takephoto);
		btn_takephoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (camera != null) {
					camera.takePicture(null, null, new Camera.PictureCallback() {
						public void onPictureTaken(byte[] data, Camera c) {
							savePhoto(data);
							// Taking a picture stops the preview.
							c.startPreview();
						}
					});
				}
			}
		});

		locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Whichever comes second of this and surfaceCreated starts the preview, as both need the
		// camera and the surface.
		if (surfaceReady) {
			startPreview();
		}
		// Only reached while location is allowed, so both providers are asked as the map asks.
		if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// A minimum time and distance of 0 deliver every update the provider makes.
			locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		locMan.removeUpdates(this);
		sensorManager.unregisterListener(this);
		if (camera != null) {
			// The preview is stopped before release, and camera is then nulled so the photo button
			// does nothing while paused.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	/** Camera.open gives null on a device without a back camera. */
	void startPreview() {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
			}
		}
	}

	public void surfaceCreated(SurfaceHolder h) {
		surfaceReady = true;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder h) {
		surfaceReady = false;
	}

	void savePhoto(byte[] jpeg) {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		try {
			// Named by the current time in milliseconds, so each photo gets its own file unless
			// two are saved in the same millisecond.
			FileOutputStream out = new FileOutputStream(new File(dir, "AR_" + System.currentTimeMillis() + ".jpg"));
			out.write(jpeg);
			out.close();
			Toast.makeText(this, R.string.system_ar_photo_saved, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
		}
	}

	void setDistanceLimit(int progress) {
		// Step 0 gives 100 m and step 24 gives 2500 m.
		distanceLimit = (progress + 1) * DISTANCE_STEP;
		distanceBar.setText(String.format("%d m", (int) distanceLimit));
		updateView();
	}

	public void onLocationChanged(Location location) {
		fix = location;
		// The angles depend only on the fix, so they are worked out here and not on every sensor
		// event.
		for (ARLocation object : objects) {
			object.updateAngles(fix);
		}
		updateView();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Copied because the framework may reuse the event's values array for later events.
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		float[] r = new float[9];
		// getRotationMatrix gives false when the two readings cannot fix an orientation, as in
		// free fall; the last heading and pitch then stay.
		if (gravity != null && geomagnetic != null && SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
			// The camera looks out of the back of the upright device.
			float[] cameraR = new float[9];
			SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, cameraR);
			float[] orientation = SensorManager.getOrientation(cameraR, new float[3]);
			heading = orientation[0];
			// Sign flipped so that aiming the camera above the horizon gives a positive pitch.
			pitch = -orientation[1];
			updateView();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Puts each object within the limit on the radar and, when it lies in the camera's view, its
	 * image over the preview: across by its azimuth less the heading, up by its inclination less
	 * the pitch.
	 */
	void updateView() {
		if (fix == null) {
			return;
		}
		radarView.setOriginBearing(heading);
		radarView.ClearSpot();
		int w = baseLayout.getWidth();
		int h = baseLayout.getHeight();
		// Scales the field of view by the layout's shape: 480 wide and 800 high gives 100 degrees.
		// Before the first layout both are 0, this is NaN and no image is shown.
		double verticalAngle = VIEW_ANGLE * h / w;
		for (int i = 0; i < objects.size(); i++) {
			ARLocation object = objects.get(i);
			ImageView image = images.get(i);
			boolean within = object.getRadialDistance() <= distanceLimit;
			if (within) {
				radarView.addSpot(object.getAzimuth(), (float) object.getRadialDistance(), distanceLimit);
			}
			// Turned into -pi to pi, so an object just west of north lies left of one just east.
			double across = Math.IEEEremainder(object.getAzimuth() - heading, 2 * Math.PI);
			double up = object.getInclination() - pitch;
			if (within && Math.abs(across) < VIEW_ANGLE / 2 && Math.abs(up) < verticalAngle / 2) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
				// Screen x grows rightward and y downward, so up is subtracted. With w 480 and
				// across 15 degrees the centre lands at 240 + 0.25 * 480 = 360, less half the
				// image.
				lp.leftMargin = (int) (w / 2 + across / VIEW_ANGLE * w) - image.getDrawable().getIntrinsicWidth() / 2;
				lp.topMargin = (int) (h / 2 - up / verticalAngle * h) - image.getDrawable().getIntrinsicHeight() / 2;
				image.setLayoutParams(lp);
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.INVISIBLE);
			}
		}
		radarView.invalidate();
	}
}
