/*
 * Builds one equal-width TextView tab per adapter page and sends each tap to the pager. It listens
 * to the pager so that page changes recolour the tabs. The tabs and the pages share one index:
 * child i is page i, which both the click listeners and markTab rely on.
 */
package com.sf.sdk.ui.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sf.sdk.util.DensityUtils;
import com.sf.sdk.util.UiUtils;

/**
 * A row of tabs for a ViewPager, one per page titled by the pager's adapter. The current page's
 * tab is marked, and tapping a tab turns to its page.
 */
public class TabPageIndicator extends LinearLayout {

    /**
     * Set by setViewPager and read by the tab click listeners at tap time.
     */
    private ViewPager pager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Call after the pager has its adapter; the tabs are built from it once.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clears tabs from an earlier call so they are not stacked next to the new ones.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the loop index, so each listener keeps its own page number.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            // Ten dp on every side; at density 3 that is 30px.
            int padding = DensityUtils.dpToPx(getResources(), 10);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the row evenly; three tabs each take a third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // onPageSelected fires only on later changes, so the starting page is marked here.
        markTab(pager.getCurrentItem());
    }

    private void markTab(int position) {
        // Both colours are looked up by name on every call, so a missing name fails here when the
        // tabs are marked.
        int marked = UiUtils.getColor(getContext(), "R.color.sf_btn_protocol_color");
        int common = UiUtils.getColor(getContext(), "R.color.sf_common_text");
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Setting the selected state as well as the colour lets state-based backgrounds follow
            // the current tab.
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? marked : common);
        }
    }
}
