/*
 * Settings screen where the user picks the app language, allows or refuses location service, logs
 * in or out of Facebook, and moves to other screens. LocaleSettings and LocationServiceSettings
 * save the language and location choices. Each of those choices restarts this activity, so onStart
 * can redraw the highlighted buttons from the saved state. onCreate restores the Facebook session
 * from a private preferences file; the file is written after authorization and cleared after
 * logout. Navigation buttons start the target screen and finish this one.
 */
package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

public class LanguageAct extends Activity {
	/**
	 * Constant area::start
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * LocaleSettings and LocationServiceSettings open a private preferences file with this same
	 * name, so all settings share one file under different keys.
	 */
	public static final String SETTING_FILE = "SETTING_FILE";
	/**
	 * Constant area::end
	 */

	//for locale setting::start
	public String SETTING_PREF = "SETTING_Pref";
	private ImageButton btnChinese, btnEnglish, btntw, btnLocationServiceAllow, btnLocationServiceNotAllow ; 
	LocaleSettings lSetting;
	//for locale setting::end
	
	//for location service setting::start
	
	LocationServiceSettings lsSetting;
	//for location service setting::end
	
	//for facebook intent::start
	Facebook mFacebook;
	String mcountry;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Separate preferences file holding only the Facebook access token and its expiry; it is
	 * written after login, cleared after logout and read back in onCreate.
	 */
	String FILENAME = "AndroidSSO_data";
	private SharedPreferences mPrefs;
	
	
	private ProgressBar progress_loading;
	//for facebook intent::end
	Button btn_back ;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Kept in a field so the language and location buttons can change and reapply the locale
		// later.
		lSetting = new LocaleSettings(this);
		/**
		 * Applies the saved locale configuration before the layout is inflated
		 */
		new LocaleSettings(this);
		setContentView(R.layout.language);

		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
		mPrefs = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    // Restores the session saved by the login callback. After a logout the token key is
	    // removed, so getString returns null and no token is set.
	    String access_token = mPrefs.getString("access_token", null);
	    long expires = mPrefs.getLong("access_expires", 0);
	    if(access_token != null) {
	            mFacebook.setAccessToken(access_token);
	    }
	    // The expiry reads 0 both when nothing was saved and after a logout.
	    mFacebook.setAccessExpires(expires);
		
