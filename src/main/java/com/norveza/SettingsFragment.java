/*
 * Builds the settings page in two passes. onActivityCreated finds each row and attaches a listener
 * that gets the preferences and the label or checkbox it changes. setUserVisibleHint reloads
 * labels, checkboxes and the account block from stored values whenever the page becomes visible.
 * Choice preferences are stored as indexes into string arrays that both methods build separately,
 * so the two copies must keep the same order and length. makeDefaultBrowser is static and takes
 * the fragment and a context explicitly.
 */
package com.norveza;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.analytics.Analytics;
import com.norveza.analytics.AppSettings;
import com.google.android.gms.plus.PlusOneButton;
import com.squareup.picasso.Picasso;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.text.DateFormat;
import java.util.Date;

/**
 * Settings page. Every control reads and writes the private "NorvezaPrefsFile" preferences. Labels
 * and checkboxes get their values in setUserVisibleHint, not when the view is created.
 */
public class SettingsFragment extends Fragment {
	/**
	 * Found in onActivityCreated and initialized in setUserVisibleHint, so it stays null until the
	 * view has been wired.
	 */
	private PlusOneButton plusOneButton = null;

	// Lets the user pick Norveza as the default browser: on N and later via the system settings,
	// before that by briefly enabling a helper activity and opening a link so the chooser shows up.
	static void makeDefaultBrowser(SettingsFragment fragment, Context context) {
		if (Build.VERSION.SDK_INT >= 24) {
			// Launched through the fragment, which must be attached; the toast only needs the
			// context.
			fragment.startActivity(new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"));
			Toast.makeText(context, context.getResources().getString(R.string.choose_norveza_alternate), Toast.LENGTH_LONG).show();
		} else {
			PackageManager packageManager = context.getPackageManager();
			ComponentName component = new ComponentName(context, MakeDefaultBrowserActivity.class);
			// DONT_KILL_APP changes the component's enabled state without stopping the app's
			// process.
			packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			Uri uri = Uri.parse("http://www.browser.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Lets the launch work when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// startActivity returns without waiting for the user's choice, so the helper is
			// switched off right after the launch request.
			packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			Toast.makeText(context, context.getResources().getString(R.string.choose_norveza), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Passed to each listener below that stores a choice.
		final SharedPreferences settings = getActivity().getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE);

		final View bubbleSize = getActivity().findViewById(R.id.bubble_size);
		final TextView bubbleSizeSelected = (TextView)getView().findViewById(R.id.bubble_size_selected);
		final CharSequence[] bubbleSizeChoice;
		// Position is the stored bubble_size index: 0 small, 1 medium, 2 large.
		bubbleSizeChoice = new CharSequence[3];
		bubbleSizeChoice[0] = getResources().getString(R.string.small);
		bubbleSizeChoice[1] = getResources().getString(R.string.medium);
		bubbleSizeChoice[2] = getResources().getString(R.string.large);

		// The listener gets the choices, the preferences and the label it should update.
		bubbleSize.setOnClickListener(new BubbleSizeDialogListener(this, bubbleSizeChoice, settings, bubbleSizeSelected));

		final View bubbleAlignment = getView().findViewById(R.id.bubble_alignment);
		final TextView bubbleAlignmentSelected = (TextView)getView().findViewById(R.id.bubble_alignment_selected);
		final CharSequence[] bubbleAlignmentChoice;
		// Position is the stored bubble_alignment index: 0 left, 1 right.
		bubbleAlignmentChoice = new CharSequence[2];
		bubbleAlignmentChoice[0] = getResources().getString(R.string.left);
		bubbleAlignmentChoice[1] = getResources().getString(R.string.right);

		bubbleAlignment.setOnClickListener(new BubbleAlignmentDialogListener(this, bubbleAlignmentChoice, settings, bubbleAlignmentSelected));

		// Quick read mode

		final CheckBox cb = (CheckBox)getView().findViewById(R.id.quick_read_mode_cb);
		
		// The checkbox's own change listener receives the preferences, while the row's click
		// listener receives the checkbox.
		cb.setOnCheckedChangeListener(new DefaultReaderToggleListener(this, settings));

		getView().findViewById(R.id.quick_read_mode).setOnClickListener(new DefaultReaderCheckBoxListener(this, cb));

		// Double tap to save

		final CheckBox dt = (CheckBox)getView().findViewById(R.id.double_tap_save_cb);
		
		dt.setOnCheckedChangeListener(new DoubleTapToggleListener(this, settings));

		getView().findViewById(R.id.double_tap_save).setOnClickListener(new DoubleTapCheckBoxListener(this, dt));
		getView().findViewById(R.id.make_default).setOnClickListener(new ClearCacheListener(this));

		// Fallback browser
		
		final View fallbackBrowser = getView().findViewById(R.id.fallback_browser);
		final TextView fallbackBrowserSelected = (TextView)getView().findViewById(R.id.fallback_browser_selected);
		
		fallbackBrowser.setOnClickListener(new ShareLinkListener(this, fallbackBrowserSelected));
		
		// Back action

		final View backAction = getView().findViewById(R.id.back_action);
		final TextView backActionSelected = (TextView)getView().findViewById(R.id.back_action_selected);
		final CharSequence[] backActionChoice;
		// Position is the stored back_action index: 0 minimize, 1 close link.
		backActionChoice = new CharSequence[2];
		backActionChoice[0] = getResources().getString(R.string.minimize);
		backActionChoice[1] = getResources().getString(R.string.close_link);

		backAction.setOnClickListener(new BackActionDialogListener(this, backActionChoice, settings, backActionSelected));
		
		// Enable JS
		
		final CheckBox enableJsCb = (CheckBox)getView().findViewById(R.id.enable_js_cb);
		
		enableJsCb.setOnCheckedChangeListener(new JavascriptToggleListener(this, settings));

		getView().findViewById(R.id.enable_js).setOnClickListener(new JavascriptCheckBoxListener(this, enableJsCb));
		
		// Google Plus One button
		
		plusOneButton = (PlusOneButton)getView().findViewById(R.id.plus_one_button);
		
		// Rate button
		
		getView().findViewById(R.id.rate_app).setOnClickListener(new RateAppListener(this));
		
		// Share app button

		getView().findViewById(R.id.share_app).setOnClickListener(new FeedbackListener(this));
		
		getView().findViewById(R.id.view_tutorial).setOnClickListener(new TutorialOptionsListener(this));

		// Profile and sign out. Wired whether or not the user is logged in yet: the block stays
		// hidden while logged out, and a sign-in during this page's life shows it.

		final View view = getView().findViewById(R.id.account_blk);
		final View signOutBtn = view.findViewById(R.id.sign_out_btn);

		signOutBtn.setOnClickListener(new LogoutListener(this, view));
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser) {
			final SharedPreferences settings = getActivity().getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE);

			int index;

			final TextView bubbleSizeSelected = (TextView)getView().findViewById(R.id.bubble_size_selected);
			// Defaults to 1, medium. A stored value outside 0 to 2 throws
			// ArrayIndexOutOfBoundsException at the lookup below.
			index = settings.getInt("bubble_size", 1);
			final CharSequence[] bubbleSizeChoice;
			bubbleSizeChoice = new CharSequence[3];
			bubbleSizeChoice[0] = getResources().getString(R.string.small);
			bubbleSizeChoice[1] = getResources().getString(R.string.medium);
			bubbleSizeChoice[2] = getResources().getString(R.string.large);
			bubbleSizeSelected.setText(bubbleSizeChoice[index]);
			
			final TextView bubbleAlignmentSelected = (TextView)getView().findViewById(R.id.bubble_alignment_selected);
			// Defaults to 1, right; only 0 and 1 fit the array.
			index = settings.getInt("bubble_alignment", 1);
			final CharSequence[] bubbleAlignmentChoice;
			bubbleAlignmentChoice = new CharSequence[2];
			bubbleAlignmentChoice[0] = getResources().getString(R.string.left);
			bubbleAlignmentChoice[1] = getResources().getString(R.string.right);
			bubbleAlignmentSelected.setText(bubbleAlignmentChoice[index]);

			CheckBox cb;

			cb = (CheckBox)getView().findViewById(R.id.quick_read_mode_cb);
			// Missing keys read as true here and for double-tap save and JavaScript, so all three
			// start checked.
			boolean istoShow = settings.getBoolean("default_reader", true);
			// setChecked calls the change listener set in onActivityCreated whenever the new state
			// differs from the current one.
			cb.setChecked(istoShow);
			
			cb = (CheckBox)getView().findViewById(R.id.double_tap_save_cb);
			istoShow = settings.getBoolean("double_tap_save", true);
			cb.setChecked(istoShow);

			final TextView fallbackBrowserSelected = (TextView)getView().findViewById(R.id.fallback_browser_selected);
			String name = settings.getString("default_browser_name", null);
			// With no saved name, the fixed prompt is shown.
			if (name != null) {
				fallbackBrowserSelected.setText(name);
			} else {
				fallbackBrowserSelected.setText("Choose a fallback browser");
			}
			
			final TextView backActionSelected = (TextView)getView().findViewById(R.id.back_action_selected);
			// Defaults to 0, minimize.
			index = settings.getInt("back_action", 0);
			final CharSequence[] backActionChoice;
			backActionChoice = new CharSequence[2];
			backActionChoice[0] = getResources().getString(R.string.minimize);
			backActionChoice[1] = getResources().getString(R.string.close_link);
			backActionSelected.setText(backActionChoice[index]);
			
			cb = (CheckBox)getView().findViewById(R.id.enable_js_cb);
			istoShow = settings.getBoolean("javascript_enabled", true);
			cb.setChecked(istoShow);

			// Profile and sign out

			View profile = getView().findViewById(R.id.account_blk);
			if (AppSettings.isUserLoggedIn(getActivity())) {
				TextView txt;
				
				// Name and picture load only while the block is hidden, so repeat visits while
				// logged in don't reload them. A logout hides the block, so the next login refills
				// both.
				if (profile.getVisibility() == View.GONE) {
					txt = (TextView)profile.findViewById(R.id.profile_name);
					// Without a stored user_name, the app_name_lowercase string is shown.
					txt.setText(settings.getString("user_name", getString(R.string.app_name_lowercase)));

					ImageView profilePic = (ImageView)profile.findViewById(R.id.profile_pic);
					// Example: if dpToPx gives 96 for 48, the picture is resized to 96 by 96 and
					// the transformation receives 48, half the side.
					int size = Analytics.dpToPx(getActivity(), 48);
					Picasso.with(getActivity())
							.load(settings.getString("user_profile_pic", ""))
							.resize(size, size)
							.transform(new RoundedTransformation(size/2, 0))
							.into(profilePic);
				}
				
				long lastSync = settings.getLong("last_data_sync_time", 0);
				// 0, the default, means no sync time is stored, and the last-synced line is then
				// left as it is.
				if (lastSync != 0) {
					// Epoch milliseconds formatted in the device's default locale style.
					String dt = DateFormat.getDateTimeInstance().format(new Date(lastSync));
					txt = (TextView)profile.findViewById(R.id.profile_last_synced);
					txt.setText(getActivity().getString(R.string.last_synced_at, dt));
					txt.setVisibility(View.VISIBLE);
				}
				
				profile.setVisibility(View.VISIBLE);
			} else {
				profile.setVisibility(View.GONE);
			}
			
			// Re-initialized on every visible hint with the store URL; 12 is the activity request
			// code the button uses.
			plusOneButton.initialize("https://play.google.com/store/apps/details?id=com.norveza", 12);
		}
	}
}
