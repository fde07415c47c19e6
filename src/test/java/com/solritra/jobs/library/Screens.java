package com.solritra.jobs.library;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts and views of every window the app shows (activities, dialogs, sheets), topmost window last. */
final class Screens {

    private Screens() {
    }

    static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            for (View view : shown(root)) {
                if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    texts.add(((TextView) view).getText().toString());
                }
            }
        }
        return texts;
    }

    /** The shown view, in the topmost window that has one, whose text is the given one; null if none. */
    static View withText(String text) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            for (View view : shown(roots.get(i))) {
                if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The shown view with this id in the topmost window that has one, or null. */
    static View withId(int id) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            for (View view : shown(roots.get(i))) {
                if (view.getId() == id) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Types the text into the shown field with this id, replacing what it held. */
    static void type(int id, String text) {
        ((TextView) withId(id)).setText(text);
    }

    /** Clicks the shown view with this text: as an item of its list, or through its nearest clickable ancestor. */
    static void click(String text) {
        View view = withText(text);
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\" in " + texts());
        }
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        Listener.idle();
    }

    static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
