/*
 * Reads a color attribute from the theme declared for the application package, so callers such as
 * a service get the themed color without an activity.
 */
package com.solritra.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

public class ResourceHelper {
    public static int getThemeColor(Context context, int attributeId, int defaultColor) {
        String pkg = context.getPackageName();
        int theme;
        Context pkgContext;
        try {
            pkgContext = context.createPackageContext(pkg, 0);
            // Applies the app's declared theme to a package context. An attribute missing from
            // that theme yields defaultColor, while NameNotFoundException returns 0.
            theme = context.getPackageManager()
                    .getApplicationInfo(pkg, 0).theme;
            pkgContext.setTheme(theme);

            TypedArray taColor = pkgContext.getTheme().obtainStyledAttributes(new int[]{attributeId});
            int color = taColor.getColor(0, defaultColor);
            taColor.recycle();
            return color;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
