/*
 * Extends BrowseAdapter by filling in its dependencies and running selected calls on a chosen
 * thread. Instances come from the getInstance_ factories, whose constructors call init_. init_
 * reads a string resource, fetches the catalog, account and subscription controllers and the
 * library DAO for the current context, sets the base class's context, and only then calls setUp.
 * The UI-updating overrides post the base method to the main thread with UiThreadExecutor, while
 * loadCarouselData and loadSubscription run the base method on BackgroundExecutor. Each of these
 * overrides therefore returns before the base work has run.
 */
package com.solritra.view.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.controller.AccountController_;
import com.solritra.controller.CatalogController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.model.Section;
import com.solritra.controller.response.GetSectionItemListResponse;
import com.solritra.persistence.LibraryDAO_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class BrowseAdapter_
    extends BrowseAdapter
{

    private Context context_;

    /**
     * Set only by the two-argument factory and null otherwise.
     */
    private Object rootFragment_;

    private BrowseAdapter_(Context context) {
        super();
        context_ = context;
        init_();
    }

    private BrowseAdapter_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BrowseAdapter_ getInstance_(Context context) {
        return new BrowseAdapter_(context);
    }

    public static BrowseAdapter_ getInstance_(Context context, Object rootFragment) {
        return new BrowseAdapter_(context, rootFragment);
    }

    private void init_() {
        bookNotAvailableTerritory = context_.getResources().getString(com.solritra.R.string.book_not_available_territory);
        catalogController = CatalogController_.getInstance_(context_);
        accountController = AccountController_.getInstance_(context_);
        subscriptionController = SubscriptionController_.getInstance_(context_);
        libraryDAO = LibraryDAO_.getInstance_(context_);
        context = context_;
        // Called last so that setUp sees every field assigned above.
        setUp();
    }

    /**
     * Re-runs all of init_ with the new context, so the controllers, DAO and string are fetched
     * again and setUp runs a second time.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void removeSection(final int sectionIndex) {
        // Posted with zero delay, so the section is removed on the main thread at some point after
        // this method has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call runs the base implementation; a plain call would
                // re-enter this override and keep posting without end.
                BrowseAdapter_.super.removeSection(sectionIndex);
            }

        }, 0L);
    }

    @Override
    void updateDailyDealUi(final DailyDealViewHolder dailyDealViewHolder, final GetSectionItemListResponse response, final boolean dailyDealInStore, final int dailyDealCurrentPage, final Section weeklyDailyDealSection) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseAdapter_.super.updateDailyDealUi(dailyDealViewHolder, response, dailyDealInStore, dailyDealCurrentPage, weeklyDailyDealSection);
            }

        }, 0L);
    }

    @Override
    void updateRegularUi(final RegularViewHolder regularViewHolder, final GetSectionItemListResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseAdapter_.super.updateRegularUi(regularViewHolder, response);
            }

        }, 0L);
    }

    @Override
    void updateFeaturedUi(final FeaturedViewHolder featuredViewHolder, final Section section) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseAdapter_.super.updateFeaturedUi(featuredViewHolder, section);
            }

        }, 0L);
    }

    @Override
    void updateTabletFeaturedUi(final TabletFeaturedViewHolder tabletFeaturedViewHolder, final int sectionIndex, final Section section) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseAdapter_.super.updateTabletFeaturedUi(tabletFeaturedViewHolder, sectionIndex, section);
            }

        }, 0L);
    }

    @Override
    void updateRotatingUi(final RotatingViewHolder rotatingViewHolder, final GetSectionItemListResponse response, final Section section) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseAdapter_.super.updateRotatingUi(rotatingViewHolder, response, section);
            }

        }, 0L);
    }

    @Override
    public void updateSection(final int sectionIndex, final Section section) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseAdapter_.super.updateSection(sectionIndex, section);
            }

        }, 0L);
    }

    @Override
    public void refreshRotatingEndCap() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseAdapter_.super.refreshRotatingEndCap();
            }

        }, 0L);
    }

    @Override
    void loadCarouselData(final RecyclerView.ViewHolder holder, final int position, final Section section) {
        // Runs the base loader on a BackgroundExecutor worker with no delay while the caller
        // continues at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BrowseAdapter_.super.loadCarouselData(holder, position, section);
                } catch (Throwable e) {
                    // Failures in the background task go to the default uncaught-exception handler
                    // for the worker thread instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loadSubscription() {
        // Follows the same pattern as loadCarouselData: the base method runs on a worker thread
        // and its errors go to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BrowseAdapter_.super.loadSubscription();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
