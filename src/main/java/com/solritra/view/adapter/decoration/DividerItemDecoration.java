/*
 * Draws the theme's list divider after each visible child of a RecyclerView and reserves space for
 * it. For vertical lists the divider goes below each child; for horizontal lists it goes to the
 * right. The constructor reads the drawable from the context theme and checks the orientation.
 * getItemOffsets pushes each item's bottom or right edge out by the drawable's intrinsic size.
 * onDraw then paints the drawable into exactly that gap, using each child's edge plus its margin.
 */
package com.solritra.view.adapter.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * Single-entry attribute set, so the resulting TypedArray holds the divider at index 0.
   */
  private static final int[] ATTRS = new int[]{
      android.R.attr.listDivider
  };

  public static final int HORIZONTAL_LIST = 0;
  public static final int VERTICAL_LIST = 1;

  private Drawable divider;
  private int orientation;

  public DividerItemDecoration(Context context, int orientation) {
    TypedArray a = context.obtainStyledAttributes(ATTRS);
    divider = a.getDrawable(0);
    // The TypedArray is released once the drawable has been read; the drawable itself stays in the
    // field.
    a.recycle();
    setOrientation(orientation);
  }

  public void setOrientation(int orientation) {
    // Only the two constants are accepted and anything else throws, so onDraw and getItemOffsets
    // can treat every value other than VERTICAL_LIST as horizontal.
    if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
      throw new IllegalArgumentException("Invalid orientation");
    }
    this.orientation = orientation;
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent) {
    if (orientation == VERTICAL_LIST) {
      drawVertical(c, parent);
    } else {
      drawHorizontal(c, parent);
    }
  }

  public void drawVertical(Canvas c, RecyclerView parent) {

    // The divider spans the parent's width inside its padding; a width of 1080 with 16 px padding
    // on each side gives left 16 and right 1064.
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
          .getLayoutParams();
      // Starts just past the child's bottom margin, which is where the offset from getItemOffsets
      // leaves room.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  public void drawHorizontal(Canvas c, RecyclerView parent) {

    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
          .getLayoutParams();
      final int left = child.getRight() + params.rightMargin;
      final int right = left + divider.getIntrinsicWidth();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    if (orientation == VERTICAL_LIST) {
      // Only the bottom edge (or the right edge, below) is offset, so no item gets a divider
      // before it and every item, the last one included, gets one after it.
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    } else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
  }
}
