/*
 * Supplies the two pages of the inspection-points pager: the active fragment at position 0 and the
 * inactive fragment at position 1.
 */
package com.jalbelio.harmonia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class RondaInspectionPointsPagerViewAdapter extends FragmentPagerAdapter {

    RondaInspectionPointsPagerViewAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment selectedFragment = null;

        // getCount returns 2, so the ViewPager asks only for positions 0 and 1 and the null
        // default is never returned.
        switch (position) {
            case 0 :
                selectedFragment = new RondaInspectionPointsActiveFragment();
                break;

            case 1 :
                selectedFragment = new RondaInspectionPointsInactiveFragment();
                break;
        }

        return selectedFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
