package com.solritra.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose finger paging can be turned off. A horizontal swipe is then not a page
 * change but is reported to the touch event listener: direction 0 for left to right (towards the
 * previous page), 1 for right to left (towards the next one).
 */
public class CustomViewPager extends ViewPager {

    public interface CustomViewPagerTouchEventListener {
        void onSwipeToDirection(int direction);
    }

    private static final int MIN_SWIPE_DISTANCE_DP = 60;

    private boolean pagingEnabled = true;
    private CustomViewPagerTouchEventListener touchEventListener;
    private final int touchSlop;
    private float downX;
    private float downY;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setTouchEventListener(CustomViewPagerTouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    /**
     * With paging off, a horizontal move is taken from the pages so that onTouchEvent sees the
     * whole swipe; taps still reach them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(event.getX() - downX);
                return deltaX > touchSlop && deltaX > Math.abs(event.getY() - downY);
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float minSwipeDistance = MIN_SWIPE_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (touchEventListener != null && Math.abs(deltaX) >= minSwipeDistance
                        && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
                    touchEventListener.onSwipeToDirection(deltaX > 0 ? 0 : 1);
                }
                return true;
            default:
                return true;
        }
    }
}
