/*
 * Shows a map with 30 numbered spot flags, a marker for the device position and a sliding drawer
 * with the chosen spot's name, photo, text image and flag. Tapping a flag sets nposition, moves a
 * pop-up bubble to it and fills the drawer from resources whose names are built from nposition+1,
 * while a tap elsewhere on the map hides the bubble. GPS and network listeners, registered in
 * onResume and removed in onPause, replace the last overlay with a fresh position marker and set
 * bool_final_question_enable when the device is within 60 metres of spot 25. That flag and 15
 * passed quizzes stored in preferences decide whether the quiz button shows for that spot. Shared
 * preferences also carry the spot index to the quiz screen, the share text to the Twitter screen
 * and the Facebook token between launches.
 */
package com.prisavia.whereisdrsun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemizedOverlayDemo extends MapActivity {
	MapView mMapView;
	/**
	 * Filled in onCreate from latLng, one point per coordinate pair; index i is spot i+1 in every
	 * resource name.
	 */
	GeoPoint[] spotPoints = new GeoPoint[30];
	GeoPoint geopoint;
	/**
	 * Count of flag overlays built and of coordinate pairs scanned on a tap; it must not exceed
	 * the 30 pairs in latLng or the length of spotPoints.
	 */
	int markernum = 30;
	View popView;
	ImageView imageV_DetailText, imageV_DetailPhoto, imageflag;
	MapController controller;
	/**
	 * Zero-based index of the selected spot; resource names use nposition+1 as two digits, so
	 * index 4 looks up names ending in "_05".
	 */
	int nposition = 0;
	ImageButton btn_bolboff;
	Button btn_detail_dismiss;
	private ImageButton choutibutton;
	private SlidingDrawer mdrawer;
	private final static int MSG_TYPE_SPOT = 1;
	private final static int MSG_TYPE_STAR = 2;
	private final static int MSG_TYPE_FINAL = 3;
	/**
	 * Only MSG_TYPE_SPOT makes the share methods build content, and this field is set nowhere
	 * else.
	 */
	private int int_msg_type = MSG_TYPE_SPOT;
	/**
	 * Preference file holding the Facebook access token and its expiry between launches.
	 */
	String FILENAME = "AndroidSSO_data";
	/**
	 * Written by the location listeners; true only while the last accepted fix was within 60
	 * metres of spot 25.
	 */
	boolean bool_final_question_enable = false;
	ProgressBar progress_loading;
	
	public static final String SETTING_FILE = "SETTING_FILE";
	/**
	 * Key under which the quiz button stores the zero-based spot index for the quiz screen.
	 */
	public static final String Nposition = "Nposition";
	public static final String SETTING_PREF = "SETTING_Pref";
	/**
	 * Key read in onCreate as a one-based spot index, where 0 means no spot is preselected.
	 */
	public static final String Nlocation = "Nlocation";
	
	GoogleAnalyticsTracker tracker;
	
	// Your Facebook Application ID must be set before running this example
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Spot number of the final quiz; its question key uses 16 in place of its own number.
	 */
	private static final int final_quiz_num = 25;
	Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private SharedPreferences mPrefs;
	
	//Google Analytics IDs
	private static final String kAnalyticsIDXO = "UA-00000000-1";
	private static final String kAnalyticsIDEUProduction = "UA-00000000-2";
	private static final String kAnalyticsIDEUUAT = "UA-00000000-3";


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LocaleSettings(this);
		setContentView(R.layout.itemizedoverlay);
		lsSetting = new LocationServiceSettings(this);
		
		// ## Start tracking activity ##
		tracker = GoogleAnalyticsTracker.getInstance(); 
		// The session must start before page views are tracked; onPause dispatches the queued hits
		// and onDestroy stops the session.
		tracker.startNewSession(kAnalyticsIDEUProduction, this);
		tracker.trackPageView("/Android_2d_map");
		
		progress_loading = (ProgressBar)findViewById(R.id.progress_loading);
		
		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		mPrefs = getSharedPreferences(FILENAME, MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		// Expiry defaults to 0 and is applied even when no token was stored.
		long expires = mPrefs.getLong("access_expires", 0);
		if (access_token != null) {
			mFacebook.setAccessToken(access_token);
		}
		mFacebook.setAccessExpires(expires);
		
		ImageButton btn_face = (ImageButton) findViewById(R.id.btn_face);
		btn_face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWithFacebook();
			}
		});
		
		ImageButton btn_twitter = (ImageButton)findViewById(R.id.btn_twitter);
		btn_twitter.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				shareWithTwitter();
				
			}
		});
		
		mMapView = (MapView) findViewById(R.id.itemizedoverlayview);
		mMapView.setTraffic(false);
		mMapView.setSatellite(false);
		mMapView.setEnabled(true);
		mMapView.setClickable(true);
		mMapView.setBuiltInZoomControls(true);

		
		// Overlay order matters: the dismiss overlay goes first, then the 30 flags, and the
		// position marker last, because the listeners replace whatever overlay is last.
		List<Overlay> list = mMapView.getOverlays();

		int i;
		// The array holds 30 latitude/longitude pairs, so stepping by two fills spotPoints[0..29];
		// example: latLng[2]=22.284433, latLng[3]=114.14365 become spotPoints[1] at
		// (22284433, 114143650) in microdegrees.
		for (i = 0; i < latLng.length; i = i + 2) {
			spotPoints[i / 2] = new GeoPoint((int) (latLng[i] * 1E6F),
					(int) (latLng[i + 1] * 1E6F));
		}
		
		// Added before the flags so it is drawn underneath all of them.
		Overlay overlayForDismiss = new MapOverlayForDismissBubble();
		list.add(overlayForDismiss);

		for (i = 0; i < markernum; i++) {
			// Spot i+1 uses drawable "flag_60_NN", so i=0 gives "flag_60_01"; a missing name makes
			// getIdentifier return 0 and getDrawable then throws.
			String filename = "flag_60_".concat(String.format("%02d", i + 1));
			int flag_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
			// Each spot gets its own overlay holding a single item, so every flag can have its own
			// drawable.
			MarkMyMap map = new MarkMyMap(getResources().getDrawable(flag_resID), this);
			OverlayItem item = new OverlayItem(spotPoints[i], "0", "");
			map.addOverlay(item);
			list.add(map);
		}
		
		// Placeholder at (0,0) so the list ends with a location marker that the first fix can
		// remove and replace.
		GeoPoint gpMyLocation = new GeoPoint(0, 0);
		MarkMyLocation myLocationOverlay = new MarkMyLocation(getResources().getDrawable(R.drawable.map_local_spot), this);
		OverlayItem item_myLocation = new OverlayItem(gpMyLocation, "0", "");
		myLocationOverlay.addOverlay(item_myLocation);
		list.add(myLocationOverlay);

		GeoPoint gp_center = new GeoPoint(22303345, 114156038);
		
		
		controller = mMapView.getController();
		controller.setZoom(14);
		controller.setCenter(gp_center);
		controller.animateTo(gp_center);
				
		ImageButton btn_ar = (ImageButton) findViewById(R.id.btn_ar);		
		btn_ar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The AR view opens only when lsSetting allows location use; otherwise a
				// non-cancelable dialog is shown whose only button dismisses it.
				if (lsSetting.isLocationServiceAllowed() == false)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ItemizedOverlayDemo.this);
					builder.setMessage(getResources().getString(R.string.system_ar_not_available_location_service_not_allow_msg))
					       .setTitle(getResources().getString(R.string.system_ar_not_available_location_service_not_allow_title))
					       .setCancelable(false)
					       .setNegativeButton(getResources().getString(R.string.system_ar_not_available_location_service_not_allow_dismiss), new DialogInterface.OnClickListener() {
					           public void onClick(final DialogInterface dialog, final int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
				else{
					// The spinner stays up until onResume hides it when this screen comes back.
					progress_loading.setVisibility(View.VISIBLE);
					final Intent intent = new Intent(ItemizedOverlayDemo.this,
							ARView.class);
					startActivity(intent);				
				}
				
			}
		});

		
		// findview must run before drawerlistener and before the restore below, since both use the
		// drawer, the quiz button and the image views it looks up.
		findview();
		
		drawerlistener();
		

		// Inflated once and attached to the map with no point; it stays hidden until a flag tap
		// gives it a position.
		popView = super.getLayoutInflater().inflate(R.layout.popview, null);

		mMapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);

		
	    // locMan must be set here, because onResume and onPause use it without a null check.
	    locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    
	    SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
	        nposition = settings.getInt(Nlocation, 0);
	    	
	    
	    if(nposition!=0)
		{
	    	// Converts the one-based stored value to an index; a stored 5 gives nposition 4 and
	    	// resource names ending in "_05".
	    	nposition--;
	    	TextView tv = (TextView)findViewById(R.id.tv);
			String stringName = "map_point_name_".concat(String.format("%02d", nposition+1));
			int string_resID = getResources().getIdentifier(stringName, "string", getPackageName());
			tv.setText(string_resID);
	    	
			String filename = "map_point_photo_".concat(String.format("%02d", nposition+1));
			int photo_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
			filename = "map_point_".concat(String.format("%02d", nposition+1));
			int text_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
			
			imageV_DetailPhoto.setImageResource(photo_resID);
			imageV_DetailText.setImageResource(text_resID);
			
			filename = "flag_100_".concat(String.format("%02d", nposition+1));
			int flag_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
			imageflag.setImageResource(flag_resID);
			
			// For spot 25 the key is "quiz_question_16_01"; for spot 3 it is
			// "quiz_question_03_01". The button shows only if that string resource exists.
			String stringQuestionGuid = String.format("quiz_question_%02d_01", nposition+1 == final_quiz_num ? 16 : (nposition+1));
			
			if (getResources().getIdentifier(stringQuestionGuid, "string", getPackageName()) != 0)
		    {
		    	btn_bolboff.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	btn_bolboff.setVisibility(View.INVISIBLE);
		    }
			
			// Listeners are registered only in onResume, so bool_final_question_enable is still
			// false here and this branch hides the button for the final spot; a later tap on its
			// flag checks again.
			if (nposition+1 == final_quiz_num)
			{	
				int int_pass_count = 0;
				for(i = 1; i <= 15; i++)
				{
					if (checkQuizStatusFromPreference(i))
					{
						int_pass_count++;
					}
				}
				
				if (int_pass_count >= 15 && bool_final_question_enable)
				{
					btn_bolboff.setVisibility(View.VISIBLE);
				}
				else
				{
					btn_bolboff.setVisibility(View.INVISIBLE);
				}				
			}
			
			// Opens the drawer so the restored spot's details are shown at once.
			mdrawer.animateOpen();
		}
	    
		ImageButton shishinianbiao = (ImageButton) findViewById(R.id.shishinianbiao); 
		
		// With no preselected spot this button opens GalleryActivity before closing; with one it
		// only closes this screen.
		if(nposition == 0){
			shishinianbiao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					progress_loading.setVisibility(View.VISIBLE);
					final Intent intent = new Intent(
							ItemizedOverlayDemo.this,
							GalleryActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}else{
			shishinianbiao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					progress_loading.setVisibility(View.VISIBLE);
					finish();
				}
			});
		}
		
		// Removing the key after reading it means the next launch starts with no spot preselected
		// unless the key is written again.
		settings.edit().remove(Nlocation).commit();
		
		ImageButton btn_collectionPage = (ImageButton)findViewById(R.id.zhencangji);
		btn_collectionPage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				final Intent intent = new Intent(
						ItemizedOverlayDemo.this,
						badge.class);
				startActivity(intent);
				finish();
			}
			
		});
		
		ImageButton btn_back_to_frontpage = (ImageButton)findViewById(R.id.btn_back_to_frontpage);
		btn_back_to_frontpage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				final Intent intent = new Intent(ItemizedOverlayDemo.this, SearchszsActivity.class);
				// With CLEAR_TOP, activities above an existing SearchszsActivity in the task are
				// closed rather than a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		

	     LinearLayout zoomLayout = (LinearLayout)findViewById(R.id.zoomview); 

	     View zoomView = mMapView.getZoomControls(); 


	     // Places the map's zoom control view inside the zoomview layout.
	     zoomLayout.addView(zoomView, 

	          new LinearLayout.LayoutParams( 

	               LinearLayout.LayoutParams.WRAP_CONTENT, 

	               LinearLayout.LayoutParams.WRAP_CONTENT)); 

	     mMapView.displayZoomControls(true); 

	     // Built-in zoom controls, enabled earlier, are switched off after their view has been
	     // moved into the layout.
	     mMapView.setBuiltInZoomControls(false); 
	     
	     ImageButton btn_legend = (ImageButton) findViewById(R.id.btn_legend);
	     btn_legend.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ImageView img_legend = (ImageView) findViewById(R.id.img_legend);
				
				// Only INVISIBLE flips to VISIBLE; any other state, including GONE, becomes
				// INVISIBLE.
				if (img_legend.getVisibility() == View.INVISIBLE)
				{
					img_legend.setVisibility(View.VISIBLE);
				}
				else
				{
					img_legend.setVisibility(View.INVISIBLE);
				}
				
			}	     	
	     });
	}
	
	
	@Override
	protected void onPause() {
		// Removes the location listener, but still keeps the last location of the device
	    locMan.removeUpdates(gpsLocListener);
	    locMan.removeUpdates(networkLocListener);
	    // Sends the analytics hits queued while this screen was active.
	    tracker.dispatch();
	    // The spinner is shown while leaving; onResume hides it again.
	    progress_loading.setVisibility(View.VISIBLE);
	    super.onPause();
	}


	@Override
	protected void onDestroy() {
		// Ends the analytics session begun in onCreate.
		tracker.stopSession();
		super.onDestroy();
	}

	/**
	 * Location listeners that update the device location
	 */
	LocationListener gpsLocListener = new GPSLocationListener();
	LocationListener networkLocListener = new NetworkLocationListener();
	/**
	 * Set in onCreate; onResume relies on it being non-null.
	 */
	LocationManager locMan = null;
	/**
	 * True while GPS is delivering fixes or reports itself available; the network listener ignores
	 * fixes while it is true.
	 */
	boolean isGpsEnabled = false;
	LocationServiceSettings lsSetting;
	
	@Override
	protected void onResume() {
		// Location
	    boolean isLocationSensorEnabled = false;
	    
	    // GPS is used only when the provider is on and lsSetting allows it; a minimum time and
	    // distance of 0 ask for every update the provider produces.
	    if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)
	    		&& lsSetting.isLocationServiceAllowed())
	    {
	    	locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocListener);
	    	isLocationSensorEnabled = true;
	    }
	    else
	    {
	    	// Clearing the flag lets network fixes through when GPS is not registered.
	    	isGpsEnabled = false;
	    }
	    
	    // Network updates are requested alongside GPS; the network listener filters them using
	    // isGpsEnabled.
	    if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
	    		&& lsSetting.isLocationServiceAllowed())
	    {
			 locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocListener);
			 isLocationSensorEnabled = true;
	    }
	    
	    if (isLocationSensorEnabled == false)
	    {
	    	isGpsEnabled = false;
	    }

	    // Hides the spinner shown by onPause or by the navigation buttons.
	    progress_loading.setVisibility(View.INVISIBLE);
	    
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void findview() {
		mdrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		choutibutton = (ImageButton) findViewById(R.id.handle);
		imageflag = (ImageView)findViewById(R.id.choutitupian);
		imageV_DetailPhoto = (ImageView) findViewById(R.id.imageV_detail_photo);
		imageV_DetailText = (ImageView) findViewById(R.id.imageV_detail_text);
		btn_bolboff = (ImageButton)findViewById(R.id.btn_bolboff);
		// Stores the zero-based index under Nposition before the quiz screen starts, then closes
		// the drawer.
		btn_bolboff.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
									        
				        progress_loading.setVisibility(View.VISIBLE);
				        
				        final Intent intent = new Intent(ItemizedOverlayDemo.this, wendati.class);
						
						settings.edit().putInt(Nposition, nposition).commit();
						
						mdrawer.animateClose();
						ItemizedOverlayDemo.this.startActivity(intent);

					}
				});
		
		Button btn_detail_dismiss = (Button) findViewById(R.id.button1);
		btn_detail_dismiss.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mdrawer.animateClose();
			}});
	}

	private void drawerlistener() {
		mdrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			public void onDrawerOpened() {
				// Passing 0 clears the handle image, so it shows no icon whether the drawer is
				// open or closed.
				choutibutton.setImageResource(0);
			}
		});
		mdrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			public void onDrawerClosed() {
				choutibutton.setImageResource(0);
			}
		});
		mdrawer.setOnDrawerScrollListener(new OnDrawerScrollListener() {

			@Override
			public void onScrollEnded() {
			}

			@Override
			public void onScrollStarted() {
			}
		});

	}
	
	 /**
	  * A map-wide overlay that draws nothing visible and hides the bubble on any tap that reaches
	  * it.
	  */
	 class MapOverlayForDismissBubble extends Overlay
	    {
	        @Override
	        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	        {
	            super.draw(canvas, mapView, shadow);
	            
	            // Set up Rectangle
	            // Paint is the Paint object used by rect to set the color, width, etc
	            Paint rectanglePaint = new Paint();
	            // Alpha 0 makes the fill fully transparent, so the rectangle hides nothing on the
	            // map.
	            rectanglePaint.setARGB(0,255,255,255);
	            rectanglePaint.setStrokeWidth(0);
	            rectanglePaint.setStyle(Paint.Style.FILL);   
	            	            
	            // Draw Rectangle
	            // Rect is a rectangle with certain left, right, top, bottom
	            Rect rt = new Rect(0,0,mMapView.getWidth(),mMapView.getHeight());
	            canvas.drawRect(rt, rectanglePaint);
	            	            
	            // Returning true from this form of draw asks the map to draw again right away.
	            return true;
	        }
	        
	        @Override
	        public boolean onTap(GeoPoint p, MapView mapView)
	        {
	        	
	        	MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
	        	geoLP.point = p;
	        	// The bubble sits 70 pixels above the point, matching the offset used by flag
	        	// taps.
	        	geoLP.y = -70;
	        	mMapView.updateViewLayout(popView, geoLP);
	        	popView.setVisibility(View.INVISIBLE);

	        	// The parent result is returned so the tap is not marked as consumed here.
	        	return super.onTap(p, mapView);
	        }

	    }


	/**
	 * Thirty latitude/longitude pairs in degrees; pair k is spot k+1, and this order must match
	 * the numbered flag, name, photo, quiz and street-view resources.
	 */
	float[] latLng = { 
			22.284098f,114.13856f,
			22.284433f,114.14365f,
			22.283932f,114.148315f,
			22.283438f,114.150925f,
			22.284376f,114.15181f,
			22.284138f,114.15259f,
			22.283875f,114.15291f,
			22.283543f,114.15313f,
			22.283504f,114.152405f,
			22.28345f,114.15251f,
			 22.283209f, 114.15267f,
			 22.28196f, 114.15289f,
			 22.282425f, 114.15491f,
			 22.282286f, 114.15562f,
			 22.281137f, 114.15594f,
			 22.269945f, 114.18464f,
			 22.27237f, 114.17911f,
			 22.281923f, 114.15775f,
			 22.284557f, 114.13861f,
			 22.281576f, 114.15354f,
			 22.273989f, 114.12975f,
			 22.377651f, 113.9595f,
			22.427294f, 113.94274f,
			22.344246f, 114.2292f,
			22.282084f,114.1508f,
			22.283503f, 114.14859f,
			22.289783f, 114.14558f,
			22.267653f, 114.12819f,
			22.337812f, 114.26449f,
			22.335829f, 114.182785f,
			
			};


	/**
	 * Last fix accepted by either listener.
	 */
	private Location current_location = null;
	
	/**
	 * Reads "quiz_passed_NN" from the settings file, so pos 3 reads "quiz_passed_03"; a missing
	 * key counts as not passed.
	 */
	boolean checkQuizStatusFromPreference(int pos)
	{
		SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
		String fieldName = "quiz_passed_".concat(String.format("%02d", pos));
		return settings.getBoolean(fieldName, false);
	}
	
	
	public class GPSLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {

			if (location != null) {
				// A GPS fix marks GPS as active, which makes the network listener drop its fixes.
				isGpsEnabled = true;
				Location final_spot_location = new Location("spot");
				// Pair index for spot 25 is 24, so latitude is latLng[48] and longitude latLng[49];
				// the final question unlocks only within 60 metres of that spot.
				final_spot_location.setLatitude(latLng[final_quiz_num*2-2]);
				final_spot_location.setLongitude(latLng[final_quiz_num*2-1]);
				
				// distanceTo is in metres, so the final question unlocks only within 60 metres of
				// spot 25 and locks again when a later fix is farther away.
				if (location.distanceTo(final_spot_location) <= 60f)
				{
					bool_final_question_enable = true;
				}
				else
				{
					bool_final_question_enable = false;
				}
				current_location = location;

				// Replace the my-location marker (last overlay)
				List<Overlay> list = mMapView.getOverlays();
				// Relies on the overlay order from onCreate: the last overlay must be a
				// MarkMyLocation, or the cast throws.
				MarkMyLocation old_marker = (MarkMyLocation)list.remove(list.size()-1);
				
				if (old_marker != null)
				{
					// Degrees become microdegrees, so a latitude of 22.3 becomes 22300000.
					GeoPoint gpMyLocation = new GeoPoint((int) (current_location.getLatitude() * 1E6),
							(int) (current_location.getLongitude() * 1E6));
					MarkMyLocation myLocationOverlay = new MarkMyLocation(getResources().getDrawable(R.drawable.map_local_spot));
					OverlayItem item_myLocation = new OverlayItem(gpMyLocation, "0", "");
					myLocationOverlay.addOverlay(item_myLocation);
					list.add(myLocationOverlay);
				}
				
				if (mMapView != null)
				{
					// Forces a redraw so the new marker appears without waiting for map movement.
					mMapView.invalidate();	
				}										
			}
			else
			{
				isGpsEnabled = false;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			isGpsEnabled = false;
		}

		@Override
		public void onProviderEnabled(String provider) {
			isGpsEnabled = true;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Only AVAILABLE turns the flag on; out of service and temporarily unavailable both
			// turn it off.
			switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					isGpsEnabled = false;
					break;
				case LocationProvider.AVAILABLE:
					isGpsEnabled = true;
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					isGpsEnabled = false;
					break;
			}
		}

	}
	
	
	public class NetworkLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {

			// Network fixes are accepted only while GPS is not active, so GPS takes precedence
			// whenever it is delivering fixes.
			if (location != null && isGpsEnabled == false) {
				Location final_spot_location = new Location("spot");
				final_spot_location.setLatitude(latLng[final_quiz_num*2-2]);
				final_spot_location.setLongitude(latLng[final_quiz_num*2-1]);
				
				if (location.distanceTo(final_spot_location) <= 60f)
				{
					bool_final_question_enable = true;
				}
				else
				{
					bool_final_question_enable = false;
				}
				
				current_location = location;

				// Replace the my-location marker (last overlay)
				List<Overlay> list = mMapView.getOverlays();
				MarkMyLocation old_marker = (MarkMyLocation)list.remove(list.size()-1);
				
				if (old_marker != null)
				{
					GeoPoint gpMyLocation = new GeoPoint((int) (current_location.getLatitude() * 1E6),
							(int) (current_location.getLongitude() * 1E6));
					MarkMyLocation myLocationOverlay = new MarkMyLocation(getResources().getDrawable(R.drawable.map_local_spot));
					OverlayItem item_myLocation = new OverlayItem(gpMyLocation, "0", "");
					myLocationOverlay.addOverlay(item_myLocation);
					list.add(myLocationOverlay);
				}
				
				if (mMapView != null)
				{
					mMapView.invalidate();	
				}										
			}
		}

		/**
		 * The network provider's state changes do not touch isGpsEnabled.
		 */
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}
	
	/**
	 * Overlay holding the single device-position marker, anchored at the bottom centre of its
	 * drawable.
	 */
	class MarkMyLocation extends ItemizedOverlay<OverlayItem> {
		GeoPoint tg;
		ArrayList<OverlayItem> itemsOverlay = new ArrayList<OverlayItem>();
		Context mcontext;

		public MarkMyLocation(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
		}

		public MarkMyLocation(Drawable defaultMaker, Context mcontext) {
			this(defaultMaker);
			this.mcontext = mcontext;
		}

		@Override
		protected OverlayItem createItem(int i) {
			return itemsOverlay.get(i);
		}

		@Override
		public int size() {
			return itemsOverlay.size();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			// Skips the shadow pass, so no marker shadow is drawn.
			if (!shadow) {
				super.draw(canvas, mapView, false);
			}
		}


		@Override
		protected boolean onTap(int index) {
			// Consumes taps on the position marker without acting on them.
			return true;
		}

		public void addOverlay(OverlayItem latLoc) {
			itemsOverlay.add(latLoc);
			tg = latLoc.getPoint();
			// populate must follow each add so the overlay rereads size and createItem; without it
			// the new item is not drawn.
			populate();
		}

	}

	
	/**
	 * Draws the position bitmap with its top-left corner at the current fix, decoding the bitmap
	 * on every draw and drawing nothing before the first fix.
	 */
	@Deprecated
	class MyLocationOverlay extends Overlay {

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			super.draw(canvas, mapView, shadow);

			if (current_location != null) {
				// Convert geo coordinates to screen pixels
				Point myScreenCoords = new Point();
				GeoPoint p = new GeoPoint((int) (current_location.getLatitude() * 1E6),
						(int) (current_location.getLongitude() * 1E6));
				mapView.getProjection().toPixels(p, myScreenCoords);

				// Load the bitmap
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.map_local_spot);

				canvas.drawBitmap(bmp, myScreenCoords.x, myScreenCoords.y, null);
			}

			return true;
		}
		
	}
	



	/**
	 * Overlay for one spot flag; a tap selects that spot, shows the bubble and fills the drawer.
	 */
	class MarkMyMap extends ItemizedOverlay<OverlayItem> {
		GeoPoint tg;
		ArrayList<OverlayItem> itemsOverlay = new ArrayList<OverlayItem>();
		Context mcontext;

		public MarkMyMap(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
		}

		public MarkMyMap(Drawable defaultMaker, Context mcontext) {
			this(defaultMaker);
			this.mcontext = mcontext;
		}

		@Override
		protected OverlayItem createItem(int i) {
			return itemsOverlay.get(i);
		}

		@Override
		public int size() {
			return itemsOverlay.size();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			if (!shadow) {
				super.draw(canvas, mapView, false);
			}
		}

		@Override
		protected boolean onTap(int index) {
			// Finds the spot by comparing microdegree values built with the same float conversion
			// as in onCreate, so matches are exact; with no match nposition keeps its previous
			// value.
			geopoint = itemsOverlay.get(index).getPoint();
			for (int i = 0; i < markernum; i++) {
				if (geopoint.getLatitudeE6() == (int) (latLng[2 * i] * 1E6F)
					&& geopoint.getLongitudeE6() == (int) (latLng[2 * i + 1] * 1E6F)) {
					nposition = i;
				}
			}
			
			// Focus marks the tapped flag as the selected item of this overlay.
			setFocus(itemsOverlay.get(index));
			
			// Move pop
        	MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
        	geoLP.point = geopoint;
        	geoLP.y = -70;
        	mMapView.updateViewLayout(popView, geoLP);
        	
        	popView.setVisibility(View.VISIBLE);
			
			ImageButton btn_pop = (ImageButton) findViewById(R.id.btn_pop); 
	    	
	    	// The listener is set again on every tap and only opens the drawer.
	    	btn_pop.setOnClickListener(new OnClickListener() {
        		public void onClick(View v) {
        			mdrawer.animateOpen();
        		}
        	});

			ImageButton btn_3dstreetview = (ImageButton) findViewById(R.id.btn_3dstreetview);
			
			final String streetviewString = String.format("street_view_param_%02d", (nposition+1));
			int streetviewParam_resID = getResources().getIdentifier(streetviewString, "string", getPackageName());
			
			// The street-view button shows only when "street_view_param_NN" exists for this spot.
			if (streetviewParam_resID == 0)
			{
				btn_3dstreetview.setVisibility(View.INVISIBLE);
			}
			else
			{
				btn_3dstreetview.setVisibility(View.VISIBLE);
			}
			
			btn_3dstreetview.setOnClickListener(new OnClickListener() {

				// Opens Street View for the selected spot
				public void onClick(View v){
					// Recomputes the index from geopoint, the field holding the last tapped flag,
					// before building the street-view link.
					for (int i = 0; i < markernum; i++) {
						if (geopoint.getLatitudeE6() == (int) (latLng[2 * i] * 1E6F)
							&& geopoint.getLongitudeE6() == (int) (latLng[2 * i + 1] * 1E6F)) {
							nposition = i;
						}
					}
					
					final String streetviewString = String.format("street_view_param_%02d", (nposition + 1));
					int streetviewParam_resID = getResources().getIdentifier(streetviewString, "string", getPackageName());
					
					if (streetviewParam_resID != 0)
					{
						String streetviewParamDest = getResources().getString(streetviewParam_resID);
						
						// The resource string is appended to the "google.streetview:" scheme and
						// opened with ACTION_VIEW.
						final String uri = "google.streetview:" + streetviewParamDest;
						
						progress_loading.setVisibility(View.VISIBLE);
						
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(intent);
					}
				}
			});
			
			TextView tv = (TextView)findViewById(R.id.tv);
			String stringName = "map_point_name_".concat(String.format("%02d", nposition+1));
			int string_resID = getResources().getIdentifier(stringName, "string", getPackageName());
			tv.setText(string_resID);
	    	
			String filename = "map_point_photo_".concat(String.format("%02d", nposition+1));
			int photo_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
			filename = "map_point_".concat(String.format("%02d", nposition+1));
			int text_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
			
			imageV_DetailPhoto.setImageResource(photo_resID);
			imageV_DetailText.setImageResource(text_resID);
			filename = "flag_100_".concat(String.format("%02d", nposition+1));
			int flag_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
			imageflag.setImageResource(flag_resID);
			// Same key rule as in onCreate: spot 25 looks up question 16, other spots their own
			// number.
			String stringQuestionGuid = String.format("quiz_question_%02d_01", nposition+1 == final_quiz_num ? 16 : (nposition+1));
			
			if (getResources().getIdentifier(stringQuestionGuid, "string", getPackageName()) != 0)
		    {
		    	btn_bolboff.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	btn_bolboff.setVisibility(View.INVISIBLE);
		    }
			
			// Spot 16's own quiz button stays hidden, since its question key is the one used for
			// the final spot.
			if (nposition+1 == 16)
			{	
				btn_bolboff.setVisibility(View.INVISIBLE);
			}
			
			// Here bool_final_question_enable reflects the latest fix, so the final quiz needs
			// quizzes 1 to 15 passed and the device within 60 metres.
			if (nposition+1 == final_quiz_num)
			{	
				int int_pass_count = 0;
				for(int i = 1; i <= 15; i++)
				{
					if (checkQuizStatusFromPreference(i))
					{
						int_pass_count++;
					}
				}
				
				if (int_pass_count >= 15 && bool_final_question_enable)
				{
					btn_bolboff.setVisibility(View.VISIBLE);
				}
				else
				{
					btn_bolboff.setVisibility(View.INVISIBLE);
				}				
			}
			
			// Consumes the tap so it does not reach overlays further down.
			return true;
		}

				
		public void addOverlay(OverlayItem latLoc) {
			itemsOverlay.add(latLoc);
			tg = latLoc.getPoint();
			populate();
		}

	}

	public class SampleDialogListener extends BaseDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// A post id is present only when a post was actually made; it is then fetched with
			// WallPostRequestListener.
			final String postId = values.getString("post_id");
			if (postId != null) {
				mAsyncRunner.request(postId, new WallPostRequestListener());
			}
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onCancel() {
		}

	}

	public class WallPostRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			// Keeps "<empty>" when the response has no message field or fails to parse.
			String message = "<empty>";
			try {
				JSONObject json = Util.parseJson(response);
				message = json.getString("message");
			} catch (JSONException e) {
			} catch (FacebookError e) {
			}
			final String text = "Your Wall Post: " + message;
		}
	}
	
	protected void shareWithTwitter() {
		String tweetContent = null;
		
		switch(int_msg_type)
		{
			case MSG_TYPE_SPOT:
				final String twitterLinkString;
				// Spots 1 to 15 share the first link and spots 16 and above the second.
				if ((nposition+1) < 16)
				{
					twitterLinkString = getString(R.string.system_share_link_url_map1);
				}
				else
				{
					twitterLinkString = getString(R.string.system_share_link_url_map2);
				}
				
				tweetContent = getString(R.string.system_twitter_share_header_template);
				// Spot 12 uses the short header template.
				if (nposition+1 == 12)
				{
					tweetContent = getString(R.string.system_twitter_share_header_short_template);
				}

				if (tweetContent != null)
				{
					final String spot_name = String.format("map_point_name_%02d", (nposition+1));
					int spot_name_resID = getResources().getIdentifier(spot_name, "string", getPackageName());
					
					// The template's placeholder receives the spot name from "map_point_name_NN".
					tweetContent = String.format(tweetContent, getString(spot_name_resID));
				}
				
				// The tweet is the header, a space and then the link.
				final String tweetText = String.format("%s %s", tweetContent, twitterLinkString);
				
				progress_loading.setVisibility(View.VISIBLE);
				
				final Intent intent = new Intent(ItemizedOverlayDemo.this, TwitterView.class);
				
				final SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);				
				// The text reaches TwitterView through the "postContent" preference, so it must be
				// committed before that screen starts.
				settings.edit().putString("postContent", tweetText).commit();
				
				startActivity(intent);
				break;
			// Star and final message types build nothing and open no screen.
			case MSG_TYPE_STAR:
				break;
			case MSG_TYPE_FINAL:
				break;
		}
	}
	
	protected void postFeed() {
		Bundle params = new Bundle();
		String temp = null;
		
		switch(int_msg_type)
		{
			case MSG_TYPE_SPOT:
				temp = getString(R.string.system_share_link_url_header);
				// As in shareWithTwitter, spots below 16 link to map1.htm and the rest to
				// map2.htm.
				if ((nposition+1) < 16)
				{
					temp = temp.concat("map1.htm");
				}
				else
				{
					temp = temp.concat("map2.htm");
				}
				
				params.putString("link", temp);
				
				temp = getString(R.string.system_share_image_url_header);
				// The picture URL ends in the spot number, so nposition 4 gives "05.jpg".
				temp = temp.concat(String.format("%02d.jpg", (nposition+1)));
				params.putString("picture", temp);
				
				temp = getString(R.string.system_facebook_share_header_template);
				if (temp != null)
				{
					final String spot_name = String.format("map_point_name_%02d", (nposition+1));
					int spot_name_resID = getResources().getIdentifier(spot_name, "string", getPackageName());
					
					temp = String.format(temp, getString(spot_name_resID));
				}
				
				params.putString("name", temp);
				
				// The caption comes from string resource "map_point_NN", a different resource type
				// from the drawable of the same name used in the drawer.
				final String spot_description = String.format("map_point_%02d", (nposition+1));
				int spot_description_resID = getResources().getIdentifier(spot_description, "string", getPackageName());
				
				temp = getString(spot_description_resID);
				params.putString("caption", temp);
				break;
		}
		
		// The feed dialog opens for every message type; for types other than MSG_TYPE_SPOT the
		// bundle stays empty.
		mFacebook.dialog(ItemizedOverlayDemo.this, "feed", params, new SampleDialogListener());
	}

	protected void shareWithFacebook() {
		
		
		// Without a valid session, authorization comes first and the post follows only when it
		// completes; errors and cancels end the flow silently.
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(this, new String[] { "read_stream", "publish_stream", "offline_access" },
					new DialogListener() {

						@Override
						public void onComplete(Bundle values) {
							// Saves the token and expiry under the keys onCreate reads, so the
							// next launch can skip authorization.
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString("access_token",
									mFacebook.getAccessToken());
							editor.putLong("access_expires",
									mFacebook.getAccessExpires());
							editor.commit();
							
							postFeed();
							
						}

						@Override
						public void onFacebookError(FacebookError error) {
						}

						@Override
						public void onError(DialogError e) {
						}

						@Override
						public void onCancel() {
						}
					});
		}
		else
		{
			postFeed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding the result lets the Facebook SDK finish authorize and call the listener
		// passed to it.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}	

}
