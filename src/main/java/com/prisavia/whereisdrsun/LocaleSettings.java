/*
 * Stores the user's language choice as an int code in shared preferences. It applies the choice by
 * setting the default Locale and the activity's resource configuration. When nothing is saved, the
 * constructor derives a code from the system locale and saves it. Callers change the code with
 * set_locale, then call updateLocale, which applies it and restarts the activity so its views are
 * rebuilt in the new language.
 */
package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleSettings {
	public static final int LOCALE_ENGLISH = 1;
	public static final int LOCALE_TRADITIONAL_CHINESE = 2;
	public static final int LOCALE_SIMPLIFIED_CHINESE = 3;
	
	private static final String SETTING_FILE = "SETTING_FILE";	
	private static final String SETTING_PREF = "SETTING_Pref";
	private static final String SETTING_LOCALE = "SETTING_Locale";
	/**
	 * Indexed by the LOCALE_ constants, so code 2 gives Locale.TRADITIONAL_CHINESE. Slot 0 is null
	 * because 0 stands for nothing saved.
	 */
	private static final Locale[] localeObj = { null, Locale.ENGLISH, Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE	};
	
	public LocaleSettings( Activity _activity ) {
		currentActivity = _activity;
		//load default language here 
		mPrefs = currentActivity.getSharedPreferences( SETTING_FILE, Context.MODE_PRIVATE );
		// Example: on first launch on a zh_HK device this reads 0. chineseByRegion returns
		// Traditional Chinese, code 2 is saved, and localeObj[2] is applied below. An en_US device
		// gets code 1.
		_locale = mPrefs.getInt( SETTING_LOCALE, 0);
       	if ( _locale == 0 ) {
			Locale lDef = chineseByRegion( Locale.getDefault() );
			if ( lDef.equals( Locale.SIMPLIFIED_CHINESE ) ) {
				set_locale( LocaleSettings.LOCALE_SIMPLIFIED_CHINESE );
			} else if ( lDef.equals( Locale.TRADITIONAL_CHINESE ) ) {
				set_locale( LocaleSettings.LOCALE_TRADITIONAL_CHINESE );
			} else {
				set_locale( LocaleSettings.LOCALE_ENGLISH );
			}
       	}
       	// Applies the code at once, so resources already match when the owning activity inflates
       	// its layout.
       	setConfigLocale( _locale );
	}
	
	/**
	 * A system locale may carry a script or another region, such as zh_HK_#Hant. Chinese in
	 * Taiwan, Hong Kong or Macau reads as Traditional and other Chinese as Simplified; any other
	 * locale is returned as it is.
	 */
	private static Locale chineseByRegion( Locale system ) {
		if ( !system.getLanguage().equals( Locale.CHINESE.getLanguage() ) ) {
			return system;
		}
		String region = system.getCountry();
		if ( region.equals( "TW" ) || region.equals( "HK" ) || region.equals( "MO" ) ) {
			return Locale.TRADITIONAL_CHINESE;
		}
		return Locale.SIMPLIFIED_CHINESE;
	}
	
	public int get_locale() {
		return _locale;
	}
	
	/**
	 * Reloads the saved code the way the constructor does, saving a derived code if none exists,
	 * but does not apply it; updateLocale does that.
	 */
	public void update_locale() {
		//load default language here 
		mPrefs = currentActivity.getSharedPreferences( SETTING_FILE, Context.MODE_PRIVATE );
		_locale = mPrefs.getInt( SETTING_LOCALE, 0);
       	if ( _locale == 0 ) {
			Locale lDef = chineseByRegion( Locale.getDefault() );
			if ( lDef.equals( Locale.SIMPLIFIED_CHINESE ) ) {
				set_locale( LocaleSettings.LOCALE_SIMPLIFIED_CHINESE );
			} else if ( lDef.equals( Locale.TRADITIONAL_CHINESE ) ) {
				set_locale( LocaleSettings.LOCALE_TRADITIONAL_CHINESE );
			} else {
				set_locale( LocaleSettings.LOCALE_ENGLISH );
			}
       	}
	}
	
	public void set_locale( int new_locale ) {
		// Unknown codes, for example 0 or 7, are stored as English (1).
		if ( new_locale != LOCALE_ENGLISH && new_locale != LOCALE_TRADITIONAL_CHINESE && new_locale != LOCALE_SIMPLIFIED_CHINESE ) {
			new_locale = LOCALE_ENGLISH;
		}
		_locale = new_locale;
		// commit writes synchronously, so a restart that follows reads the new value.
		mPrefs.edit().putInt( SETTING_LOCALE, _locale ).commit();
	}
	
	/**
	 * Any locale other than the two Chinese ones, such as Locale.FRENCH, is saved as English. Like
	 * the int version, this saves the choice but does not apply it.
	 */
	public void set_locale( Locale new_locale ) {
		if ( new_locale.equals( Locale.SIMPLIFIED_CHINESE ) ) {
			_locale = LocaleSettings.LOCALE_SIMPLIFIED_CHINESE;
		} else if ( new_locale.equals( Locale.TRADITIONAL_CHINESE ) ) {
			_locale = LocaleSettings.LOCALE_TRADITIONAL_CHINESE;
		} else {
			_locale = LocaleSettings.LOCALE_ENGLISH;
		}
		mPrefs.edit().putInt( SETTING_LOCALE, _locale ).commit();
	}
	
	private void setConfigLocale( int targetLocale ){
        Locale locale = localeObj[ targetLocale ];
		// LanguageAct reads this default in onStart to highlight the chosen language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		// Updates the base context's resources so strings and layouts loaded afterwards use this
		// locale.
		currentActivity.getBaseContext().getResources().updateConfiguration(config,
				currentActivity.getBaseContext().getResources().getDisplayMetrics());
	}
	
    public void updateLocale() {
    	setConfigLocale( _locale );
		Intent intent = currentActivity.getIntent();
		intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		// Restarts the activity with its own intent. NO_ANIMATION suppresses the entering
		// animation, and overridePendingTransition(0, 0) right after finish suppresses the exit
		// one.
		currentActivity.startActivity(intent);
		currentActivity.finish();
		currentActivity.overridePendingTransition(0, 0);

    }
    
    public void updateLocaleForRootActivity() {
    	setConfigLocale( _locale );
		Intent intent = currentActivity.getIntent();
		// Unlike updateLocale, this keeps the current activity running; CLEAR_TOP finishes the
		// activities above an existing instance of the target.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		currentActivity.startActivity(intent);
    }
    
    public static Locale getLocaleObj( int targetLocale ) {
		// Returns null for 0 and anything out of range, e.g. 4; codes 1 to 3 map to their Locale.
		if ( targetLocale > 0 && targetLocale < localeObj.length ) {
			return localeObj[ targetLocale ];
		} else {
			return null;
		}
    }

	private Activity currentActivity;
	private SharedPreferences mPrefs;
	/**
	 * 0 until a code is loaded or saved.
	 */
	private int _locale = 0;
}
