package com.jalbelio.harmonia;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Two header texts above a two-page pager, as CheckListsActivity has them: a tap on a header turns
 * to its page, and the page in view gets the larger, coloured header.
 */
final class PagerHeaders {

    private PagerHeaders() {
    }

    static void bind(final ViewPager viewPager, final TextView first, final TextView second) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                style(first, position == 0);
                style(second, position == 1);
            }
        });
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    private static void style(TextView header, boolean selected) {
        header.setTextSize(selected ? 18 : 14);
        header.setTextColor(header.getContext().getColor(selected ? R.color.colorPrimary : R.color.backgroundProgressBar));
    }
}
