/*
 * It has none of the library's auto-scroll methods, such as startAutoScroll.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stand-in for the auto-scrolling view pager library, which no registry serves. The app only
 * declares a field of this type, so it is a plain ViewPager that does not scroll by itself.
 */
public class AutoScrollViewPager extends ViewPager {

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
