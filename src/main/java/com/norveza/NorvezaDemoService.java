/*
 * Runs a foreground demo that opens another installed app and floats a draggable instruction
 * bubble over it in its own window. onCreate registers a receiver for the "finishDemo" broadcast,
 * which the notification also fires when tapped. It also sets the shared demo flag that
 * NorvezaService.stopNorveza checks before sending that same broadcast. onStartCommand picks the
 * target app, launches it and builds the overlay once; any failure there ends in stopDemo, which
 * undoes the receiver, overlay, flag and foreground state.
 */
package com.norveza;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.norveza.analytics.AppSettings;
import com.norveza.analytics.Analytics;
import com.norveza.analytics.DeviceInfo;

public class NorvezaDemoService extends Service {

	/**
	 * Created with the service instance, registered in onCreate and unregistered in stopDemo.
	 */
	private BroadcastReceiver finishReceiver = new DemoServiceReceiver(this);
	WindowManager windowManager;
	FrameLayout overlayView;

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the demo is driven only by start commands and the broadcast.
		return null;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		
		windowManager = (WindowManager)getSystemService(Service.WINDOW_SERVICE);
		
		IntentFilter filter = new IntentFilter("finishDemo");
		registerReceiver(finishReceiver, filter);
		
		Intent i = new Intent("finishDemo");
		// Tapping the notification broadcasts the same "finishDemo" action the receiver above
		// listens for.
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notif;
		
		NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.notif_icon)
			.setColor(getResources().getColor(R.color.blue))
			.setPriority(Notification.PRIORITY_HIGH)
			.setContentTitle(getResources().getString(R.string.notif_demo_on))
			.setContentText(getResources().getString(R.string.notif_exit_demo))
			.setContentIntent(pi);
		
		notif = notifBuilder.build();
		// Id 2 keeps this notification separate from the one NorvezaService posts with id 1.
		startForeground(2, notif);
		
		AppSettings.setDemoRunning(true);
	}

	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		// dest starts null and is set only by a "to" extra or an installed app from the list;
		// source is null when the intent has no "from" extra.
		String source, dest = null;
		try{
		if(i != null){
			source = i.getStringExtra("from");
			
			if(i.hasExtra("to")){
				dest = i.getStringExtra("to");
			} else {
				// the last installed app of the list is used
				String[] apps = DeviceInfo.demoApps;
				// Walks the first 11 entries of DeviceInfo.demoApps; later matches overwrite
				// earlier ones, so with entries 2 and 7 installed dest ends up as apps[7].
				for(int app = 0; app < 11; app++){
					if(Analytics.isAppInstalled(this, apps[app])) dest = apps[app];
				}
			}
			
			// getLaunchIntentForPackage returns null for a package without a launch activity, so
			// addFlags then throws and the catch below shows the toast and stops the demo.
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(dest);
			// Required when starting an activity from a Service context.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launchIntent);
			
			// The bubble is built once; later start commands only relaunch the target app and keep
			// the existing overlay, its listeners and the analytics event from the first run.
			if(this.overlayView == null){
			
				DisplayMetrics dm = getResources().getDisplayMetrics();
				
				this.overlayView = new FrameLayout(this);				
				final FrameLayout bubbleParent = this.overlayView;
	
				View.inflate(this, R.layout.demo_view, bubbleParent);			
					
				// TYPE_PHONE draws over other apps, and FLAG_NOT_FOCUSABLE leaves key input with
				// the app underneath.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, 
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_PHONE, 
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
						PixelFormat.TRANSPARENT);
				
				params.gravity = Gravity.TOP | Gravity.LEFT;
				// Centred at 90% of the screen width: on a 1080 px wide screen the width is 972
				// and x is 54, leaving 54 px on each side. y puts the top edge at 60% of the
				// height, 1152 on a 1920 px screen.
				params.width = (int)(0.9*dm.widthPixels);
				params.x = (int)(0.05*dm.widthPixels);
				
				bubbleParent.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);    
				params.y = (int)(0.6*dm.heightPixels);
					
				windowManager.addView(bubbleParent, params);
				
				ImageView exp = (ImageView)bubbleParent.findViewById(R.id.unfold);
				// The listener gets the same params object that was passed to addView, plus the
				// display metrics.
				exp.setOnClickListener(new BubbleExpandClickListener(this, exp, params, dm));
				
				// Facebook and Twitter get a troubleshoot panel that can be swapped with the main
				// one; every other target gets a "got it" button instead.
				if(dest.equals("com.facebook.katana") || dest.equals("com.twitter.android")){
										
					bubbleParent.findViewById(R.id.ts_option).setVisibility(View.VISIBLE);
					
					final View demoLayout = bubbleParent.findViewById(R.id.demo_layout);
					final View tsLayout = bubbleParent.findViewById(R.id.ts_layout);
					
					demoLayout.findViewById(R.id.troubleshoot).setOnClickListener(new PanelSwapClickListener(this, tsLayout, demoLayout));
					
					tsLayout.findViewById(R.id.go_back).setOnClickListener(new PanelToggleClickListener(this, demoLayout, tsLayout));
					
					TextView ts_detail = (TextView)demoLayout.findViewById(R.id.ts_detail);
					
					// Twitter replaces the image and both instruction texts; Facebook keeps the
					// layout's defaults and only fills ts_detail.
					if(dest.equals("com.twitter.android")){						
						ImageView ts_img = (ImageView)tsLayout.findViewById(R.id.ts_img);
						ts_img.setImageResource(R.drawable.twi_menu);
						((TextView)bubbleParent.findViewById(R.id.ts_inst_1)).setText(getResources().getString(R.string.ts_inst_twi_1));
						((TextView)bubbleParent.findViewById(R.id.ts_inst_2)).setText(getResources().getString(R.string.ts_inst_twi_2));
						ts_detail.setText(getResources().getString(R.string.ts_detail, "Twitter"));
					} else {
						ts_detail.setText(getResources().getString(R.string.ts_detail, "Facebook"));
					}
					
				} else {
					
					View got_it = bubbleParent.findViewById(R.id.got_it);
					got_it.setVisibility(View.VISIBLE);
					got_it.setOnClickListener(new DemoServiceClickListener(this));
					
				}
				
				// Checked separately from the branch above, so this text is set whichever panel
				// the target got.
				if("com.google.android.googlequicksearchbox".equals(dest)){
					TextView detail = (TextView)bubbleParent.findViewById(R.id.demo_inst);
					detail.setText(getResources().getString(R.string.demo_inst_search));
				}
				
				bubbleParent.setOnTouchListener(new BubbleDragTouchListener(this, dm));
				
				// Sent only when the overlay is first created.
				Analytics.track("Demo").put("from", source).put("to", dest).send();									
			}
		}
		
		} catch (Exception ex){
			Toast.makeText(this, "Oops. Something went wrong. Failed to start Norveza demo", Toast.LENGTH_SHORT).show();
			stopDemo();
		}
					
		// The demo is not restarted if the system kills the service.
		return START_NOT_STICKY;
	}
	
	public final void stopDemo(){
		// unregisterReceiver throws IllegalArgumentException when the receiver is no longer
		// registered, for example on a second call; the exception is logged and the steps after it
		// are not reached.
		try {
			AppSettings.setDemoRunning(false);
			unregisterReceiver(this.finishReceiver);
			if(this.overlayView != null){
				windowManager.removeView(overlayView);
				this.overlayView = null;
			}
			stopForeground(true);
			stopSelf();
		} catch (IllegalArgumentException ex){
			Crashlytics.getInstance().core.logException(ex);
		}
	}
}
