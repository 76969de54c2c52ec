package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the RTL view pager library, which no registry here serves: a plain ViewPager with
 * the view constructors. The tickets screen does its own RTL swapping of the buttons.
 */
public class RtlViewPager extends ViewPager {

    public RtlViewPager(final Context context) {
        super(context);
    }

    public RtlViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
