/*
 * Shows the result screen that wendati opens, without finishing itself, when the tapped slot does
 * not hold option 1. Each button returns to the quiz, opens another screen and finishes this one,
 * or, for AR, first checks location service through LocationServiceSettings and shows a dialog
 * when it is off. The progress_loading spinner is made visible before each navigation and in
 * onPause, and hidden in onResume, so it covers the wait while the next activity starts.
 */
package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class dacuo extends Activity
{
	/**
	 * Spinner shared by the click handlers and both lifecycle overrides; it is looked up after
	 * setContentView because findViewById only searches the inflated layout.
	 */
	ProgressBar progress_loading;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		// Constructed only for what its constructor does; the instance is not kept.
		new LocaleSettings(this);
        setContentView(R.layout.dacuo);
        
		progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
        
        // 重新答题
        Button btn_again = (Button)findViewById(R.id.btn_again);
        btn_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// wendati stays in the back stack beneath this screen, so finishing returns to
				// that same quiz, with the question and answer order it already drew, unless the
				// system has recreated it.
				finish();
			}
        });  
        
        // 相册
        ImageButton btn_gallery = (ImageButton)findViewById(R.id.shishinianbiao);
        btn_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown before startActivity as feedback during the switch; finish() then drops
				// this result screen, so back from the gallery does not land here.
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(dacuo.this, GalleryActivity.class);
	            startActivity(intent);
	            finish();
			}
        });
        
        // 足迹地图
        ImageButton btn_track = (ImageButton)findViewById(R.id.zujiditu);
        btn_track.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(dacuo.this, ItemizedOverlayDemo.class);
	            startActivity(intent);
	            finish();
			}
        });
        
        // 珍藏集页面
        ImageButton btn_collectionPage = (ImageButton)findViewById(R.id.zhencangji);
        btn_collectionPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(dacuo.this, badge.class);
	            startActivity(intent);
	            finish();
			}
        });

		// 增强现实
		ImageButton btn_ar = (ImageButton)findViewById(R.id.btn_ar);
		btn_ar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LocationServiceSettings lsSetting = new LocationServiceSettings(dacuo.this);

				// When location is off nothing is started and the spinner stays hidden; the player
				// remains on this screen after dismissing.
				if(!lsSetting.isLocationServiceAllowed()) { // 定位服务未启动
					// setCancelable(false) means back or an outside tap cannot close the dialog;
					// only the negative button, which cancels it, does.
					AlertDialog.Builder builder = new AlertDialog.Builder(dacuo.this);
					builder.setMessage(
							getResources().getString(R.string.system_ar_not_available_location_service_not_allow_msg)
					)
							.setTitle(
									getResources().getString(R.string.system_ar_not_available_location_service_not_allow_title)
							)
							.setCancelable(false)
							.setNegativeButton(
									getResources().getString(R.string.system_ar_not_available_location_service_not_allow_dismiss),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}
							);

					AlertDialog alert = builder.create();
					alert.show();

				} else {
					progress_loading.setVisibility(View.VISIBLE);
					Intent intent = new Intent(dacuo.this, ARView.class);
					startActivity(intent);
					finish();
				}
			}
		});

		// 返回首页
		ImageButton btn_back_to_frontpage = (ImageButton)findViewById(R.id.btn_back_to_frontpage);
		btn_back_to_frontpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(dacuo.this.getBaseContext(), SearchszsActivity.class);
				// CLEAR_TOP with SINGLE_TOP finishes every activity above an existing
				// SearchszsActivity in the task and delivers this intent to that instance instead
				// of creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the VISIBLE set by onPause or a click each time the screen becomes active,
		// including its first display.
		progress_loading.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPause() {
		progress_loading.setVisibility(View.VISIBLE);
		super.onPause();
	}
}
