/*
 * Attaches itself to a view in the constructor, records where each touch goes down, and on lift
 * compares the displacement with a distance in pixels to pick a swipe, a touch or nothing.
 */
package com.solritra.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Listens to the touches on a view and reports each finished gesture once: a horizontal move of
 * at least MIN_SWIPE_DISTANCE_DP is a swipe in that direction, a lift without leaving the touch
 * slop is a touch, anything else is ignored.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum SwipeTypeEnum {
        TOUCH, LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    public interface OnSwipeEvent {
        void swipeEventDetected(View view, SwipeTypeEnum swipeType);
    }

    private static final int MIN_SWIPE_DISTANCE_DP = 60;

    private final View view;
    private final int touchSlop;
    private final float minSwipeDistance;
    private OnSwipeEvent swipeEventListener;
    private float downX;
    private float downY;

    public SwipeDetector(View view) {
        this.view = view;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // 60 dp in pixels; e.g. density 2.0 gives 120 px.
        this.minSwipeDistance = MIN_SWIPE_DISTANCE_DP * view.getResources().getDisplayMetrics().density;
        // Replaces any touch listener the view already had.
        view.setOnTouchListener(this);
    }

    public void setOnSwipeListener(OnSwipeEvent listener) {
        this.swipeEventListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down is what makes the view send the later events of the
                // gesture here.
                return true;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // With 120 px: down at (100,100) and up at (250,140) give dx 150 and dy 40, so
                // LEFT_TO_RIGHT; up at (100,300) is vertical and beyond the slop, so nothing is
                // reported.
                if (Math.abs(deltaX) >= minSwipeDistance && Math.abs(deltaX) > Math.abs(deltaY)) {
                    notifySwipe(deltaX > 0 ? SwipeTypeEnum.LEFT_TO_RIGHT : SwipeTypeEnum.RIGHT_TO_LEFT);
                } else if (Math.abs(deltaX) <= touchSlop && Math.abs(deltaY) <= touchSlop) {
                    notifySwipe(SwipeTypeEnum.TOUCH);
                }
                return true;
            // Consuming every event keeps the view's own click handling from running; a cancelled
            // gesture reports nothing.
            default:
                return true;
        }
    }

    private void notifySwipe(SwipeTypeEnum swipeType) {
        if (swipeEventListener != null) {
            swipeEventListener.swipeEventDetected(view, swipeType);
        }
    }
}
