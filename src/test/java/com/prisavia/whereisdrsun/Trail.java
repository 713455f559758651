package com.prisavia.whereisdrsun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** Helpers that the tests share: the app's preference files, the main looper, started screens. */
final class Trail {
	private Trail() {
	}

	static SharedPreferences prefs(String file) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/** SETTING_Pref holds quiz results and what screens hand each other. */
	static SharedPreferences settingPref() {
		return prefs("SETTING_Pref");
	}

	static void passQuizzes(int... quizzes) {
		for (int q : quizzes) {
			// Keys use two digits: quiz 7 is quiz_passed_07.
			settingPref().edit().putBoolean(String.format("quiz_passed_%02d", q), true).commit();
		}
	}

	static void allowLocation(boolean allowed) {
		prefs("SETTING_FILE").edit().putBoolean("SETTING_LocationServiceAllowed", allowed)
				.putBoolean("SETTING_LocationServiceConfiguated", true).commit();
	}

	/** Runs what the main looper holds, letting the given time pass for delayed work. */
	static void idle(long millis) {
		// With 0, only work that is already due runs; delayed work needs a longer time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idles so work posted by the click handler runs before the test checks.
		idle(0);
	}

	static Intent nextStarted() {
		// Takes the oldest started intent off the queue; null when there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
