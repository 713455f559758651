/*
 * Covers the settings and info screens. Language and location choices are saved in SETTING_FILE,
 * each choice restarts the settings screen, and the restarted screen's image buttons then mark the
 * current choice. The info screen chooses which pair of site buttons to show, and which pages they
 * open, from the saved locale, or from the system locale when none is saved, which it then stores.
 * A Facebook login and logout round trip is checked through the AndroidSSO_data preferences.
 */
package com.prisavia.whereisdrsun;

import static com.prisavia.whereisdrsun.Trail.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static int image(Activity activity, int id) {
		// The resource id the button's drawable was created from, which tells the selected image
		// from the plain one.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A choice restarts the settings screen with its own intent; the new one is returned. */
	static LanguageAct choose(LanguageAct settings, int button) {
		// The click finishes this screen and queues the restart intent; the new screen is built
		// from that intent so it sees what the click saved.
		click(settings, button);
		assertTrue(settings.isFinishing());
		Intent restart = nextStarted();
		assertEquals(LanguageAct.class.getName(), restart.getComponent().getClassName());
		return Robolectric.buildActivity(LanguageAct.class, restart).setup().get();
	}

	@Test
	public void choosingALanguageStoresItAndTheScreensFollow() {
		LanguageAct settings = Robolectric.setupActivity(LanguageAct.class);
		// English is marked before any choice has been made.
		assertEquals(R.drawable.xlensbtn, image(settings, R.id.btn_en));

		settings = choose(settings, R.id.btn_fanti);
		assertEquals(LocaleSettings.LOCALE_TRADITIONAL_CHINESE, prefs("SETTING_FILE").getInt("SETTING_Locale", 0));
		// After the choice, the chosen button shows its selected image and the English button its
		// plain one.
		assertEquals(R.drawable.xlzhtsbtn, image(settings, R.id.btn_fanti));
		assertEquals(R.drawable.xlenbtn, image(settings, R.id.btn_en));
		// A screen opened afterwards is translated according to the saved choice.
		dacuo retry = Robolectric.setupActivity(dacuo.class);
		assertEquals("再試一次", ((Button) retry.findViewById(R.id.btn_again)).getText().toString());

		settings = choose(settings, R.id.btn_jianti);
		assertEquals(R.drawable.xlzhssbtn, image(settings, R.id.btn_jianti));
		retry = Robolectric.setupActivity(dacuo.class);
		assertEquals("再试一次", ((Button) retry.findViewById(R.id.btn_again)).getText().toString());
	}

	@Test
	public void locationChoiceIsStoredAndShown() {
		LanguageAct settings = Robolectric.setupActivity(LanguageAct.class);
		settings = choose(settings, R.id.btn_location_service_allow);
		assertTrue(prefs("SETTING_FILE").getBoolean("SETTING_LocationServiceAllowed", false));
		assertEquals(R.drawable.xsettingonsbtn, image(settings, R.id.btn_location_service_allow));
		assertEquals(R.drawable.xsettingoffbtn, image(settings, R.id.btn_location_service_not_allow));

		settings = choose(settings, R.id.btn_location_service_not_allow);
		assertFalse(prefs("SETTING_FILE").getBoolean("SETTING_LocationServiceAllowed", true));
		assertEquals(R.drawable.xsettingonbtn, image(settings, R.id.btn_location_service_allow));
		assertEquals(R.drawable.xsettingoffsbtn, image(settings, R.id.btn_location_service_not_allow));
	}

	@Test
	public void infoSiteButtonsFollowTheLanguage() {
		Info info = Robolectric.setupActivity(Info.class);
		// With no saved locale only the English pair is shown, and clicking the Chinese button
		// starts nothing.
		click(info, R.id.btnEuZh);
		assertNull(nextStarted());
		click(info, R.id.btnXoEn);
		assertEquals("https://xo.example.org/en/", nextStarted().getDataString());
		assertSitePairShown(info, R.id.btnEuEn, R.id.btnXoEn, R.id.btnEuZh, R.id.btnXoZh);

		// A saved Simplified Chinese choice shows the Chinese pair and opens the simplified page;
		// Traditional, set next, shows the same pair but opens a different page.
		prefs("SETTING_FILE").edit().putInt("SETTING_Locale", LocaleSettings.LOCALE_SIMPLIFIED_CHINESE).commit();
		info = Robolectric.setupActivity(Info.class);
		click(info, R.id.btnEuZh);
		Intent browse = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://eu.example.org/sc/", browse.getDataString());
		assertSitePairShown(info, R.id.btnEuZh, R.id.btnXoZh, R.id.btnEuEn, R.id.btnXoEn);

		prefs("SETTING_FILE").edit().putInt("SETTING_Locale", LocaleSettings.LOCALE_TRADITIONAL_CHINESE).commit();
		info = Robolectric.setupActivity(Info.class);
		assertSitePairShown(info, R.id.btnEuZh, R.id.btnXoZh, R.id.btnEuEn, R.id.btnXoEn);
		click(info, R.id.btnEuZh);
		assertEquals("https://eu.example.org/tc/", nextStarted().getDataString());

		// With no saved choice, a system locale with a script and another region is still Chinese.
		prefs("SETTING_FILE").edit().remove("SETTING_Locale").commit();
		Locale.setDefault(Locale.forLanguageTag("zh-Hant-HK"));
		info = Robolectric.setupActivity(Info.class);
		// The locale derived from the system is saved, so later screens use it too.
		assertEquals(LocaleSettings.LOCALE_TRADITIONAL_CHINESE, prefs("SETTING_FILE").getInt("SETTING_Locale", 0));
		click(info, R.id.btnXoZh);
		assertEquals("https://xo.example.org/tc/", nextStarted().getDataString());
	}

	static void assertSitePairShown(Info info, int eu, int xo, int otherEu, int otherXo) {
		// Passes only if both buttons of the expected pair are shown and neither of the other pair
		// is.
		assertTrue(info.findViewById(eu).isShown() && info.findViewById(xo).isShown());
		assertFalse(info.findViewById(otherEu).isShown() || info.findViewById(otherXo).isShown());
	}

	@Test
	public void facebookLoginThenLogout() {
		LanguageAct settings = Robolectric.setupActivity(LanguageAct.class);
		click(settings, R.id.btn_facebook);
		assertNotNull(prefs("AndroidSSO_data").getString("access_token", null));
		assertTrue(prefs("AndroidSSO_data").getLong("access_expires", 0) > System.currentTimeMillis());

		click(settings, R.id.btn_facebook);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Logout Facebook?", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertNull(prefs("AndroidSSO_data").getString("access_token", null));
		assertEquals(0, prefs("AndroidSSO_data").getLong("access_expires", -1));
	}
}
