/*
 * Horizontal tab strip. setViewPager records the pager and its current page, then builds one
 * TextView tab per adapter title; clicking a tab selects that page on the pager. The forwarded
 * scroll and select callbacks update currentPosition and currentPositionOffset, which onDraw reads
 * to paint a full-width underline and a sliding indicator. Call notifyDataSetChanged again
 * whenever the adapter's pages change; setShouldExpand calls it itself.
 */
package com.selrador.inkjet.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of a ViewPager, with an indicator under the current one. It does
 * not listen to the pager itself: the screen owns the pager's page listener and forwards the three
 * page events here.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * The scroll view's only child, holding the tabs; onDraw sizes the underline to its width.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private boolean shouldExpand;
    /**
     * ARGB defaults: an opaque gray indicator and a mostly transparent black underline.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    /**
     * The tab the indicator starts from, and how far it has moved toward the next tab, from 0 to
     * 1.
     */
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the viewport so that expanded tabs spread across the full width when they fit.
        setFillViewport(true);
        // Ensures onDraw runs so the underline and indicator get painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // LayoutParams here resolves to FrameLayout.LayoutParams, inherited through
        // HorizontalScrollView.
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        underlineColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        currentPosition = pager.getCurrentItem();
        // Must come after the pager is assigned, because notifyDataSetChanged reads pager.
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // With no pager or no adapter, the strip stays empty.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // 12 dp of side padding, which is 12 px at density 1 and 36 px at density 3.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Expanded tabs get width 0 and weight 1, so n tabs split the width equally; otherwise
            // each tab wraps its title.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the drag, and positionOffset is its fraction toward
        // the next page.
        currentPosition = position;
        currentPositionOffset = positionOffset;
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by the offset share of its width. Example: left 300, width
            // 100, offset 0.5 and a 400-wide strip give 300 + 50 − 150 = 200.
            // HorizontalScrollView.scrollTo clamps out-of-range values.
            scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Resets the offset so the indicator snaps fully under the selected tab.
        currentPositionOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(underlineColor);
        // A 2 dp underline across the whole tab row, drawn before the 3 dp indicator so the
        // indicator covers it.
        canvas.drawRect(0, height - 2 * density, tabsContainer.getWidth(), height, paint);
        View tab = tabsContainer.getChildAt(currentPosition);
        // With no tab at currentPosition, as before the tabs are built, only the underline is
        // drawn.
        if (tab == null) {
            return;
        }
        // Between two pages the indicator slides from one tab towards the next.
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // The last tab has no next tab, so its indicator stays put.
        if (currentPositionOffset > 0 && next != null) {
            // Example: the tab spans 0 to 100, the next spans 100 to 250, and the offset is 0.4,
            // giving left 40 and right 160.
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - 3 * density, right, height, paint);
    }
}
