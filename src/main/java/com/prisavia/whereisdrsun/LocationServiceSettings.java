/*
 * Records whether the user allowed location service and whether the question was ever answered, as
 * two booleans in the shared settings file. Both getters reload from preferences before returning,
 * so separate instances see each other's saved values. setLocationServiceAllowed writes both flags
 * together.
 */
package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LocationServiceSettings {
	/**
	 * Constant area::start
	 */
	
	private static final String SETTING_FILE = "SETTING_FILE";
	private static final String SETTING_PREF = "SETTING_Pref";
	private static final String SETTING_LocationServiceConfiguated = "SETTING_LocationServiceConfiguated";
	private static final String SETTING_LocationServiceAllowed = "SETTING_LocationServiceAllowed";
	
	/**
	 * Constant area::end
	 */
	
	public LocationServiceSettings( Activity cActivity ) {
		currentActivity = cActivity;
		reloadLocationServicePreferences();
	}
	
	private void reloadLocationServicePreferences() {
		mPrefs = currentActivity.getSharedPreferences( SETTING_FILE, Context.MODE_PRIVATE );
		isLocationServiceConfiguated = mPrefs.getBoolean( SETTING_LocationServiceConfiguated, false);
		// Absent keys read as false, so before the user chooses, location service counts as
		// neither configured nor allowed.
		isLocationServiceAllowed = mPrefs.getBoolean( SETTING_LocationServiceAllowed, false);
	}

	private void writeLocationServicePreference( boolean _isLocationServiceAllowed ) {
		mPrefs = currentActivity.getSharedPreferences( SETTING_FILE, Context.MODE_PRIVATE );
		// Both flags go into one commit, so an allowed or refused answer is always saved together
		// with the configured mark.
		mPrefs.edit().putBoolean( SETTING_LocationServiceAllowed, _isLocationServiceAllowed ).putBoolean( SETTING_LocationServiceConfiguated, true ).commit();
	}
	
	public boolean isLocationServiceConfiguated() {
		reloadLocationServicePreferences();
		return isLocationServiceConfiguated;
	}

	public void setLocationServiceConfiguated(boolean isLocationServiceConfiguated) {
		// Changes only the in-memory field and writes nothing. The next getter call reloads the
		// stored value over it.
		this.isLocationServiceConfiguated = isLocationServiceConfiguated;
	}

	public boolean isLocationServiceAllowed() {
		reloadLocationServicePreferences();
		return isLocationServiceAllowed;
	}

	public void setLocationServiceAllowed( boolean _isLocationServiceAllowed ) {
		isLocationServiceAllowed = _isLocationServiceAllowed;
		// Any explicit answer, true or false, marks the question as configured.
		isLocationServiceConfiguated = true;
		writeLocationServicePreference( isLocationServiceAllowed );
	}
	
	private boolean isLocationServiceConfiguated = false;
	private boolean isLocationServiceAllowed = false;

	private Activity currentActivity;
	private SharedPreferences mPrefs;

	
}
