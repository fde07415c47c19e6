package com.solritra.view.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.internal.CollapsingTextHelper;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

/**
 * A TextInputLayout whose hint can have one typeface and size while it sits in the field
 * (expanded) and another once it floats above it (collapsed). TextInputLayout sets both at once
 * only, so the hint's helper is reached through its field.
 */
public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context) {
        super(context);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpandedTypeface(Typeface typeface) {
        getCollapsingTextHelper().setExpandedTypeface(typeface);
    }

    public void setCollapsedTypeface(Typeface typeface) {
        getCollapsingTextHelper().setCollapsedTypeface(typeface);
    }

    /**
     * The size is in pixels.
     */
    public void setExpandedTextSize(int size) {
        getCollapsingTextHelper().setExpandedTextSize(size);
    }

    /**
     * The size is in pixels.
     */
    public void setCollapsedTextSize(int size) {
        getCollapsingTextHelper().setCollapsedTextSize(size);
    }

    private CollapsingTextHelper getCollapsingTextHelper() {
        try {
            Field field = TextInputLayout.class.getDeclaredField("collapsingTextHelper");
            field.setAccessible(true);
            return (CollapsingTextHelper) field.get(this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