		btnChinese = (ImageButton) findViewById(R.id.btn_jianti);
		btnChinese.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each language button stores its locale and restarts the activity through
				// setCurrentLocale.
				setCurrentLocale(LanguageAct.this, Locale.SIMPLIFIED_CHINESE);
			}
		});

		btnEnglish = (ImageButton) findViewById(R.id.btn_en);
		btnEnglish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrentLocale(LanguageAct.this, Locale.ENGLISH);
			}
		});
		
		btntw = (ImageButton) findViewById(R.id.btn_fanti);
		btntw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrentLocale(LanguageAct.this, Locale.TRADITIONAL_CHINESE);
			}
		});
		
		// Created before the location buttons so onStart can read the saved flag.
		lsSetting = new LocationServiceSettings(this);
		btnLocationServiceAllow = ( ImageButton )findViewById( R.id.btn_location_service_allow );
		btnLocationServiceAllow.setOnClickListener( new View.OnClickListener(){
			public void onClick( View v ) {
				setLocationServiceAllowed( LanguageAct.this, true );
			}
		});
		
		btnLocationServiceNotAllow = ( ImageButton )findViewById( R.id.btn_location_service_not_allow );
		btnLocationServiceNotAllow.setOnClickListener( new View.OnClickListener(){
			public void onClick( View v ) {
				setLocationServiceAllowed( LanguageAct.this, false );
			}
		});
		
		
		ImageButton btn_face = (ImageButton) findViewById(R.id.btn_facebook);
		btn_face.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login_logout_Facebook();
			}
		});
		
		ImageButton shishinianbiao = (ImageButton)findViewById(R.id.shishinianbiao);
		shishinianbiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LanguageAct.this, GalleryActivity.class);
				startActivity(intent);
				// finish takes this settings screen off the back stack, so Back from the opened
				// screen does not return here; the next two buttons do the same.
				finish();
			}
		});

		ImageButton zujiditu = (ImageButton)findViewById(R.id.zujiditu);
		zujiditu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LanguageAct.this, ItemizedOverlayDemo.class);
				startActivity(intent);
				finish();
			}
		});
		
		ImageButton btn_collectionPage = (ImageButton)findViewById(R.id.zhencangji);
		btn_collectionPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LanguageAct.this, badge.class);
				startActivity(intent);
				finish();
			}
		});
		
		ImageButton btn_back_to_frontpage = (ImageButton)findViewById(R.id.btn_back_to_frontpage);
		btn_back_to_frontpage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is assigned at the end of onCreate, and onCreate finishes before any
				// click can reach this listener.
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(getBaseContext(), SearchszsActivity.class);
				// CLEAR_TOP finishes the activities stacked above an existing front page instance
				// instead of adding another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		
		//for progress bar
		progress_loading = (ProgressBar)findViewById(R.id.progress_loading);
	}
	
	@Override
    protected void onStart() {
		super.onStart();
		
    	//check current locale and update ui
		btnChinese.setImageDrawable(getResources().getDrawable(R.drawable.xlzhsbtn));
		// All three buttons start with their unselected images; then only the one matching the
		// current default locale gets its selected image.
		btntw.setImageDrawable(getResources().getDrawable(R.drawable.xlzhtbtn));
		btnEnglish.setImageDrawable(getResources().getDrawable(R.drawable.xlenbtn));
		
		// Locale.getDefault reflects the saved choice because LocaleSettings sets it when applying
		// the locale. Any locale other than the two Chinese ones, plain English included,
		// highlights English.
		if(Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
		{
			btntw.setImageDrawable(getResources().getDrawable(R.drawable.xlzhtsbtn));
		}else if(Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
		{
			btnChinese.setImageDrawable(getResources().getDrawable(R.drawable.xlzhssbtn));
		}else
		{
			btnEnglish.setImageDrawable(getResources().getDrawable(R.drawable.xlensbtn));
		}
		
		// sign for location service
		if ( lsSetting.isLocationServiceAllowed() ) {
			// isLocationServiceAllowed rereads preferences, so the images follow the value saved
			// before the restart. An unset flag reads false and highlights the off button.
			btnLocationServiceAllow.setImageDrawable( getResources().getDrawable( R.drawable.xsettingonsbtn ) );
			btnLocationServiceNotAllow.setImageDrawable( getResources().getDrawable( R.drawable.xsettingoffbtn ) );
		} else {
			btnLocationServiceAllow.setImageDrawable( getResources().getDrawable( R.drawable.xsettingonbtn ) );
			btnLocationServiceNotAllow.setImageDrawable( getResources().getDrawable( R.drawable.xsettingoffsbtn ) );
		}
				
		// Hides the spinner left visible by onPause or by the front-page click.
		progress_loading.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Stores the chosen locale. updateLocale then applies it and restarts this activity so the
	 * layout is inflated again with the new language resources.
	 */
	public void setCurrentLocale( Activity activity, Locale _locale ) {
		lSetting.set_locale(_locale);
		lSetting.updateLocale();
	}
	
	public void setLocationServiceAllowed( Activity activity, boolean _isLocationServiceAllowed) {
		lsSetting.setLocationServiceAllowed( _isLocationServiceAllowed );
		// The locale is unchanged here; updateLocale restarts the activity so onStart redraws the
		// on and off images from the new value.
		lSetting.updateLocale();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Shown while the screen is being left; onResume and onStart hide it again.
		progress_loading.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		progress_loading.setVisibility(View.INVISIBLE);
	}

	//facebook login / logout
	protected void login_logout_Facebook() {
		// With a valid session the button logs out after a confirmation dialog; otherwise it
		// starts authorization with the listed permissions.
		if (mFacebook.isSessionValid()) {
				facebookAskForLogout();
		} else {
			mFacebook.authorize(this, new String[]{"read_stream", "publish_stream", "offline_access"}, 
					new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					
					// Saves the new token and expiry where onCreate reads them back, so the
					// session survives restarts. The error and cancel callbacks store nothing.
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("access_token", mFacebook.getAccessToken());
					editor.putLong("access_expires", mFacebook.getAccessExpires());
					editor.commit();
				}
				@Override
				public void onFacebookError(FacebookError error) {}
				@Override
				public void onError(DialogError e) {}
				@Override
				public void onCancel() {}
			});
		}
	}
	

	/**
	 * Invalidate the current user session with the Facebook Application.
	 */
	protected void logoutFacebook() {
		// Logout runs asynchronously; the stored token is cleared only when
		// LogoutRequestListener.onComplete runs.
		mAsyncRunner.logout(this, new LogoutRequestListener());
	}
	
	/**
	 * Helper method to ask user to make sure user definitely wants to logout
	 */
	protected void facebookAskForLogout() {
		// Only YES logs out; No has a null listener and just dismisses the dialog.
		new AlertDialog.Builder(this).setTitle("Logout Facebook?")
		.setNegativeButton("No", null)
		.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				logoutFacebook();
			}
		}).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the login result back to the Facebook object so an authorization that went through
		// another app can finish and reach the DialogListener above.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * 
	 * LogoutFacebook
	 * 
	 */
	public class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(String response, Object state) {
			// clear the access token
			SharedPreferences.Editor editor = mPrefs.edit();
			// Passing null to putString removes the key, so the next onCreate finds no token and
			// leaves the session unset.
			editor.putString("access_token", null);
			editor.putLong("access_expires", 0);
			editor.commit();
		}
		
		/**
		 * These failure callbacks leave the stored token in place.
		 */
		@Override
		public void onIOException(IOException e, Object state) {
		}
		
		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
		}
		
		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}
		
		@Override
		public void onFacebookError(FacebookError e, Object state) {
		}
	}
	
}
