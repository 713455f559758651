/*
 * Shows the info screen: navigation buttons to the timeline, map, collection, AR and front page,
 * plus two buttons that open external sites whose addresses come from string resources. Which pair
 * of site buttons gets listeners depends on the default locale. The progress bar is shown when a
 * button starts another screen and in onPause, and hidden again in onResume.
 */
package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.Locale;

public class Info extends Activity {
	
	ProgressBar progress_loading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		new LocaleSettings(this);
		
		setContentView(R.layout.info);
		
		progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
		
		
		// Opens the timeline without the widget extra, so it starts from its default selection,
		// then closes this screen.
		ImageButton shishinianbiao = (ImageButton)findViewById(R.id.shishinianbiao);
		shishinianbiao.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                progress_loading.setVisibility(View.VISIBLE);
                Intent intent = new Intent(Info.this, GalleryActivity.class);
            	startActivity(intent);
            	Info.this.finish();
            }
        });
		
        ImageButton zujiditu = (ImageButton) findViewById(R.id.zujiditu);
        zujiditu.setOnClickListener(new View.OnClickListener() { 
            
        	@Override
            public void onClick(View v) {
	           progress_loading.setVisibility(View.VISIBLE);
              
               Intent intent = new Intent(Info.this, ItemizedOverlayDemo.class);
            	startActivity(intent);
            	Info.this.finish();
            }
        });
        
        ImageButton btn_collectionPage = (ImageButton) findViewById(R.id.zhencangji);
        btn_collectionPage.setOnClickListener(new View.OnClickListener() { 
            
            @Override
            public void onClick(View v) {
            	progress_loading.setVisibility(View.VISIBLE);
                
               Intent intent = new Intent(Info.this, badge.class);
            	startActivity(intent);
            	Info.this.finish();
            }
        });
        
        ImageButton btn_ar = (ImageButton) findViewById(R.id.btn_ar);
        btn_ar.setOnClickListener(new View.OnClickListener() { 
           	@Override
            public void onClick(View v) {
            	// When the location check returns false, a non-cancelable dialog with one dismiss
            	// button is shown and AR is not started. Otherwise AR opens without finishing this
            	// screen, so back returns here.
            	LocationServiceSettings lsSetting = new LocationServiceSettings(Info.this);
           		if (!(lsSetting.isLocationServiceAllowed())) {
           			AlertDialog.Builder builder = new AlertDialog.Builder(Info.this);
           			builder.setMessage(Info.this.getResources().getString(R.string.system_ar_not_available_location_service_not_allow_msg))
           				   .setTitle(Info.this.getResources().getString(R.string.system_ar_not_available_location_service_not_allow_title))
           				   .setCancelable(false)
           				   .setNegativeButton(Info.this.getResources().getString(R.string.system_ar_not_available_location_service_not_allow_dismiss), new DialogInterface.OnClickListener() {
           					   public void onClick(DialogInterface dialog, int id) {
           						   dialog.cancel();
           					   }
           				   });
           			AlertDialog alert = builder.create();
           			alert.show();
           		} else {
                	progress_loading.setVisibility(View.VISIBLE);
    	            Intent intent = new Intent(Info.this, ARView.class);
                	startActivity(intent);
            	}
            }
        });
		
        
       
        ImageButton btn_back_to_frontpage = (ImageButton) findViewById(R.id.btn_back_to_frontpage);
        btn_back_to_frontpage.setOnClickListener(new View.OnClickListener() { 
            
            @Override
            public void onClick(View v) {
            	progress_loading.setVisibility(View.VISIBLE);
            	
               // With CLEAR_TOP, an existing front page in the stack is brought forward and the
               // activities above it are closed.
               Intent i = new Intent(getBaseContext(), SearchszsActivity.class);
            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                startActivity(i);
                
            	Info.this.finish();
            }
        });
         
       
        
        Button btnEuSite;
        Button btnXoSite;

        // zh_TW and zh_CN both use the Zh buttons; any other locale uses the En pair. Only the
        // chosen pair gets click listeners here.
        if ( Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) )
        {
        	btnEuSite = (Button) findViewById(R.id.btnEuZh);
        	btnXoSite = (Button) findViewById(R.id.btnXoZh);
        }
        else if ( Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) )
        {
        	btnEuSite = (Button) findViewById(R.id.btnEuZh);
        	btnXoSite = (Button) findViewById(R.id.btnXoZh);
        }
        else
        {
        	btnEuSite = (Button) findViewById(R.id.btnEuEn);
        	btnXoSite = (Button) findViewById(R.id.btnXoEn);
        }

        btnEuSite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The spinner stays visible until the browser returns and onResume hides it;
            	// startActivity throws if no app can handle the view intent.
            	progress_loading.setVisibility(View.VISIBLE);
            	
                String strUrl = getResources().getString(R.string.eu_site_url);

                Uri uriUrl = Uri.parse( strUrl );
                Intent launchBrowser = new Intent( Intent.ACTION_VIEW, uriUrl );
                
                startActivity( launchBrowser );
            }
        });
        
        btnXoSite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	progress_loading.setVisibility(View.VISIBLE);
            	
                String strUrl = getResources().getString(R.string.xo_site_url);

                Uri uriUrl = Uri.parse( strUrl );
                Intent launchBrowser = new Intent( Intent.ACTION_VIEW, uriUrl );
                
                startActivity( launchBrowser );
            }
        });
	}
	
	/**
	 * Hides the spinner that a button or onPause left visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		progress_loading.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	protected void onPause() {
		
		// Shown before leaving so it is already up when this screen is resumed, until onResume
		// hides it.
		progress_loading.setVisibility(View.VISIBLE);
		
		super.onPause();
	}
}
