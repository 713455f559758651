/*
 * Launches the front page as the launcher does and checks its routing: each button's target, the
 * one-time location question, the AR refusal without location and the reload after a language
 * change. Where a test depends on the stored location choice, allowLocation sets it first.
 */
package com.prisavia.whereisdrsun;

import static com.prisavia.whereisdrsun.Trail.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FrontPageTest {

	static SearchszsActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Fails early if the manifest's launcher is some other activity.
		assertEquals(SearchszsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchszsActivity.class, intent).setup().get();
	}

	@Test
	public void eachButtonOpensItsScreen() {
		allowLocation(true);
		SearchszsActivity front = launch();
		// buttons and screens are parallel arrays; location is allowed first so that btn_ar starts
		// ARView instead of showing the refusal dialog.
		int[] buttons = { R.id.shishinianbiao, R.id.zujiditu, R.id.zhencangji, R.id.btn_ar, R.id.sheding, R.id.zheshishenme };
		Class<?>[] screens = { GalleryActivity.class, ItemizedOverlayDemo.class, badge.class, ARView.class, LanguageAct.class, Info.class };
		for (int i = 0; i < buttons.length; i++) {
			click(front, buttons[i]);
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void firstRunAsksOnceAboutLocationAndStoresTheAnswer() {
		launch();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(question.isShowing());
		assertEquals(question.getContext().getString(R.string.system_ask_for_location_service), shadowOf(question).getMessage());
		// Yes stores true under SETTING_LocationServiceAllowed in SETTING_FILE, and a stored
		// answer also counts as configured.
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(prefs("SETTING_FILE").getBoolean("SETTING_LocationServiceAllowed", false));

		// Reset so that a null latest dialog proves the second launch showed none, instead of
		// finding the first one.
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void arWithoutLocationShowsTheDialogAndStartsNothing() {
		allowLocation(false);
		SearchszsActivity front = launch();
		click(front, R.id.btn_ar);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(front.getString(R.string.system_ar_not_available_location_service_not_allow_msg), shadowOf(dialog).getMessage());
		// The refusal dialog takes the place of starting ARView.
		assertNull(nextStarted());
	}

	@Test
	public void comingBackAfterALanguageChangeReloadsTheFrontPage() {
		allowLocation(true);
		// The locale is stored before creation, so shownLocale is English and a plain pause and
		// resume finds no change.
		prefs("SETTING_FILE").edit().putInt("SETTING_Locale", LocaleSettings.LOCALE_ENGLISH).commit();
		ActivityController<SearchszsActivity> front = Robolectric.buildActivity(SearchszsActivity.class).setup();
		front.pause().resume();
		assertNull(nextStarted());

		prefs("SETTING_FILE").edit().putInt("SETTING_Locale", LocaleSettings.LOCALE_TRADITIONAL_CHINESE).commit();
		// After the stored locale changes, onResume's fresh read differs from shownLocale, and the
		// front page is started again with FLAG_ACTIVITY_CLEAR_TOP.
		front.pause().stop().restart().start().resume();
		Intent reload = nextStarted();
		assertEquals(SearchszsActivity.class.getName(), reload.getComponent().getClassName());
		assertTrue((reload.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	static Bitmap picture(Activity screen, int id) {
		return ((BitmapDrawable) ((ImageButton) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	/** Every front-page button is a picture with words, which follow the language chosen in the settings. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buttonPicturesShowTheChosenLanguage() {
		// Native graphics lets sameAs compare pixels; tapping btn_fanti in settings changes the
		// language before the second launch, and each of the six pictures must then differ.
		allowLocation(true);
		SearchszsActivity english = launch();
		LanguageAct settings = Robolectric.setupActivity(LanguageAct.class);
		Bitmap languageButton = picture(settings, R.id.btn_jianti);
		click(settings, R.id.btn_fanti);
		SearchszsActivity chinese = launch();
		for (int id : new int[] { R.id.shishinianbiao, R.id.zujiditu, R.id.zhencangji, R.id.btn_ar, R.id.sheding, R.id.zheshishenme }) {
			assertFalse(picture(english, id).sameAs(picture(chinese, id)));
		}
		// A language button names its language in that language's words, whatever the chosen one.
		assertTrue(languageButton.sameAs(picture(Robolectric.setupActivity(LanguageAct.class), R.id.btn_jianti)));
	}
}
