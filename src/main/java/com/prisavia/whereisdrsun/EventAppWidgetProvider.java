/*
 * Fills each home-screen widget instance with the next upcoming event, read from string-array
 * resources, and makes a tap open the timeline at that event's year. onUpdate parses the arrays
 * into EventObj records, picks one by comparing month and day with today, formats its date through
 * DisplayDate, and pushes the same texts and click intent to every widget id it receives.
 */
package com.prisavia.whereisdrsun;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class EventAppWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Upper bound on arrays probed, event_01 to event_26; absent ones are skipped.
	 */
	private static final int NumberOfEvent = 26;
	
	public class EventObj {
		
		public int Year = 0;
		public int Month = 0;
		public int Day = 0;
		public String Event = "";
		public String DateOption = "YMD";
		
		@Override
		public String toString() {
			return String.format("EventObj{Year: %d, Month: %02d, Day: %02d, Event: %s, DateOption: %s};", Year, Month, Day, Event, DateOption);	
		}
		
		/**
		 * Formats the date with the pattern in string resource widget_<DateOption>_format, e.g.
		 * widget_YMD_format by default; returns an empty string when that resource is absent or
		 * formatting throws.
		 */
		public String DisplayDate(Context context) {
			
			String sb = "";
			
			GregorianCalendar cal = new GregorianCalendar();
			
			// Calendar months are zero-based, so stored month 3 becomes index 2, March.
			cal.set(Year, Month - 1, Day);
			
			try {
				
				String widgetDateFormat = String.format("widget_%s_format", DateOption);
				
				int id = context.getResources().getIdentifier(widgetDateFormat, "string", context.getPackageName());
				
				if(id != 0){
					
					String dateFormat = context.getString(id);
					
					SimpleDateFormat sdf = new SimpleDateFormat(dateFormat); 
					
					sb = sdf.format(cal.getTime());
				}
				
			}	
			catch(Exception e) {	
			}
			
			return sb;
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		final int N = appWidgetIds.length;
		
		
		ArrayList<EventObj> eventList = new ArrayList<EventObj>();
		
		for(int i = 0; i < NumberOfEvent; i++) {
			
			// Names are 1-based and zero-padded: i = 0 gives event_01.
			String ArrayName = String.format("event_%02d", i + 1);
			
			int id = context.getResources().getIdentifier(ArrayName, "array", context.getPackageName());
			
			if(id != 0){
				
				String[] eventArray = context.getResources().getStringArray(id);
			
				if(eventArray != null){
				
					// Each array must hold year, month, day, title and date option in that order;
					// a non-numeric field or fewer than five items throws and the event is
					// dropped.
					try {
					
						EventObj event = new EventObj();
						event.Year = Integer.parseInt(eventArray[0]);
						event.Month = Integer.parseInt(eventArray[1]);
						event.Day = Integer.parseInt(eventArray[2]);
						event.Event = eventArray[3];
						event.DateOption = eventArray[4];
					
						eventList.add(event);
					
					}
					catch(Exception e) {
					
					}
				}
			}
		}
		
		GregorianCalendar now = new GregorianCalendar();
		
		int nowMonth = now.get(GregorianCalendar.MONTH) + 1;
		int nowDay = now.get(GregorianCalendar.DATE);
		
		EventObj displayEvent = null;
		
		// Takes the first event in resource order on or after today's month and day, ignoring the
		// year, so the result depends on array order. Example: on 10 March with 5 Feb, 12 Mar, 1
		// Apr, February is skipped and 12 Mar wins as 10 <= 12.
		for(int i = 0; i < eventList.size(); i++) {
			
			EventObj event = eventList.get(i);
			
			if(nowMonth <= event.Month) {
				
				if(nowMonth != event.Month) {
					
					displayEvent = event;
					
					break;
				}
				else if(nowDay <= event.Day) {
					
					displayEvent = event;
					
					break;
				}
			}
		}
		
		// When every event's date has passed this year, wrap around to the first one.
		if(displayEvent == null && eventList.size() > 0) {
			
			displayEvent = eventList.get(0);
		}
		
		String widgetDate = "";
		String widgetTitle = "";
		
		String widgetYear = "";
		
		// With no events the widget shows empty texts and passes an empty year, which matches no
		// timeline entry.
		if(displayEvent != null) {
			
			widgetDate = displayEvent.DisplayDate(context);
			widgetTitle = displayEvent.Event;
			
			widgetYear = String.valueOf(displayEvent.Year);
		}
		
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			Intent intent = new Intent(context, GalleryActivity.class);
			intent.putExtra(GalleryActivity.WIDGET_PARAMETER, widgetYear);
			// Every widget uses request code 0, so the system returns the same PendingIntent for
			// all of them; FLAG_UPDATE_CURRENT puts this update's year in it. Newer platforms
			// require a mutability flag, and nothing fills in this intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			// Get the layout for the App Widget and attach an on-click listener
			// to the button
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.event_app_widget);
			views.setTextViewText(R.id.widgetDate, widgetDate);
			views.setTextViewText(R.id.widgetTitle, widgetTitle);
			views.setOnClickPendingIntent(R.id.button1, pendingIntent);

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	

}
