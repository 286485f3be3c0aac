package com.norveza;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norveza.analytics.Analytics;
import com.norveza.analytics.DeviceInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Card showing icons of installed apps taken from DeviceInfo.demoApps; each icon gets its own
 * HowToClickListener carrying that package name.
 */
public class HowToCard extends FrameLayout {

    final Activity activity;

    public HowToCard(Activity activity) {
        super(activity);
        this.activity = activity;
        populateApps();
    }

    private void populateApps() {
        // The view inflates into itself, so the findViewById below searches the inflated card.
        this.inflate(this.activity, R.layout.howto_card, this);
        LinearLayout appsLayout = (LinearLayout) this.findViewById(R.id.apps);
        List<String> apps = Arrays.asList(DeviceInfo.demoApps);
        PackageManager pm = this.activity.getPackageManager();
        // added counts icons actually added and i walks the package list. The loop stops at three
        // icons or at the end of the list, so an empty list adds nothing.
        int added = 0;
        int i = 0;
        // Show the icons of up to three installed apps
        while (i < apps.size() && added < 3) {
            String app = apps.get(i);
            if (Analytics.isAppInstalled(this.activity, app)) {
                try {
                    ImageView img = new ImageView(this.activity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // 8 dp converted to pixels for this display, e.g. 16 px at density 2.0.
                    layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.getResources().getDisplayMetrics());
                    layoutParams.rightMargin = layoutParams.leftMargin;
                    img.setLayoutParams(layoutParams);
                    // If the package disappears after the install check, this throws before
                    // addView, nothing is added and the count is unchanged.
                    img.setImageDrawable(pm.getApplicationIcon(app));
                    appsLayout.addView(img);
                    img.setOnClickListener(new HowToClickListener(this, app));
                    added++;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            i++;
        }
        this.setOnClickListener(new NoOpHowToClickListener(this));
        this.setOnLongClickListener(new NoOpHowToLongClickListener(this));
    }

}
