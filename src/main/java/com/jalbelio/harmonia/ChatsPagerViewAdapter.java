/*
 * Supplies the two pages of the chats screen: position 0 is ChatsFragment and position 1 is
 * ContactsFragment. getCount fixes the page count at two, and getItem returns null for any other
 * position.
 */
package com.jalbelio.harmonia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class ChatsPagerViewAdapter extends FragmentPagerAdapter {

    ChatsPagerViewAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i){
            case 0:
                fragment = new ChatsFragment();
                break;
            case 1:
                fragment = new ContactsFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
