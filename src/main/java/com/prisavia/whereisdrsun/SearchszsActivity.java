package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

/**
 * Front page and launcher: buttons to the timeline, map, collection, AR view, settings and info.
 * On a start where location was never chosen, it asks whether location may be used.
 */
public class SearchszsActivity extends Activity {

	ProgressBar progress_loading;
	LocaleSettings lc;
	/**
	 * The language this screen was inflated in. When settings change it, onResume reloads the
	 * screen.
	 */
	int shownLocale;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lc = new LocaleSettings(this);
		shownLocale = lc.get_locale();

		setContentView(R.layout.searchszs);

		progress_loading = (ProgressBar) findViewById(R.id.progress_loading);

		openOnClick(R.id.shishinianbiao, GalleryActivity.class);
		openOnClick(R.id.zujiditu, ItemizedOverlayDemo.class);
		openOnClick(R.id.zhencangji, badge.class);
		openOnClick(R.id.sheding, LanguageAct.class);
		openOnClick(R.id.zheshishenme, Info.class);

		ImageButton btn_ar = (ImageButton) findViewById(R.id.btn_ar);
		btn_ar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on each click, so an answer just given in the first-run question counts at
				// once.
				LocationServiceSettings lsSetting = new LocationServiceSettings(SearchszsActivity.this);
				// AR needs location, so without it a dialog that only its button closes explains why.
				if (!lsSetting.isLocationServiceAllowed()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SearchszsActivity.this);
					builder.setMessage(getResources().getString(R.string.system_ar_not_available_location_service_not_allow_msg))
						   .setTitle(getResources().getString(R.string.system_ar_not_available_location_service_not_allow_title))
						   .setCancelable(false)
						   .setNegativeButton(getResources().getString(R.string.system_ar_not_available_location_service_not_allow_dismiss), new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
								   dialog.cancel();
							   }
						   });
					builder.create().show();
				} else {
					// Stays shown until onResume hides it when the user comes back.
					progress_loading.setVisibility(View.VISIBLE);
					startActivity(new Intent(SearchszsActivity.this, ARView.class));
				}
			}
		});

		// Asked once: the answer is stored, and a stored answer counts as configured.
		final LocationServiceSettings lsSetting = new LocationServiceSettings(this);
		// The dialog cannot be cancelled, so it closes only with an answer; without one, every
		// start would ask again.
		if (!lsSetting.isLocationServiceConfiguated()) {
			new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.system_ask_for_location_service))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.system_allow_for_location_service), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						lsSetting.setLocationServiceAllowed(true);
					}
				})
				.setNegativeButton(getResources().getString(R.string.system_do_not_allow_location_service), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						lsSetting.setLocationServiceAllowed(false);
					}
				})
				.show();
		}
	}

	/**
	 * The front page stays below the screen it opens, so Back returns here.
	 */
	private void openOnClick(int buttonId, final Class<?> target) {
		ImageButton button = (ImageButton) findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				startActivity(new Intent(SearchszsActivity.this, target));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the spinner that a button showed before opening another screen.
		progress_loading.setVisibility(View.INVISIBLE);

		// The language may have been changed in settings while this screen was below.
		lc.update_locale();
		if (lc.get_locale() != shownLocale) {
			// Starts this screen afresh with FLAG_ACTIVITY_CLEAR_TOP, as the front-page test
			// checks, so the layout is inflated in the new language.
			lc.updateLocaleForRootActivity();
		}
	}
}
