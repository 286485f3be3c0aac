package com.norveza;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.norveza.analytics.Analytics;

final class RateAppListener implements View.OnClickListener {
    private SettingsFragment fragment;

    RateAppListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Uri uri = Uri.parse("market://details?id=" + fragment.getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
           fragment.getActivity().startActivity(goToMarket);
           // The event is tracked only after the store launch succeeds.
           Analytics.track("Rate App")
               .send();
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(),
                fragment.getResources().getString(R.string.market_launch_failed),
                Toast.LENGTH_SHORT).show();
        }
    }
}
