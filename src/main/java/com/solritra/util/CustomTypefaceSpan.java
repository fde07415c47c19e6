package com.solritra.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface, e.g. one loaded from the assets. The
 * family name is kept only for reference; the typeface decides the look.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final String family;
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        this.family = family;
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
