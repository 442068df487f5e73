/*
 * Builds the three tab pages of the settings screen's ViewPager in SettingsFragment:
 * solicitations, events and useful phone numbers.
 */
package com.jalbelio.harmonia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class SettingsPagerViewAdapter extends FragmentPagerAdapter {

    SettingsPagerViewAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment selectFragment = null;

        // Positions must match the header taps and onChangeTab in SettingsFragment (0
        // solicitations, 1 events, 2 phone numbers); any other position returns null.
        switch (position){
            case 0:
                selectFragment = new SettingsSolicitationFragment();
                break;

            case 1:
                selectFragment = new SettingsEventFragment();
                break;

            case 2:
                selectFragment = new SettingsUsefulPhoneNumberFragment();
                break;
        }

        return selectFragment;
    }

    @Override
    public int getCount() {
        return 3; //qtde de abas que a tela possui
    }
}
