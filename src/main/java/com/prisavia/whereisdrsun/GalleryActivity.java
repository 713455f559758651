/*
 * Shows a timeline: a horizontal gallery of the years in riqi, where selecting one loads a
 * per-locale HTML asset for that year into a WebView. The page can call
 * androidAppAction.clickOnAndroid(int); the call is turned into a message for aHandler, which
 * saves the number in shared preferences and opens the map screen. Buttons lead to the map, AR,
 * collection and front-page screens. A widget extra can preselect a year, and a progress bar is
 * shown while another screen is being started and hidden again in onResume.
 */
package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Locale;

    public class GalleryActivity extends Activity 
    implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
        
    /**
     * Last number received from the page, written to preferences under Nlocation.
     */
    int nlocation =0;
    public static final String SETTING_FILE = "SETTING_FILE";
    
    public static final String SETTING_PREF = "SETTING_Pref";
    
    private static final String kAnalyticsIDEUProduction = "UA-00000000-1";
    private static final String kAnalyticsIDEUUAT = "UA-00000000-2";
    private static final String kAnalyticsIDXO = "UA-00000000-3";
    
    public static final String Nposition = "Nposition";    
    public static final String Nlocation = "Nlocation";    
    
    /**
     * Extras key shared with the widget provider, carrying the year as a string.
     */
    public static final String WIDGET_PARAMETER = "YearSelected";
    
    ProgressBar progress_loading;
    
    ImageButton zujiditu;
    
	/**
	 * Gallery positions map straight to these strings and to the asset names, e.g. position 0
	 * gives 1894 and so en/1894.html.
	 */
	private String[] riqi = {"1894", "1895", "1896", "1900", "1901", "1903", "1904", "1905", "1907", "1908", "1909", "1911", "1912", "1923", "1925"};
    
    private WebView mWebView;
    private ImageSwitcher mSwitcher;
    
    /**
     * Session is started in onCreate, flushed in onPause and stopped in onDestroy, so those calls
     * rely on onCreate having run.
     */
    GoogleAnalyticsTracker tracker;
    
    /**
     * Feeds the gallery one red label per riqi entry; getItem and getItemId both return the
     * position itself, and getView builds a new TextView on every call.
     */
    public class ImageAdapter extends BaseAdapter {
        
        private Context mContext;
        
            public ImageAdapter(Context c) {
            
            	mContext = c;
            }

            public int getCount() {
            	return riqi.length;
            }
            
            
            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }
            
            public View getView(int position, View convertView, ViewGroup parent) {
            	TextView i = new TextView(mContext);
            	
           
            	i.setText(riqi[position]);
            	i.setTextColor(Color.RED);  
                i.setLayoutParams(new Gallery.LayoutParams(
                		ViewGroup.LayoutParams.WRAP_CONTENT,
            			ViewGroup.LayoutParams.WRAP_CONTENT));
            return i;
        
            }
        }
     
    
    
    private Handler mHandler = new Handler();

    
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		new LocaleSettings(this);
		
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.gallery_activity);
		
        tracker = GoogleAnalyticsTracker.getInstance();
        
        tracker.startNewSession(kAnalyticsIDEUProduction, this);
        
        tracker.trackPageView("/Android_timeline_view");
        
        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
        
        progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
        
        final Gallery g = (Gallery) findViewById(R.id.gallery);
      
        g.setAdapter(new ImageAdapter(this));
        g.setOnItemSelectedListener(this);
        g.setUnselectedAlpha(0.65f);
   
        zujiditu = (ImageButton) findViewById(R.id.zujiditu);
        zujiditu.setOnClickListener(new View.OnClickListener() { 
            
        	@Override
			public void onClick(View v) {
               Intent intent = new Intent(GalleryActivity.this, ItemizedOverlayDemo.class);
            	startActivity(intent);

            }
        });
        
        ImageButton btn_ar = (ImageButton) findViewById(R.id.btn_ar);
        // When the location check returns false, a non-cancelable dialog with a single dismiss
        // button is shown and AR is not started; otherwise AR opens on top and this screen stays,
        // so back returns here.
        btn_ar.setOnClickListener(new View.OnClickListener() { 
           	@Override
			public void onClick(View v) {
            	LocationServiceSettings lsSetting = new LocationServiceSettings(GalleryActivity.this);
           		if (!(lsSetting.isLocationServiceAllowed())) {
           			AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
           			builder.setMessage(GalleryActivity.this.getResources().getString(R.string.system_ar_not_available_location_service_not_allow_msg))
           				   .setTitle(GalleryActivity.this.getResources().getString(R.string.system_ar_not_available_location_service_not_allow_title))
           				   .setCancelable(false)
           				   .setNegativeButton(GalleryActivity.this.getResources().getString(R.string.system_ar_not_available_location_service_not_allow_dismiss), new DialogInterface.OnClickListener() {
           					   public void onClick(DialogInterface dialog, int id) {
           						   dialog.cancel();
           					   }
           				   });
           			AlertDialog alert = builder.create();
           			alert.show();
           		} else {
           			progress_loading.bringToFront();
                   	progress_loading.setVisibility(View.VISIBLE);
                   	Intent intent = new Intent(GalleryActivity.this, ARView.class);
               		startActivity(intent);
            	}
            }
        });
        
        
        // This listener replaces the one set above, so a tap shows the spinner, opens the map and
        // also finishes this screen.
        zujiditu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	progress_loading.bringToFront();
                progress_loading.setVisibility(View.VISIBLE);
                Intent intent = new Intent(GalleryActivity.this, ItemizedOverlayDemo.class);
               
                startActivity(intent);
                GalleryActivity.this.finish();
            }
        });
        
        ImageButton btn_collectionPage = (ImageButton) findViewById(R.id.zhencangji);
        btn_collectionPage.setOnClickListener(new View.OnClickListener() { 
            
        	@Override
			public void onClick(View v) {
            	progress_loading.bringToFront();
            	progress_loading.setVisibility(View.VISIBLE);
                
               Intent intent = new Intent(GalleryActivity.this, badge.class);
            	startActivity(intent);
            	GalleryActivity.this.finish();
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
                
                GalleryActivity.this.finish();
            }
        });
        
        
        String filename;
        
		// Locale equality is exact: only zh_CN picks cn and only zh_TW picks tw; every other
		// locale, including other Chinese variants, falls back to en.
		if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
			filename = String.format("cn/%s.html", riqi[0]);
		else if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
			filename = String.format("tw/%s.html", riqi[0]);
		else
			filename = String.format("en/%s.html", riqi[0]);
		
        filename = "file:///android_asset/" + filename; 
       
        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = mWebView.getSettings();
        // Script must run for the page to reach the androidAppAction bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Bridge methods run on a WebView background thread, not the main thread, so the number is
        // forwarded as a Message to aHandler, which starts the activity on the main thread.
        mWebView.addJavascriptInterface(new Object()
        {
        	public void clickOnAndroid(int location)
        	{
                 Message m = new Message();
                 m.what = location;
                 aHandler.sendMessage(m);
        	}
        }, "androidAppAction");

        mWebView.loadUrl(filename);
        
        Bundle b = this.getIntent().getExtras();
       
        
        // Only the widget sends this extra. A year found in riqi selects its position; an
        // unmatched or empty year selects position 0, and a null value throws and is caught,
        // leaving the selection as it was.
        if(b != null && b.containsKey(WIDGET_PARAMETER)) {
        	
        	try {
        		
            	String year_selected = b.getString(WIDGET_PARAMETER);
        		
        		int gallery_pos = 0;
        		
        		for(int i = 0; i < riqi.length; i++) {
        			
        			if(year_selected.equals(riqi[i]))
        			{
        				gallery_pos = i;
        				break;
        			}
        		}
        		
        		g.setSelection(gallery_pos);
        	}
        	catch(Exception e) {
        		
        	}
        }
     }
	
	 @Override
		protected void onPause() {
		 // Sends queued tracking hits; the spinner is shown here so it is still up when the screen
		 // returns, until onResume hides it.
		 tracker.dispatch();
		 progress_loading.setVisibility(View.VISIBLE);
		 
		 super.onPause();
		}
		
		@Override
		protected void onDestroy() {
			 tracker.stopSession();
			 super.onDestroy();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			
			progress_loading.setVisibility(View.INVISIBLE);
			
		}
	 /**
	  * Created with the activity, so it handles messages on the main thread. Example:
	  * clickOnAndroid(3) stores 3 under Nlocation in SETTING_PREF, then opens the map screen.
	  */
	 Handler aHandler = new Handler()
	    {
	        public void handleMessage(Message msg) {
	        	nlocation = msg.what;
	            SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
	            Intent intent = new Intent(GalleryActivity.this, ItemizedOverlayDemo.class);
	        	
	        	settings.edit().putInt(Nlocation, nlocation).commit();
	        	startActivity(intent);
	        }
	    };

	   	
	    /**
	     * Also runs when setSelection picks a year in onCreate, replacing the first year's page;
	     * the asset path is built the same way as there.
	     */
	    public void onItemSelected(
	        AdapterView<?> adapter, View v, int position, long id) {

	        String select_year = riqi[position];

			String filename;
			
			if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
				filename = String.format("cn/%s.html", select_year);
			else if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
				filename = String.format("tw/%s.html", select_year);
			else
				filename = String.format("en/%s.html", select_year);
			
	        filename = "file:///android_asset/" + filename;
	         
			mWebView.loadUrl(filename);
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0) {
	
	    }
	    
	    /**
	     * Factory for the ImageSwitcher, which calls it to create its child views: black, centered
	     * images that fill the frame.
	     */
	    public View makeView() {
			ImageView i = new ImageView(this);
	        i.setBackgroundColor(Color.BLACK);
	        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        i.setLayoutParams(new FrameLayout.LayoutParams(
	                FrameLayout.LayoutParams.FILL_PARENT,
	                FrameLayout.LayoutParams.FILL_PARENT));
	        return i;
	    }


}
