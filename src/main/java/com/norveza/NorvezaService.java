/*
 * Keeps the app's browsing overlay alive as a foreground service. onCreate sets up crash
 * reporting, analytics and preferences. It then either sends the user to TutorialActivity when
 * overlays are not permitted, or creates the ViewController, registers three receivers, listens
 * for call state and posts a notification that broadcasts "stopService". Each start command
 * carrying a "url" extra is opened after a short delay, saved by the double-tap rule, or queued
 * for session restore when redelivered. stopNorveza undoes what onCreate set up and stops the
 * service.
 */
package com.norveza;

import io.fabric.sdk.android.Fabric;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebIconDatabase;

import com.crashlytics.android.Crashlytics;
import com.norveza.analytics.Analytics;
import com.norveza.analytics.AppSettings;
import com.norveza.analytics.DeviceInfo;

public class NorvezaService extends Service {

	private PhoneStateListener phoneListener;
	private BroadcastReceiver stopReceiver;
	private BroadcastReceiver closeDialogsReceiver;
	private BroadcastReceiver clickReceiver;	
	ViewController controller;
		
	/**
	 * Built in the constructor so stopNorveza always has the same instances to unregister, even
	 * when onCreate took the permission branch and registered none.
	 */
	public NorvezaService(){
		super();
		this.phoneListener = new CallStateListener(this);
		this.stopReceiver = new NorvezaServiceReceiver(this);
		this.closeDialogsReceiver = new ConditionalServiceReceiver(this);
		this.clickReceiver = new UrlIntentReceiver(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		
		Fabric.with(this, new Crashlytics());
		Analytics.init(this.getApplication());		

		AppSettings.init(this);
		
		AppSettings.loadPreferences(this);
				
		if(DeviceInfo.sdkVersion < 18) WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());

		// From API 23 overlays need a runtime permission; without it the tutorial opens and the
		// service stops itself, leaving controller null and nothing registered.
		if(DeviceInfo.sdkVersion > 22 && !Settings.canDrawOverlays(this)){
			Intent i = new Intent(getApplicationContext(), TutorialActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(i);
		    stopSelf();
		} else {

			this.controller = new ViewController(this);

			IntentFilter filter = new IntentFilter("stopService");
			registerReceiver(this.stopReceiver, filter);
			filter = new IntentFilter("click");
			registerReceiver(this.clickReceiver, filter);
			filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
			registerReceiver(this.closeDialogsReceiver, filter);
	
			// A failure here only loses call-state updates; the rest of the setup continues.
			try{
				TelephonyManager telManager = (TelephonyManager) getApplicationContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				telManager.listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}catch (Exception ex){
				Log.d("fs", "cannot access telephony service");
			}
					
			Intent i = new Intent("stopService");
			PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification notif;
			
			NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.notif_icon)
				.setColor(getResources().getColor(R.color.blue))
				.setPriority(Notification.PRIORITY_MIN)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(getResources().getString(R.string.notif_close_norveza))
				.setContentIntent(pi);
			
			notif = notifBuilder.build();
			startForeground(1, notif);
		}
			
	}
	
	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		
		// A start without a url opens nothing; the service is stopped only when no tabs are open.
		if(i == null || !i.hasExtra("url")){
			Log.d("fs", "intent null");
			if(AppSettings.getTabCount() == 0){
				stopNorveza();
			} 
			return Service.START_NOT_STICKY;
		}
		
		// START_FLAG_REDELIVERY is set when the system resends an intent that this service kept
		// earlier by returning START_REDELIVER_INTENT.
		final boolean isRedelivered = ((flags & Service.START_FLAG_REDELIVERY) == Service.START_FLAG_REDELIVERY);			
		boolean startNow = true;

