/*
 * Pages through library audiobooks in the full player, one fragment per book, each built with the
 * sample-book flag. It records each fragment as it is instantiated and forgets it when it is
 * destroyed, so getRegisteredFragment returns only live pages and null for any other position.
 */
package com.solritra.view.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solritra.persistence.model.BaseModel;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.view.fragment.FullPlayerBookFragment_;

import java.util.ArrayList;

public class FullPlayerBookAdapter extends FragmentStatePagerAdapter {

    private ArrayList<LibraryAudiobook> libraryBooks;
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private boolean isSampleBook;

    public FullPlayerBookAdapter(FragmentManager fragmentManager, ArrayList<LibraryAudiobook> libraryBooks, boolean isSampleBook) {
        super(fragmentManager);
        this.libraryBooks = libraryBooks;
        this.isSampleBook = isSampleBook;
    }

    @Override
    public int getCount() {
        // The list must be non-null, and its size sets the page count.
        return libraryBooks.size();
    }

    @Override
    public Fragment getItem(int position) {
        return FullPlayerBookFragment_.builder().libraryAudiobook(libraryBooks.get(position)).isSampleBook(isSampleBook).build();
    }

    public BaseModel getLibraryAudibook(int position) {
        return libraryBooks.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Registering the fragment after the base class returns means the map holds the one
        // actually attached, whether getItem built it new or it was restored.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }

    @Override
    public Parcelable saveState() {
        // With the saved states cleared, the base class has nothing to restore, so getItem
        // rebuilds the pages after recreation.
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
        }
        return bundle;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
