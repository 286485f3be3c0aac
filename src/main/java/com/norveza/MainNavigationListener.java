/*
 * Maps bottom-navigation taps to pager pages: history to 0, saved to 1 and settings to 2, the same
 * order in which MainPagerAdapter builds its fragments.
 */
package com.norveza;

import android.view.MenuItem;

final class MainNavigationListener implements android.support.design.widget.BottomNavigationView.OnNavigationItemSelectedListener
{
    private MainActivity activity;

    MainNavigationListener(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch(item.getItemId())
        {
            case R.id.action_settings:
                // Passing false jumps straight to the page without the sliding animation.
                activity.viewPager.setCurrentItem(2, false);
                break;
            case R.id.action_history:
                activity.viewPager.setCurrentItem(0, false);
                break;
            case R.id.action_saved:
                activity.viewPager.setCurrentItem(1, false);
                break;
            default:
                // Returning false for an unknown id tells the bottom bar not to mark that item as
                // selected.
                handled = false;
                break;
        }
        return handled;
    }
}