		if(isRedelivered){ // intent redelivered after the service was restarted
			// A redelivered url is not opened now; if handleRestoreSession keeps startNow true, it
			// is appended to the pending urls.
			startNow = handleRestoreSession(i, startNow);
			if(startNow){
				AppSettings.getPendingUrls().add(i.getStringExtra("url"));
			}
		} else {
			if (AppSettings.isDoubleTapSaveEnabled()) {
				startNow = handleDoubleTap(i, startNow);
				if (startNow) {
					// The 500 ms delay exceeds the 450 ms double-tap window, so a second tap on
					// the same url reaches onStartCommand before this task runs.
					new Handler().postDelayed(new UrlIntentTask(this, i), 500);
				}
			} else {
				new Handler().postDelayed(new UrlIntentTask(this, i), 500);
			}
		}

		if(startNow){
			// Asks the system to redeliver this intent if the service is killed, which leads to
			// the isRedelivered branch above.
			return Service.START_REDELIVER_INTENT;	
		}
		
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Lets the controller lay out its views again after a rotation or other configuration
		// change.
		controller.relayout();
	}

	// a second request for the same url within 450 ms saves it instead of opening it
	private boolean handleDoubleTap(Intent i, boolean startNow) {
		// The last url and time are updated on every call before the comparison, so each tap is
		// measured against the one just before it. A tap at 1000 ms followed by the same url at
		// 1300 ms gives a delay of 300 and is saved; a third at 1900 ms gives 600 and opens
		// normally.
		String prevUrl = AppSettings.getLastUrl();
		AppSettings.setLastUrl(i.getStringExtra("url"));
		long delay = System.currentTimeMillis() - AppSettings.getLastUrlTime();
		AppSettings.setLastUrlTime(System.currentTimeMillis());
		// getLastUrl now returns the url stored above, so this compares the current url with the
		// previous one.
		if(delay < 450 && AppSettings.getLastUrl().equals(prevUrl)){
			startNow = false;
			AppSettings.setSkipNextUrl(true);
			String url = i.getStringExtra("url");
			controller.saveArticle(url, null, "double_tap");
			// With no tabs left the service stops right after the save.
			if(AppSettings.getTabCount() == 0) stopNorveza();
		}
		return startNow;
	}

	private boolean handleRestoreSession(Intent i, boolean startNow) {
		// The restore offer is shown once: the flag is cleared afterwards even when showing the
		// snackbar threw a SecurityException.
		if(AppSettings.shouldOfferSessionRestore()){
			try{
				SnackbarBuilder sessionDialog = new SnackbarBuilder(getApplicationContext())
					.setAnalyticsName("Restore Session");

				sessionDialog.setRestoreSessionTitle(R.string.restore_session)
					.setActionText(R.string.restore)
					.setActionListener(new ListLoadClickListener(this, sessionDialog));

				sessionDialog.show(6000);
				
			} catch(SecurityException sx){
				Log.e("fs", sx.getMessage(), sx);
			}
			AppSettings.setOfferSessionRestore(false);
		} else {
			// Without an offer, a redelivered url is dropped and the service stops when nothing is
			// pending; otherwise startNow stays true and the caller queues the url.
			if(AppSettings.getPendingUrls().isEmpty()){
				startNow = false;
				stopNorveza();
			}
		}
		return startNow;
	}
	
	public final void stopNorveza(){
		// Ends a running demo through the broadcast NorvezaDemoService listens for.
		if(AppSettings.isDemoRunning()) sendBroadcast(new Intent("finishDemo"));
		// One try covers all three calls, so the first receiver that is not registered skips the
		// remaining ones.
		try{
			unregisterReceiver(this.stopReceiver);
			unregisterReceiver(this.clickReceiver);
			unregisterReceiver(this.closeDialogsReceiver);
		} catch (IllegalArgumentException ixe){
			Log.d("fs", "Receiver not registered");
		}
		try{
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);			
		} catch (SecurityException ex){
			Log.d("fs", "cannot access telephony service");
		}
		// onCreate makes no controller when the overlay permission is missing.
		if(this.controller != null) this.controller.destroy();
	    stopForeground(true);
	    stopSelf();
	}	
}
