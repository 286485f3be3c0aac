/*
 * Supplies the three main pages to the pager and remembers the tag under which each page's
 * fragment was added, so a live fragment can be found later through the fragment manager. The
 * pager calls instantiateItem, which records the tag, and getItem is consulted only when no
 * fragment exists yet for that position.
 */
package com.norveza;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

final class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{
    /**
     * Kept so fragments can be looked up by the tags recorded below.
     */
    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Maps page position to fragment tag and fills in as pages are instantiated; a repeated
     * position replaces its old tag.
     */
    private Map<Integer, String> fragmentTags;
    private MainActivity activity;

    MainPagerAdapter(MainActivity activity, android.support.v4.app.FragmentManager fm)
    {
        super(fm);
        this.activity = activity;
        this.fragmentManager = fm;
        this.fragmentTags = new HashMap<>();
    }

    @Override
    public final int getCount()
    {
        // The page count is the size of what bottomNav.getMenu() returns.
        return this.activity.bottomNav.getMenu().size();
    }

    @Override
    public final Fragment getItem(final int position)
    {
        // Positions outside 0 to 2 fall through and return null.
        Fragment fragment = null;
        switch(position)
        {
            case 0:
                fragment = Fragment.instantiate(this.activity, HistoryFragment.class.getName(), null);
                break;
            case 2:
                fragment = Fragment.instantiate(this.activity, SettingsFragment.class.getName(), null);
                break;
            case 1:
                fragment = Fragment.instantiate(this.activity, SavedItemsFragment.class.getName(), null);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        Object obj = super.instantiateItem(container, position);
        // The superclass returns either a fragment the manager already holds or one just built by
        // getItem, so recording the tag here covers both cases.
        if(obj instanceof Fragment)
        {
            // record the fragment tag here.
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            this.fragmentTags.put(position, tag);
        }
        return obj;
    }

    final Fragment getFragment(int position)
    {
        // looks up the tag recorded for page 1, whatever position is passed
        String tag = this.fragmentTags.get(1);
        // Returns null until page 1 has been instantiated at least once.
        return tag == null ? null : this.fragmentManager.findFragmentByTag(tag);
    }
}
