package com.solritra.view.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solritra.R;
import com.solritra.view.activity.CarouselResultsActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The store: tabs for browsing the sections, the genres (categories) and explore. A deep link
 * may name a section, whose full list is then opened, or a list type, which picks the tab of that
 * name ("browse", "categories" or "explore").
 */
@EFragment(R.layout.fragment_discover)
public class DiscoverFragment extends BaseFragment {

    private static final String[] TAB_LIST_TYPES = {"browse", "categories", "explore"};
    private static final int[] TAB_TITLES = {R.string.browse, R.string.categories, R.string.explore};

    @FragmentArg
    String sectionId;

    @FragmentArg
    String listType;

    @ViewById
    TabLayout tabs;

    @ViewById
    ViewPager pager;

    /**
     * The section is opened once, not again when the fragment is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && sectionId != null) {
            CarouselResultsActivity_.intent(this).storeListing(true).filter(true).sort(true).sectionId(sectionId).start();
        }
    }

    @Override
    @AfterViews
    void afterViewsInjection() {
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return BrowseFragment_.builder().build();
                    case 1:
                        return CategoriesFragment_.builder().build();
                    default:
                        return ExploreFragment_.builder().build();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        tabs.setupWithViewPager(pager);

        for (int i = 0; i < TAB_LIST_TYPES.length; i++) {
            if (TAB_LIST_TYPES[i].equalsIgnoreCase(listType)) {
                pager.setCurrentItem(i, false);
            }
        }
    }
}
