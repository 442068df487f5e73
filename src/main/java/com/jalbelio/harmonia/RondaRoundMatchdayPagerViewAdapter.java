/*
 * Supplies exactly two pages: a new active-list fragment for position 0 and an inactive-list
 * fragment for position 1. Because getCount returns 2, the pager asks only for those positions and
 * never receives the null default.
 */
package com.jalbelio.harmonia;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * ViewPager view adapter class for the slide between active/inactive (RoundMatchday)
 */

class RondaRoundMatchdayPagerViewAdapter extends FragmentPagerAdapter {

    public RondaRoundMatchdayPagerViewAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    // Returns fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        Fragment createFragment = null;
        switch(position){
            case 0:
                createFragment = new RondaRoundMatchdaysActiveFragment();
                break;
            case 1:
                createFragment = new RondaRoundMatchdaysInactiveFragment();
                break;
        }
        return createFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
