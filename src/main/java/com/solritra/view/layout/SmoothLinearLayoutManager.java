/*
 * Makes smoothScrollToPosition scroll at a fixed pace per inch, so the same distance takes the
 * same time on any screen density. A LinearSmoothScroller is built for each call, aimed at the
 * position, and handed to startSmoothScroll.
 */
package com.solritra.view.layout;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smoothScrollToPosition glides at MILLISECONDS_PER_INCH and stops
 * with the target item at the start of the list.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {

    /**
     * Time to scroll one inch: at 100 ms per inch, a jump of five inches takes about half a
     * second.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;

    /**
     * Kept because each LinearSmoothScroller made in smoothScrollToPosition needs a context.
     */
    private final Context context;

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getHorizontalSnapPreference() {
                // Snapping to start lines the target's leading edge up with the list's leading
                // edge, whichever way the list scrolls.
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at densityDpi 400 this is 100 / 400 = 0.25 ms, so 400
                // pixels (one inch) take 100 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
