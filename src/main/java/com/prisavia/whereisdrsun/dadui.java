/*
 * Shows the result screen that wendati opens, after finishing itself, when the tapped slot holds
 * option 1. Most buttons start another activity and finish this one, and btn_close just finishes
 * it. btn_reward and btn_track both lead to ItemizedOverlayDemo, and btn_badge and
 * btn_collectionPage both lead to badge. The AR button navigates only when LocationServiceSettings
 * reports location service allowed, and otherwise shows a dialog that keeps the player here.
 * progress_loading is shown before each navigation and in onPause, and hidden in onResume.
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

public class dadui extends Activity
{
	/**
	 * Spinner used by every navigating click and by onResume and onPause; it must be found after
	 * setContentView so the lookup sees the inflated layout.
	 */
	ProgressBar progress_loading;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		// Constructed for its side effects only; the object is discarded at once.
		new LocaleSettings(this);
        setContentView(R.layout.dadui);
        
		progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
        
        // 领取奖励
        Button btn_reward = (Button)findViewById(R.id.btn_reward);
        // Starts the same ItemizedOverlayDemo as btn_track below; finishing afterwards means back
        // from the map skips this result screen.
        btn_reward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(dadui.this, ItemizedOverlayDemo.class);
	            startActivity(intent);
	            finish();
			}
        });  
        
        // 领取徽章
        Button btn_badge = (Button)findViewById(R.id.btn_badge);
        // Leads to badge exactly like btn_collectionPage, and also finishes this screen.
        btn_badge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(dadui.this, badge.class);
	            startActivity(intent);
	            finish();
			}
        });
        
        // 返回, 后退功能
        ImageButton btn_exit = (ImageButton)findViewById(R.id.btn_close);
        btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// wendati finished itself before starting this screen, so closing here goes back
				// to whatever was under the quiz, not to the answered question.
				finish();
			}
        });
        
        // 相册
        ImageButton btn_gallery = (ImageButton)findViewById(R.id.shishinianbiao);
        btn_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(dadui.this, GalleryActivity.class);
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
				Intent intent = new Intent(dadui.this, ItemizedOverlayDemo.class);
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
				Intent intent = new Intent(dadui.this, badge.class);
	            startActivity(intent);
	            finish();
			}
        });

		// 增强现实
		ImageButton btn_ar = (ImageButton)findViewById(R.id.btn_ar);
		btn_ar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LocationServiceSettings lsSetting = new LocationServiceSettings(dadui.this);

				// With location off no activity is started and the spinner is not shown, so the
				// screen stays usable after the dialog closes.
				if(!lsSetting.isLocationServiceAllowed()) { // 定位服务未启动
					// The dialog is not cancelable, so back or an outside tap cannot close it;
					// only the negative button, which cancels it, does.
					AlertDialog.Builder builder = new AlertDialog.Builder(dadui.this);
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
					// Only on this branch is the screen finished; ARView then replaces it in the
					// back stack.
					progress_loading.setVisibility(View.VISIBLE);
					Intent intent = new Intent(dadui.this, ARView.class);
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
				Intent intent = new Intent(dadui.this.getBaseContext(), SearchszsActivity.class);
				// CLEAR_TOP with SINGLE_TOP finishes everything above an existing
				// SearchszsActivity in the task and hands it this intent rather than creating
				// another instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the spinner on every return to the foreground, undoing the VISIBLE set by a click
		// or by onPause.
		progress_loading.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPause() {
		// Shown as the screen loses focus, so a spinner is already up if it is seen again before
		// onResume runs.
		progress_loading.setVisibility(View.VISIBLE);
		super.onPause();
	}
}
