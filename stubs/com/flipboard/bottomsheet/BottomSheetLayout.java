// A small replacement for Flipboard's bottom sheet layout, written for this project.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the screen content and, on request, shows one sheet view anchored to its bottom over a dim
 * backdrop. Tapping the backdrop dismisses the sheet.
 */
public class BottomSheetLayout extends FrameLayout {

    private static final int DIM_COLOR = Color.argb(0x80, 0, 0, 0);

    private View backdrop;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the given view as the sheet, replacing a sheet that is already showing. */
    public void showWithSheetView(View sheetView) {
        if (isSheetShowing()) {
            dismissSheet();
        }
        backdrop = new View(getContext());
        backdrop.setBackgroundColor(DIM_COLOR);
        backdrop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.sheetView = sheetView;
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /** Removes the sheet and its backdrop. */
    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
        if (backdrop != null) {
            removeView(backdrop);
            backdrop = null;
        }
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }
}
