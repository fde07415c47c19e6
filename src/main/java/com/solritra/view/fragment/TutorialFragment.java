/*
 * Shows one page of a tutorial chosen by the pageNumber argument: positions 0, 1 and 2 each
 * inflate their own layout, and that page's message text gets an italic font. On detach it sets
 * the base Fragment's private child fragment manager field to null through reflection.
 */
package com.solritra.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solritra.R;
import com.solritra.util.Utils;

import java.lang.reflect.Field;

public class TutorialFragment
    extends Fragment
{


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout;
        // A bundle without pageNumber gives page 0, but getArguments() itself must be non-null
        // here.
        int position = getArguments().getInt("pageNumber", 0);
        switch (position) {
            case  0 :
                layout = ((RelativeLayout) inflater.inflate(R.layout.fragment_tutorial_page_one, container, false));
                break;

            case  1 :
                layout = ((RelativeLayout) inflater.inflate(R.layout.fragment_tutorial_page_two, container, false));
                break;

            case  2 :
                layout = ((RelativeLayout) inflater.inflate(R.layout.fragment_tutorial_page_three, container, false));
                break;

            default:
                layout = null;
                break;

        }
        TextView message = ((TextView) layout.findViewById(R.id.message));
        // Each page layout must contain a TextView with id message for the font to be applied.
        Utils.setFont(message, "Georgia-Italic.ttf");
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the private child fragment manager through reflection
        try {
            // Looks up the private field by name; if it is absent or inaccessible, the checked
            // exception is rethrown as a RuntimeException, which makes onDetach fail.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
