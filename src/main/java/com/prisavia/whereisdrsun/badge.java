/*
 * Shows the player's collection of coins and stars, derived from quiz-pass flags in shared
 * preferences, and lets them open a detail drawer for an earned item and share it to Facebook or
 * Twitter. onCreate restores a stored Facebook token, wires the buttons, and enables each coin,
 * star and final-mission button according to checkQuizStatusFromPreference. Tapping an item calls
 * coinClicked, starClicked or finalMissionClickedForPassed, which record nposition and
 * int_msg_type and open the sliding drawer; shareWithTwitter and postFeed later read those two
 * fields to build the post. bool_drawer_open, kept in step by the drawer listeners and the hint
 * methods, blocks a new selection while the drawer or a hint is showing.
 */
package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class badge extends Activity {
	/**
	 * Preferences file holding the quiz_passed_NN flags; this screen also writes Nposition and
	 * postContent into it for the screens it starts.
	 */
	public String SETTING_PREF = "SETTING_Pref";
	public static final String SETTING_FILE ="SETTING_FILE";	
	/**
	 * Key under which the quiz button stores the zero-based item index, nposition - 1, before
	 * starting wendati.
	 */
	public static final String Nposition ="Nposition";
	private static final String kAnalyticsIDEUProduction = "YOUR_ANALYTICS_ID_PRODUCTION"; 
	private static final String kAnalyticsIDEUUAT = "YOUR_ANALYTICS_ID_UAT";
	private static final String kAnalyticsIDXO = "YOUR_ANALYTICS_ID_XO";
	private static final int MSG_TYPE_SPOT = 1;
	private static final int MSG_TYPE_STAR = 2;
	private static final int MSG_TYPE_FINAL = 3;
	/**
	 * Quiz number of the final mission: its pass flag is quiz_passed_25, and coinClicked looks up
	 * quiz_question_16_01 for it instead of a 25 key.
	 */
	private static final int final_quiz_num = 25;
	/**
	 * Holds one of the MSG_TYPE values after a selection; while it is still 0, shareWithTwitter
	 * sends an empty text and postFeed opens the dialog with no parameters.
	 */
	private int int_msg_type = 0;
	/**
	 * True while the drawer is open or the final-mission hint is showing; every item handler does
	 * nothing while it is true.
	 */
	boolean bool_drawer_open;
	int markernum = 30;	
	/**
	 * Last selected item: a quiz number for coins, 1 to 3 for stars, 4 for the final mission; the
	 * share methods build resource names from it.
	 */
	int nposition=0;
	int current_i=0;
	ImageButton btn_bolboff;
	GoogleAnalyticsTracker tracker;
    Facebook mFacebook;	
    private AsyncFacebookRunner mAsyncRunner;
    private SlidingDrawer mdrawer;
    private ImageButton choutibutton;
    private SharedPreferences mPrefs;
	ImageView imageV_DetailPhoto,imageV_DetailText;
	ImageView imageflag;
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Preferences file for the Facebook token and its expiry, kept apart from SETTING_PREF.
     */
    String FILENAME = "AndroidSSO_data";    
    ProgressBar progress_loading;

    
    	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new LocaleSettings(this);
		
        setContentView(R.layout.badge);
        tracker = GoogleAnalyticsTracker.getInstance();
		// The session started here is ended in onDestroy, and queued events are sent in onPause.
		tracker.startNewSession(kAnalyticsIDEUProduction, this);
		tracker.trackPageView("/Android_collection_view");

		progress_loading = (ProgressBar)findViewById(R.id.progress_loading);

		/* Setup facebook connection */
        mFacebook = new Facebook(APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        mPrefs = getSharedPreferences(FILENAME, MODE_PRIVATE);
        // With no stored token, access_token is null and is not applied, but the expiry,
        // defaulting to 0, is always set; shareWithFacebook then uses isSessionValid to decide
        // whether to authorize again.
        String access_token = mPrefs.getString("access_token", null);
        long expires = mPrefs.getLong("access_expires", 0);
        if(access_token != null) {
          mFacebook.setAccessToken(access_token);
        }
        mFacebook.setAccessExpires(expires);
		// Counts passed quizzes among 1 to 15; a count of zero shows the just-start hint further
		// down.
		int int_pass_count = 0;

		// status
		bool_drawer_open = false;
		ImageButton btn_face = (ImageButton)findViewById(R.id.btn_face);	
		btn_face.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				shareWithFacebook();
			}
		});		
        
		findview();
		drawerlistener();
		
		/* Render coins */
		int i;
		// For each passed quiz the coin button is found by name, e.g. i = 7 gives "coin_07";
		// getIdentifier returns 0 for an unknown name, so findViewById yields null and the check
		// below skips it. Unpassed coins keep their layout look and get no listener.
		for (i = 1; i <= 15; i++)
		{
			current_i = i;
			if (checkQuizStatusFromPreference(i))
			{
				int_pass_count++;
				String stringName = "coin_".concat(String.format("%02d", i));
				int string_resID = getResources().getIdentifier(stringName, "id", getPackageName());
				ImageButton btn = (ImageButton)findViewById(string_resID);
				if (btn != null)
				{
					// The tag carries the quiz number so the listener can hand it to coinClicked.
					btn.setTag(i);
					btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.xcoinbtn));	
					/* Add onClick event listener */
					btn.setOnClickListener(new View.OnClickListener() {		
						public void onClick(View v) {
							coinClicked((Integer)v.getTag());				
						}
					});
					btn.setClickable(true);
				}
			}
		}
		/* Render Stars */
		Boolean boolStar01 = checkQuizStatusFromPreference(1) && checkQuizStatusFromPreference(2) && checkQuizStatusFromPreference(3) && checkQuizStatusFromPreference(4) && checkQuizStatusFromPreference(5);
		Boolean boolStar02 = checkQuizStatusFromPreference(6) && checkQuizStatusFromPreference(7) && checkQuizStatusFromPreference(8) && checkQuizStatusFromPreference(9) && checkQuizStatusFromPreference(10);
		Boolean boolStar03 = checkQuizStatusFromPreference(11) && checkQuizStatusFromPreference(12) && checkQuizStatusFromPreference(13) && checkQuizStatusFromPreference(14) && checkQuizStatusFromPreference(15);
		
		if (boolStar01)
		{
			ImageButton btn = (ImageButton)findViewById(R.id.star_01);
			btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.xstar1btn));	
			/* Add onClick event listener */
			btn.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					starClicked(1);				
				}
			});
			btn.setClickable(true);	
		}
		if (boolStar02)
		{
			ImageButton btn = (ImageButton)findViewById(R.id.star_02);
			btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.xstar2btn));	
			/* Add onClick event listener */
			btn.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					starClicked(2);				
				}
			});
			btn.setClickable(true);	
		}
		if (boolStar03)
		{
			ImageButton btn = (ImageButton)findViewById(R.id.star_03);
			btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.xstar3btn));	
			/* Add onClick event listener */
			btn.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					starClicked(3);				
				}
			});
			btn.setClickable(true);	
		}
				
		/* Render final star */
		if (checkQuizStatusFromPreference(final_quiz_num))
		{
			/* The final mission passed */
			ImageButton btn = (ImageButton)findViewById(R.id.star_final);
			btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collection_final_mission));	
			/* Add onClick event listener */
			btn.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					finalMissionClickedForPassed();				
				}
			});
			btn.setClickable(true);				
		}
		else if (boolStar01 && boolStar02 && boolStar03)
		{
			/* User could try the final mission */
			ImageButton btn = (ImageButton)findViewById(R.id.star_final);
			btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collection_empty_final_mission));	
			/* Add onClick event listener */
			btn.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					finalMissionClickedForHint();				
				}
			});
			btn.setClickable(true);						
		}
		else
		{
			/* Hide the last button when user did not start or did not finish all star missions */
			ImageButton btn = (ImageButton)findViewById(R.id.star_final);
			btn.setVisibility(View.INVISIBLE);
		}
		
		// Adding a hint button for final mission
		ImageButton btn_collection_final_mission_hint = (ImageButton)findViewById(R.id.btn_final_mission_hint);
		btn_collection_final_mission_hint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				DismissfinalMissionHint();
			}
		});
		// Starts hidden; finalMissionClickedForHint shows it and tapping it calls
		// DismissfinalMissionHint, which hides it again.
		btn_collection_final_mission_hint.setVisibility(View.INVISIBLE);

		// Adding a hint button for the first-time players to start from oriTV
		ImageButton btn_collection_just_start_hint = (ImageButton)findViewById(R.id.btn_just_start_hint);
		// Shown only when none of quizzes 1 to 15 is passed; no listener is attached to it here.
		if(int_pass_count<1)
			btn_collection_just_start_hint.setVisibility(View.VISIBLE);
		else
			btn_collection_just_start_hint.setVisibility(View.INVISIBLE);
		

		// open gallery
		ImageButton shishinianbiao =(ImageButton)findViewById(R.id.shishinianbiao);
		shishinianbiao.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// The progress bar stays visible while the next screen starts; onResume hides it
				// if this screen comes back.
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(badge.this,GalleryActivity.class); 
				startActivity(intent);
				// finish() removes this screen from the back stack, unlike the AR button, which
				// leaves it to resume on return.
				finish();			
			}
		});
		
		// open map
		ImageButton zujiditu =(ImageButton)findViewById(R.id.zujiditu);
		zujiditu.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(badge.this,ItemizedOverlayDemo.class); 
				startActivity(intent);
				finish();			
			}
		});


		// call AR View
		ImageButton btn_ar =(ImageButton)findViewById(R.id.btn_ar);
		btn_ar.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				LocationServiceSettings lsSetting = new LocationServiceSettings(badge.this);				
				// The AR view needs the location service; when it is not allowed, a non-cancelable
				// dialog is shown whose only button dismisses it, and AR is not started.
				if (!lsSetting.isLocationServiceAllowed())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(badge.this);									
					builder.setMessage(getResources().getString(R.string.system_ar_not_available_location_service_not_allow_msg))
			 	    	.setTitle(getResources().getString(R.string.system_ar_not_available_location_service_not_allow_title))
			 	    	.setCancelable(false)
						.setNegativeButton(
		                getResources().getString(R.string.system_ar_not_available_location_service_not_allow_dismiss),
		                new DialogInterface.OnClickListener() {
		                	
		                	public void onClick(DialogInterface dialog, int id) {
		                		dialog.cancel();
		                    }
						});
					
			 	    AlertDialog alert = builder.create();
			 	    alert.show();				
				}
				else
				{
					progress_loading.setVisibility(View.VISIBLE);
					Intent intent = new Intent(badge.this,ARView.class);			
					startActivity(intent);
				}				
			}
		});
		
		// back to front
		
		ImageButton btn_back_to_frontpage =(ImageButton)findViewById(R.id.btn_back_to_frontpage);
		btn_back_to_frontpage.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {				

				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(getBaseContext(),SearchszsActivity.class); 
				// CLEAR_TOP with SINGLE_TOP reuses a front page already in the task and removes
				// the activities above it, rather than stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		// share to twitter
		
		ImageButton btn_twitter =(ImageButton)findViewById(R.id.btn_twitter);
		btn_twitter.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				
				shareWithTwitter();
			}
		});
    	
		
		
    }
  
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Undoes the progress bar that a navigation button showed before leaving this screen.
		progress_loading.setVisibility(View.INVISIBLE);
	}



	@Override
	protected void onPause() {
		// Sends queued analytics events whenever the screen leaves the foreground.
		tracker.dispatch();
		progress_loading.setVisibility(View.VISIBLE);
		super.onPause();
		
	}
	
	@Override
	protected void onDestroy() {
		tracker.stopSession();		
		super.onDestroy();
	}
	
	/**
	 * Reads the flag "quiz_passed_" plus the two-digit number, e.g. pos 5 gives quiz_passed_05 and
	 * 25 gives quiz_passed_25; a missing key reads as false.
	 */
	boolean  checkQuizStatusFromPreference(int pos){
    	
    	SharedPreferences settings =getSharedPreferences(SETTING_PREF,MODE_PRIVATE);
		String fieldName = "quiz_passed_".concat(String.format("%02d", pos));
		return settings.getBoolean(fieldName ,false);
    }
	
    /**
     * With the drawer closed, loads the photo map_point_photo_NN, the text image map_point_NN and
     * the flag flag_100_NN for pos (pos 3 gives map_point_photo_03) and opens the drawer; the open
     * listener, not this method, sets bool_drawer_open.
     */
    protected void coinClicked( int pos) {
    	
    	String filename;
    	if(bool_drawer_open == false)
    	{
    		nposition = pos;
    		filename = "map_point_photo_".concat(String.format("%02d", pos));
    		int photo_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
    		filename = "map_point_".concat(String.format("%02d", pos));
    		int text_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
    		imageV_DetailPhoto.setImageResource(photo_resID);
    		imageV_DetailText.setImageResource(text_resID); 
        	
        	// coin show
    		filename = "flag_100_".concat(String.format("%02d", pos));
    		int flag_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
        	imageflag.setImageResource(flag_resID);
        	
        	// quiz button show
        	
        	int_msg_type = MSG_TYPE_SPOT;
        	
        	imageflag.setVisibility(View.VISIBLE);
        	// The quiz button appears only if the string quiz_question_NN_01 exists, since
        	// getIdentifier returns 0 otherwise; the final mission maps to 16, e.g. pos 25 looks
        	// up quiz_question_16_01.
        	String stringName = String.format("quiz_question_%02d_01", (pos==final_quiz_num?16:pos));
    		int string_resID = getResources().getIdentifier(stringName, "string", getPackageName());
    		if(string_resID != 0 )
    		{
    			btn_bolboff.setVisibility(View.VISIBLE);
    		}
    		else
    			btn_bolboff.setVisibility(View.INVISIBLE);
    		
    		// Check the first 15 trivia questions passed before pass the final mission.
    		if(pos==final_quiz_num)
    		{
    			int int_pass_count=0;
    			int i;
    			
    			for (i = 1; i <= 15; i++)
    			{
    				if (checkQuizStatusFromPreference(i))
    				{
    					int_pass_count++;
    				}
    			}
    			// With the loop counting exactly 15 quizzes, this holds only when every one of 1
    			// to 15 is passed, and it overrides the visibility set above for the final
    			// mission.
    			if(int_pass_count>=15)
    				btn_bolboff.setVisibility(View.VISIBLE);
    			else
    				btn_bolboff.setVisibility(View.INVISIBLE);
    		}
    		
        	mdrawer.animateOpen();
    	}
    	
    }
    
    /**
     * Loads collection_star_badge_NN and collection_star_content_NN, and hides the flag and the
     * quiz button, so a star never starts a quiz.
     */
    protected void starClicked( int pos) {
    	
    	String filename;
    	if(bool_drawer_open == false)
    	{
    		nposition = pos;
    		filename = "collection_star_badge_".concat(String.format("%02d", pos));
    		int photo_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
    		filename = "collection_star_content_".concat(String.format("%02d", pos));
    		int text_resID = getResources().getIdentifier(filename, "drawable", getPackageName());
    		imageV_DetailPhoto.setImageResource(photo_resID);
    		imageV_DetailText.setImageResource(text_resID); 
        	
        	int_msg_type = MSG_TYPE_STAR;
        	imageflag.setVisibility(View.INVISIBLE);
        	btn_bolboff.setVisibility(View.INVISIBLE);
        	mdrawer.animateOpen();
    	}
    }

    /**
     * Reuses the star resources with index 4, and nposition = 4 makes the share methods use
     * collection_star_headline_04 and the other 04 strings.
     */
    protected void finalMissionClickedForPassed() {
    	
    	if(bool_drawer_open == false)
    	{
			nposition = 4;

    		/* Show the collection star headline */
    		imageV_DetailPhoto.setImageResource(R.drawable.collection_star_badge_04);

    		imageV_DetailText.setImageResource(R.drawable.collection_star_content_04); 
        	
        	imageflag.setVisibility(View.INVISIBLE);
        	int_msg_type = MSG_TYPE_FINAL;
        	btn_bolboff.setVisibility(View.INVISIBLE);
        	mdrawer.animateOpen();
    	}
    }    
    

    /**
     * Does not open the drawer; setting bool_drawer_open makes item taps ignored until
     * DismissfinalMissionHint clears it.
     */
    protected void finalMissionClickedForHint() {

    	if(bool_drawer_open == false)
    	{
			ImageButton btn_collection_final_mission_hint = (ImageButton)findViewById(R.id.btn_final_mission_hint);
			btn_collection_final_mission_hint.setVisibility(View.VISIBLE);
			bool_drawer_open = true;
    	}
    }
    
    // Display hint for the first-time players to start from oriTV
    protected void displayJustStartHint() {

    	// Same guard as the final-mission hint: the flag stays set while this hint shows, so item
    	// taps are ignored.
    	if(bool_drawer_open == false)
    	{
			ImageButton btn_collection_just_start_hint = (ImageButton)findViewById(R.id.btn_just_start_hint);
			btn_collection_just_start_hint.setVisibility(View.VISIBLE);
			bool_drawer_open = true;
    	}
    }
    

    /**
     * Clears bool_drawer_open unconditionally so items respond again once the hint is gone.
     */
    protected void DismissfinalMissionHint() {
		ImageButton btn_collection_final_mission_hint = (ImageButton)findViewById(R.id.btn_final_mission_hint);
		btn_collection_final_mission_hint.setVisibility(View.INVISIBLE);
		bool_drawer_open =false;
    }
	/**
	 * Must run before drawerlistener and before any item handler, since those use mdrawer,
	 * choutibutton and the detail views assigned here.
	 */
	private void findview() {
		mdrawer =(SlidingDrawer)findViewById(R.id.slidingdrawer);
		choutibutton =(ImageButton)findViewById(R.id.handle);
		
		imageflag =(ImageView)findViewById(R.id.choutitupian);
		imageV_DetailPhoto =(ImageView)findViewById(R.id.imageV_detail_photo);
		imageV_DetailText =(ImageView)findViewById(R.id.imageV_detail_text);
		btn_bolboff = (ImageButton)findViewById(R.id.btn_bolboff);		
		btn_bolboff.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				SharedPreferences settings =getSharedPreferences(SETTING_PREF,MODE_PRIVATE);
            	Intent intent = new Intent(badge.this,wendati.class);            	
            	// Stores the zero-based index, e.g. quiz 1 gives 0 and the final mission 25 gives
            	// 24; commit writes synchronously, so the value is saved before wendati starts.
            	settings.edit().putInt(Nposition, nposition - 1).commit(); 
				startActivity(intent);				
			}
		}); 
		
		// Closing the drawer fires the close listener, which clears bool_drawer_open.
		Button btn_detail_dismiss = (Button)findViewById(R.id.button1);
		btn_detail_dismiss.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
					mdrawer.animateClose();
			}
		});

	}

	private void drawerlistener() {
		mdrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			public void onDrawerOpened() {
				// The handle image is cleared on both open and close, and the flag tracks the
				// drawer's state for the item handlers.
				choutibutton.setImageResource(0);
				bool_drawer_open = true;
			}
		});
		
		mdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			public void onDrawerClosed() {
				choutibutton.setImageResource(0);	
				bool_drawer_open = false;

			}
		});
		
		mdrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
			
			public void onScrollStarted() {
			}
			
			public void onScrollEnded() {
			}
		});
		

	}
	/**
	 * Builds "content link" for the current selection, stores it under postContent in SETTING_PREF
	 * and then starts TwitterView.
	 */
	protected void shareWithTwitter() {
		String tweetContent = "";		
		String tweetLink = "";
		String tweetText = "";
		if (int_msg_type == MSG_TYPE_SPOT)
		{
			/* msgMapSpot  */
			String spot_name;
			
			// nposition is the quiz number here, so quizzes 1 to 15 link to the first map page, as
			// postFeed and the map screen do, and the rest link to the second.
			if(nposition < 16)
			{
				tweetLink = getString(R.string.system_share_link_url_map1);
			}
			else
			{
				tweetLink = getString(R.string.system_share_link_url_map2);
			}
			
			// Quizzes 4 and 8 use the short template and 12 its own short template; the chosen
			// template is then formatted with the string map_point_name_NN, e.g. nposition 7 uses
			// map_point_name_07.
			tweetContent = getString(R.string.system_facebook_quiz_header_template);	// collection fb post template
			if(nposition ==4 || nposition==8)
				tweetContent = getString(R.string.system_twitter_quiz_header_short_template);
			else if(nposition ==12)
				tweetContent = getString(R.string.system_twitter_quiz_header_short_template_12);
				
			
			if (tweetContent != null)
			{	
				// setup spot name
				spot_name = String.format("map_point_name_%02d", nposition);
				int spot_name_resID = getResources().getIdentifier(spot_name, "string", getPackageName());
				tweetContent = String.format(tweetContent, getString(spot_name_resID));			
			}
			// Content and link are joined by a single space.
			tweetText = String.format("%s %s", tweetContent, tweetLink);
			
		}
		else if (int_msg_type == MSG_TYPE_STAR)
		{
			// Stars and the final mission both link to the first map page and use
			// collection_star_headline_NN as the text, the final mission with 04.
			tweetLink = getString(R.string.system_share_link_url_map1);		
			String star_title = String.format("collection_star_headline_%02d", nposition);
			int star_title_resID = getResources().getIdentifier(star_title, "string", getPackageName());
			tweetContent = getString(star_title_resID);
			tweetText = String.format("%s %s", tweetContent, tweetLink);
		}
		else if (int_msg_type == MSG_TYPE_FINAL)
		{
			tweetLink = getString(R.string.system_share_link_url_map1);		
			String star_title = String.format("collection_star_headline_%02d", nposition);
			int star_title_resID = getResources().getIdentifier(star_title, "string", getPackageName());
			tweetContent = getString(star_title_resID);
			tweetText = String.format("%s %s", tweetContent, tweetLink);
		}
		
		progress_loading.setVisibility(View.VISIBLE);
		Intent intent = new Intent(badge.this,TwitterView.class);
		
		
		SharedPreferences settings =getSharedPreferences(SETTING_PREF,MODE_PRIVATE);
		settings.edit().putString("postContent" ,tweetText).commit();
		
        startActivity(intent);	
	}
	/**
	 * Fills the feed parameters link, picture, name and caption for the current selection and
	 * opens the feed dialog; SampleDialogListener receives the outcome.
	 */
	protected void postFeed() {		
        Bundle params = new Bundle();
		if (int_msg_type == MSG_TYPE_SPOT)
		{
			/* msgMapSpot  */
			String value = getString(R.string.system_share_link_url_header);
			// The link is the header plus map1.htm or map2.htm, and the picture is the image
			// header plus the number, e.g. nposition 3 gives "03.jpg".
			if(nposition < 16)
				value = value.concat("map1.htm");
			else
				value = value.concat("map2.htm");
            params.putString("link", value);
			
			value = getString(R.string.system_share_image_url_header);
			value = value.concat(String.format("%02d.jpg", nposition));		
			params.putString("picture", value);	
			
			value = getString(R.string.system_facebook_quiz_header_template);
			if (value != null)
			{	/* spot_name */
				String spot_name = String.format("map_point_name_%02d", nposition);
				int spot_name_resID = getResources().getIdentifier(spot_name, "string", getPackageName());
				value = String.format(value, getString(spot_name_resID));
			}
			params.putString("name", value);
				
			// The caption comes from the string map_point_NN, a string resource distinct from the
			// drawable of the same name that coinClicked shows.
			String spot_description = String.format("map_point_%02d", nposition);
			int spot_description_resID = getResources().getIdentifier(spot_description, "string", getPackageName());
			value = getString(spot_description_resID);
			params.putString("caption", value);			
		}
		else if (int_msg_type == MSG_TYPE_STAR)
		{
			String value = getString(R.string.system_share_link_url_header).concat("map1.htm");
            params.putString("link", value);
			
			// Unlike spots, the star picture URL is taken whole from the string
			// collection_star_fbimage_NN instead of being built from a header.
			String star_image = String.format("collection_star_fbimage_%02d", nposition);
			int star_image_resID = getResources().getIdentifier(star_image, "string", getPackageName());
			value = getString(star_image_resID);
			params.putString("picture", value);
			
			String star_title = String.format("collection_star_headline_%02d", nposition);
			int star_title_resID = getResources().getIdentifier(star_title, "string", getPackageName());
			value = getString(star_title_resID);
			params.putString("name", value);				
				
			String star_description = String.format("collection_star_content_%02d", nposition);
			int star_description_resID = getResources().getIdentifier(star_description, "string", getPackageName());
			value = getString(star_description_resID);
			params.putString("caption", value);				
		}
		else if (int_msg_type == MSG_TYPE_FINAL)
		{
			String value = getString(R.string.system_share_link_url_header).concat("map1.htm");
            params.putString("link", value);
			
			String star_image = String.format("collection_star_fbimage_%02d", nposition);
			int star_image_resID = getResources().getIdentifier(star_image, "string", getPackageName());
			value = getString(star_image_resID);
			params.putString("picture", value);
			
			String star_title = String.format("collection_star_headline_%02d", nposition);
			int star_title_resID = getResources().getIdentifier(star_title, "string", getPackageName());
			value = getString(star_title_resID);
			params.putString("name", value);				
				
			String star_description = String.format("collection_star_content_%02d", nposition);
			int star_description_resID = getResources().getIdentifier(star_description, "string", getPackageName());
			value = getString(star_description_resID);
			params.putString("caption", value);				
		}
        
        // Raise dialog to let user choose graph post method

		mFacebook.dialog(badge.this, "feed",
                params,new SampleDialogListener());
	}
	  /**
	   * Without a valid session, authorizes with the listed permissions and, on completion, saves
	   * the new token and expiry to mPrefs, where onCreate reads them next time, and then posts;
	   * on error or cancel nothing is posted. With a valid session it posts at once.
	   */
	  protected void shareWithFacebook() {
		    if (!mFacebook.isSessionValid()) {
		      mFacebook.authorize(this, new String[] {"read_stream", "publish_stream", "offline_access"}, new Facebook.DialogListener() {

		        public void onComplete(Bundle values) {
		          SharedPreferences.Editor editor = mPrefs.edit();
		          editor.putString("access_token", mFacebook.getAccessToken());
		          editor.putLong("access_expires", mFacebook.getAccessExpires());
		          editor.commit();
		          
		          postFeed();
		        }

		        public void onFacebookError(FacebookError error) {}
		        public void onError(DialogError e) {}
		        public void onCancel() {}
		      });
		    } else {
		    	postFeed();
		    }
		  }

	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Passes results back to the Facebook object so an authorize started by shareWithFacebook
	    // can complete and reach its listener.
	    mFacebook.authorizeCallback(requestCode, resultCode, data);
	  }	  

	  

	    /**
	     * Once the feed dialog returns a post_id, fetches that post asynchronously through
	     * mAsyncRunner; without a post_id nothing further happens.
	     */
	    public class SampleDialogListener extends BaseDialogListener {

	        public void onComplete(Bundle values) {
	            final String postId = values.getString("post_id");
	            if (postId != null) {
	                mAsyncRunner.request(postId,new WallPostRequestListener());
	            }
	        }
	    }

	    public class WallPostRequestListener extends BaseRequestListener {

	        /**
	         * Parses the response and reads its "message" field; a JSON or Facebook error leaves
	         * name as "<empty>".
	         */
	        public void onComplete(final String response, final Object state) {
	            
	            String name = "<empty>";

	            try {
	                JSONObject json = Util.parseJson(response);
	                name = json.getString("message");    
	            } catch (JSONException e) {
	            } catch (FacebookError e) {
	            }

	            final String text = "Your Wall Post: " + name;
	        }
	    }
}
