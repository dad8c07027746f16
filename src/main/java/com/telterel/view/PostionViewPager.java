/*
 * Stacks a ViewPager and, over its bottom edge, a row of dot views, one per adapter page. The
 * adapter is kept here as well as in the pager so the row can be rebuilt from its count:
 * setAdapter and notifyDataSetChanged both rebuild the whole row, and each page change marks the
 * matching dot selected. With fewer than two pages the row is hidden.
 */
package com.telterel.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telterel.R;

/**
 * Banner: a ViewPager with a row of position dots at the bottom.
 */
public class PostionViewPager extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout dots;
    private PagerAdapter adapter;

    public PostionViewPager(Context context) {
        this(context, null);
    }

    public PostionViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostionViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewPager = new ViewPager(context);
        // An id lets the pager save and restore its state; fragment pager adapters also tag their
        // fragments with the container id.
        viewPager.setId(R.id.kit_banner_pager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the pager, so the dots are drawn over its pages.
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        dots.setGravity(Gravity.CENTER);
        // The dot margin doubles as the padding of the row.
        int padding = getResources().getDimensionPixelSize(R.dimen.kit_banner_dot_margin);
        dots.setPadding(padding, padding, padding, padding);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        updateDots();
    }

    /**
     * Tells the adapter its data changed and redraws the dots.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            // The pager hears of the change before updateDots reads its current item.
            adapter.notifyDataSetChanged();
        }
        updateDots();
    }

    private void updateDots() {
        // Every call rebuilds the row from scratch, so the dot count always equals the adapter's
        // count.
        dots.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        // Zero or one page needs no indicator, so the row is left empty and hidden.
        if (count < 2) {
            dots.setVisibility(View.GONE);
            return;
        }
        dots.setVisibility(View.VISIBLE);
        int size = getResources().getDimensionPixelSize(R.dimen.kit_banner_dot_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.kit_banner_dot_margin);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.kit_banner_dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            dots.addView(dot, lp);
        }
        int current = viewPager.getCurrentItem();
        // After the data shrinks the current item may lie past the new count, e.g. item 4 with 3
        // pages falls back to dot 0.
        selectDot(current < count ? current : 0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Exactly one dot is selected when position is in range; a position out of range
            // selects none.
            dots.getChildAt(i).setSelected(i == position);
        }
    }
}
