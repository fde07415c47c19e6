/*
 * Drives the browse screen by fetching the landing catalog sections in the background and
 * reshaping them into one list: carousel sections are merged into one, and the daily deal is moved
 * after the new releases sections. That list is handed to a BrowseAdapter bound to the
 * RecyclerView. Card menu actions cover wish list changes, marking a book finished or unfinished,
 * sharing, sample or full playback, and download control. The networked actions run as background
 * tasks and return to the UI thread through updateAdapter, sendEvent, showProgress and showError.
 * Bus events from other screens keep the cards' credit, wish list, purchase and download state in
 * step, and the shared progressDialog and user fields link these steps together.
 */
package com.solritra.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.CatalogController;
import com.solritra.controller.LibraryController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.Context;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Product;
import com.solritra.controller.model.Section;
import com.solritra.controller.model.SectionItem;
import com.solritra.controller.request.AddToWishListRequest;
import com.solritra.controller.request.DeleteFromWishListRequest;
import com.solritra.controller.request.GetSectionListRequest;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.response.AddToWishListResponse;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetSectionListResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.PurchaseAudiobookResponse;
import com.solritra.espresso.IdlingCallback;
import com.solritra.espresso.IdlingListener;
import com.solritra.otto.events.AudiobookAddedToWishListEvent;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.AudiobookRemoveFromWishListEvent;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.SubscriptionUpdatedEvent;
import com.solritra.otto.events.UserLoggedInEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.LibraryTask;
import com.solritra.util.Utils;
import com.solritra.view.activity.BaseActivity;
import com.solritra.view.activity.MainActivity;
import com.solritra.view.activity.SignUpActivity_;
import com.solritra.view.adapter.BookCardAdapter;
import com.solritra.view.adapter.BrowseAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlayerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

/**
 * The generated subclass injects the layout, string resources, views and beans declared below, and
 * then calls afterViewsInjection once the views are bound. The IdlingListener methods at the end
 * report busy and idle while loadData runs.
 */
@EFragment(R.layout.fragment_browse)
public class BrowseFragment extends BaseFragment implements IdlingListener {

    /**
     * markAs and purchaseAudiobook pass the marking and purchasing strings through String.format
     * with the audiobook title. The marked_as strings are shown unchanged once the change has been
     * saved.
     */
    @StringRes(R.string.marking_as_finished) String markingAsFinished;
    @StringRes(R.string.marked_as_finished) String markedAsFinished;
    @StringRes(R.string.marking_as_unfinished) String markingAsUnfinished;
    @StringRes(R.string.marked_as_unfinished) String markedAsUnfinished;
    @StringRes(R.string.purchasing_audiobook) String purchasingAudiobook;
    @StringRes(R.string.item_added_to_your_library) String itemSuccessfullyAddedToYourLibrary;
    @StringRes(R.string.unexpected_error_please_try_again) String unexpectedErrorTryAgain;
    /**
     * This string is filled with the server's response text when a purchase reply exists but is
     * not a success. The plain unexpectedError string covers a null reply.
     */
    @StringRes(R.string.unexpected_error_please_try_again_with_code) String unexpectedErrorTryAgainWithCode;
    @StringRes(R.string.unexpected_error) String unexpectedError;
    @StringRes(R.string.book_not_available_territory) String bookNotAvailableTerritory;
    @StringRes(R.string.wishlist_added) String itemSuccessfullyAddedToWishList;
    @StringRes(R.string.wishlist_removed) String itemSuccessfullyRemovedFromWishList;
    /**
     * loadData shows this instead of loading when there is no connection, and the rows already
     * shown stay as they are.
     */
    @StringRes(R.string.offline_catalog) String offlineCatalog;
    @StringRes(R.string.dismiss) String dismiss;

    @ViewById(android.R.id.list) RecyclerView list;

    /**
     * This outer adapter holds one row per section. Rows with book cards expose their own
     * BookCardAdapter through getBookCardAdapterForSectionIndex, which the updateAdapter methods
     * use.
     */
    @Bean BrowseAdapter adapter;
    /**
     * The local store is used to read the current user and to look up library entries by id before
     * download actions and marking finished.
     */
    @Bean LibraryDAO libraryDAO;
    @Bean CatalogController catalogController;
    @Bean LibraryController libraryController;
    @Bean BillingController billingController;
    @Bean SubscriptionController subscriptionController;
    @Bean LibraryTask libraryTask;

    /**
     * Built from the sections_no_see_all resource array in afterViewsInjection.
     */
    private ArrayList<String> recommendationsSections;
    /**
     * showProgress, showError, markAs and purchaseAudiobook share this field. showProgress
     * replaces it with a new dialog on each call, so later dismiss calls act on the most recent
     * dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * This stays null until loadData reads the user from the store or a login event arrives. While
     * it is null, addToWishList sends the user to sign-up instead of calling the server.
     */
    private User user;

    @Override
    void afterViewsInjection() {
        // The adapter starts with the last credit count stored by purchaseAudiobook, falling back
        // to 0 when nothing has been saved yet.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", 0);
        int availableCredit = sharedPreferences.getInt("com.solriTra.AVAILABLE_CREDIT", 0);

        recommendationsSections = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sections_no_see_all)));

        // The adapter needs the hosting MainActivity and its layout, so this cast requires the
        // fragment to be hosted by MainActivity.
        adapter.setActivity((MainActivity) getActivity());
        adapter.setLayout(((MainActivity) getActivity()).getLayout());
        adapter.setCreditsAvailable(availableCredit);
        adapter.setDefaultSortField(SortField.MOST_POPULAR_THIS_WEEK);
        // Pressing play on a card plays the sample rather than the owned book, and the click is
        // always reported as handled.
        adapter.setPlayClickListener(new BookCardAdapter.OnPlayClickListener() {
            @Override
            public boolean onPlayClicked(Object model) {
                ((MainActivity) getActivity()).getAudiobookPlayer().playSample((Audiobook) model);
                return true;
            }
        });
        adapter.setMenuItemClickListener(new BrowseAdapter.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item, Object model, Section section, Integer sectionIndex) {
                // The MenuItem form forwards to the id form so that both entry points share one
                // switch.
                return onMenuItemClick(item.getItemId(), model, section, sectionIndex);
            }

            @Override
            public boolean onMenuItemClick(int itemId, Object model, Section section, Integer sectionIndex) {
                // Every case casts model to Audiobook, so any row that offers these menu ids must
                // carry an Audiobook.
                switch (itemId) {
                    case R.id.preview:
                        ((MainActivity) getActivity()).getAudiobookPlayer().playSample((Audiobook) model);

                        return true;
                    case R.id.clear_progress:
                        // Clearing progress reuses markAs with finished set to false, which
                        // rewinds saved progress to the start of the first chapter.
                        markAs((Audiobook) model, false);

                        break;
                    case R.id.mark_as_finished:
                        markAs((Audiobook) model, true);

                        return true;
                    // Builds a plain-text send intent with the title as the subject and the share
                    // URL as the body, then lets the user pick the target app through a chooser.
                    case R.id.share:
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_SUBJECT, ((Audiobook) model).getTitle());
                        share.putExtra(Intent.EXTRA_TEXT, Utils.getShareURL((Audiobook) model));
                        share.setType("text/plain");

                        // getContext returns null once the fragment is detached, and in that case
                        // the share sheet is simply not shown.
                        if (getContext() != null) {
                            getContext().startActivity(Intent.createChooser(share, getContext().getResources().getString(R.string.share)));
                        }

                        return true;
                    case R.id.add_wishlist:
                        addToWishList((Audiobook) model, section, sectionIndex);

                        return true;
                    case R.id.remove_wishlist:
                        removeFromWishList((Audiobook) model, section, sectionIndex);

                        return true;
                    // Plays the owned copy by its library id, unlike the preview case, which plays
                    // a sample.
                    case R.id.play_audiobook:
                        ((MainActivity) getActivity()).getAudiobookPlayer().play(((Audiobook) model).getLibraryAudiobookId());

                        return true;
                    // The downloader calls take the library entry's code, so each download case
                    // first loads the LibraryAudiobook by the id stored on the card's Audiobook.
                    case R.id.download_to_device:
                    case R.id.resume_download:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().download(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) model).getLibraryAudiobookId()).getCode());

                        return true;
                    case R.id.pause_download:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().pause(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) model).getLibraryAudiobookId()).getCode());

                        return true;
                    case R.id.cancel_download:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().cancel(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) model).getLibraryAudiobookId()).getCode());

                        break;
                    case R.id.remove_from_device:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().delete(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) model).getLibraryAudiobookId()).getCode());

                        return true;
                }

                // This line is reached for ids that are not listed and for cases that break
                // instead of returning, so the click is reported as not consumed.
                return false;
            }
        });

        // Sections are stacked as vertical rows in the RecyclerView bound to android.R.id.list.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only reload the catalog if there is no data in it
        if (adapter == null || adapter.getItemCount() == 0) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the catalog load and the end-cap reload by their @Background ids, interrupting
        // them if they are running. Wish list, mark-finished and purchase tasks have other ids or
        // none, so they keep running past the pause.
        BackgroundExecutor.cancelAll("load_data_browse", true);
        BackgroundExecutor.cancelAll("load_rotating_endcap", true);
    }

    /**
     * Runs off the UI thread under the id that onPause cancels. Results reach the screen only
     * through updateUi.
     */
    @Background(id = "load_data_browse")
    void loadData() {
        // Checked before any work, so a fragment for which isFragmentBeyingDiscarded reports true
        // does not touch the activity or the network.
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        // When offline, nothing is requested and the adapter keeps whatever it already shows.
        if (ConnectivityUtils.isConnected(getActivity())) {
            // These are the ids of the sections counted as new releases, and only they move the
            // daily deal insertion point.
            ArrayList<String> newReleasesSections = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sections_new_releases)));
            // A value of 0 means no new releases section has been seen yet; in that case a daily
            // deal is simply appended.
            int lastNewRelease = 0;

            // Get the current user
            user = libraryDAO.getUser();

            // Tells the idling hook that the screen is busy. The matching true call at the end
            // runs on both the online and the offline path.
            notifyIdlingResource(false);

            // Load Content
            GetSectionListRequest getSectionListRequest = new GetSectionListRequest(new ArrayList<Context>() {
                {
                    // One request fetches the regular landing sections together with the carousel
                    // and daily deal features that are reshaped below.
                    add(Context.LANDING_SECTIONS);
                    add(Context.LANDING_FEATURE_CAROUSEL);
                    add(Context.LANDING_FEATURE_DAILY_DEAL);
                }
            });
            GetSectionListResponse getSectionListResponse = (GetSectionListResponse) catalogController.getSectionList(getSectionListRequest);

            // A null or unsuccessful response leaves the current list as it is, and no error is
            // shown.
            if (getSectionListResponse != null && getSectionListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                List<Section> sectionList = getSectionListResponse.getSectionList();
                // Holds the rebuilt list in display order. For example, the server order
                // new-release N, carousel A with items, carousel B without items, daily deal D,
                // other S becomes [N, D, A, S]. A then holds A's first item plus a link item made
                // from B.
                List<Section> updatedSectionList = new ArrayList<>();
                //Store the reference to the first carousel section we encounter, so the rest of the carousel sections can be added to it
                Section carouselSection = null;

                /*
                 * Carousel sections are merged into the first one; a daily deal section is placed
                 * right after the last new releases section seen so far.
                 */
                for (Section section : sectionList) {
                    // Sections without a type are dropped entirely, whatever their context.
                    if (section.getSectionType() == null) {
                        continue;
                    }

                    // Within the carousel, only single-audiobook and link features are kept;
                    // themed features and any other types are skipped.
                    if (section.getSectionContext() == Context.LANDING_FEATURE_CAROUSEL) {
                        if (section.getSectionType() == SectionType.FEATURE_THEMED) {
                            continue;
                        } else if (section.getSectionType() != SectionType.FEATURE_SINGLE_AUDIOBOOK && section.getSectionType() != SectionType.FEATURE_LINK) {
                            continue;
                        }

                        /*
                         * The first carousel section is added to the list; the items of the following
                         * carousel sections are merged into it.
                         */
                        if (carouselSection == null) {
                            carouselSection = section;

                            // A first carousel section without items becomes a one-item link
                            // slide, built from its target URL and its mobile background URL.
                            if (carouselSection.getSectionItemList() == null || carouselSection.getSectionItemList().isEmpty()) {
                                SectionItem sectionItem = new SectionItem();
                                sectionItem.setFeatureLinkId(carouselSection.getTargetUrl());
                                sectionItem.setBackgroundUrl(carouselSection.getMobileBackgroundUrl());

                                carouselSection.setSectionItemList(new ArrayList<SectionItem>());
                                carouselSection.getSectionItemList().add(sectionItem);
                                carouselSection.getTitles().add(carouselSection.getTitle());

                                updatedSectionList.add(carouselSection);
                            } else {
                                // Otherwise only its first item is kept and given the section's
                                // non-mobile background URL, and one title is appended for that
                                // slide.
                                SectionItem sectionItem = carouselSection.getSectionItemList().get(0);
                                sectionItem.setBackgroundUrl(carouselSection.getBackgroundUrl());

                                carouselSection.setSectionItemList(new ArrayList<SectionItem>());
                                carouselSection.getSectionItemList().add(sectionItem);
                                carouselSection.getTitles().add(carouselSection.getTitle());

                                updatedSectionList.add(carouselSection);
                            }

                            // The merged carousel takes the position of the first carousel
                            // section, and later carousel sections never get a row of their own.
                            continue;
                        }

                        // Later carousel sections are folded into the first one. An empty section
                        // adds a link slide from its target and mobile background URLs; otherwise
                        // its first item is added with the section's background URL, along with
                        // one title.
                        if (section.getSectionItemList() == null || section.getSectionItemList().isEmpty()) {
                            SectionItem sectionItem = new SectionItem();
                            sectionItem.setFeatureLinkId(section.getTargetUrl());
                            sectionItem.setBackgroundUrl(section.getMobileBackgroundUrl());

                            carouselSection.getTitles().add(section.getTitle());
                            carouselSection.getSectionItemList().add(sectionItem);

                            continue;
                        }

                        SectionItem item = section.getSectionItemList().get(0);
                        item.setBackgroundUrl(section.getBackgroundUrl());

                        carouselSection.getSectionItemList().add(item);
                        carouselSection.getTitles().add(section.getTitle());

                        continue;
                    }

                    //Daily deal gets placed after the last new releases section, so it doesn't appear at the bottom of the list
                    if (section.getSectionContext() == Context.LANDING_FEATURE_DAILY_DEAL && lastNewRelease != 0) {
                        // Inserting at lastNewRelease shifts every later row down by one place.
                        // The index is not advanced, so a second daily deal would be placed in
                        // front of the first.
                        updatedSectionList.add(lastNewRelease, section);
                    } else {
                        updatedSectionList.add(section);
                    }

                    //Remember the position right after the last new releases section
                    if (newReleasesSections.contains(section.getId())) {
                        // The size after adding is the index just past this section when the
                        // section was appended, so the next daily deal lands directly after it.
                        lastNewRelease = updatedSectionList.size();
                    }
                }

                // Hands the list to the UI thread, which replaces the adapter's whole section
                // list.
                updateUi(updatedSectionList);
            }
        } else {
            // When offline, only a short notice is shown over the activity content.
            Snackbar.make(getActivity().findViewById(android.R.id.content), offlineCatalog, Snackbar.LENGTH_SHORT).show();
        }

        notifyIdlingResource(true);
    }

    /**
     * Reloads the landing sections and swaps in the first rotating end cap found for the row at
     * sectionIndex. The updateAdapter methods call this on tablets after a change on that row.
     */
    @Background(id = "load_rotating_endcap")
    void loadRotatingEndCap(int sectionIndex) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        GetSectionListRequest getSectionListRequest = new GetSectionListRequest(new ArrayList<Context>() {
            {
                add(Context.LANDING_SECTIONS);
            }
        });
        GetSectionListResponse getSectionListResponse = (GetSectionListResponse) catalogController.getSectionList(getSectionListRequest);

        if (getSectionListResponse != null && getSectionListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
            for (Section section : getSectionListResponse.getSectionList()) {
                if (section.getSectionType() == SectionType.ROTATING_END_CAP) {
                    // Only the first ROTATING_END_CAP section is used, and if none comes back the
                    // row stays as it was.
                    adapter.updateSection(sectionIndex, section);
                    break;
                }
            }
        }
    }

    /**
     * Runs in the background. On success it updates the card through updateAdapter on the UI
     * thread and tells other subscribers through the bus.
     */
    @Background(id = "add_to_wish_list")
    void addToWishList(Audiobook audiobook, Section section, Integer sectionIndex) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        // Without a user, the sign-up screen opens with internalSign set and no request is sent.
        if (user != null) {
            // Add to wish list on server
            AddToWishListRequest request = new AddToWishListRequest(audiobook.getCode());
            AddToWishListResponse response = (AddToWishListResponse) libraryController.addToWishList(request);

            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                Snackbar.make(getView(), itemSuccessfullyAddedToWishList, Snackbar.LENGTH_LONG)
                        .setAction(dismiss, null)
                        .show();

                // The server's wish list item id is passed to the card adapter and into the event
                // along with the book.
                updateAdapter(audiobook, response.getWishListItemId(), section.getSectionType(), sectionIndex);
                sendEvent(new AudiobookAddedToWishListEvent(audiobook, response.getWishListItemId()));

                localyticsReporter.reportWishListChanged(audiobook, true);
            }
        } else {
            SignUpActivity_.intent(this).internalSign(true).start();
        }
    }

    @Background(id = "remove_from_wish_list")
    void removeFromWishList(Audiobook audiobook, Section section, Integer sectionIndex) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        // Remove from wish list on server
        DeleteFromWishListRequest request = new DeleteFromWishListRequest(audiobook.getWishListItemId());
        // Deletion is keyed by the audiobook's wish list item id, not by its code, and the request
        // does not check the user field.
        CommonResponse response = libraryController.deleteFromWishList(request);

        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            Snackbar.make(getView(), itemSuccessfullyRemovedFromWishList, Snackbar.LENGTH_LONG)
                    .setAction(dismiss, null)
                    .show();

            // Passes null for the item id, where an add passes the id returned by the server.
            updateAdapter(audiobook, null, section.getSectionType(), sectionIndex);
            sendEvent(new AudiobookRemoveFromWishListEvent(audiobook));

            localyticsReporter.reportWishListChanged(audiobook, false);
        }
    }

    /**
     * Marks a library book as finished or unfinished. Online, it asks the server first and stops
     * if that fails; offline, it flags the entry for a later sync and goes ahead. Local progress,
     * dates and playback are then adjusted, and a bus event is posted.
     */
    @Background(id = "mark_finished")
    void markAs(Audiobook audiobook, boolean finished) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        // The card's library id must match a stored entry, because the code below reads from that
        // entry on every path.
        LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, audiobook.getLibraryAudiobookId());
        boolean marked = false;

        // Mark Completed
        if (ConnectivityUtils.isConnected(getContext())) {
            // The dialog message is the title formatted into the finishing or unfinishing string.
            showProgress(String.format(finished ? markingAsFinished : markingAsUnfinished, audiobook.getTitle()));

            MarkFinishedRequest request = new MarkFinishedRequest(libraryAudiobook.getCode(), finished);
            LibraryResponse response = libraryController.markFinished(request);

            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                marked = true;
            } else {
                // On failure nothing local changes, and showError also closes the progress dialog.
                showError(unexpectedErrorTryAgain);
            }
        } else {
            // When offline, the change is recorded as an update that needs server sync, so the
            // local result is applied now and the server learns of it later.
            libraryAudiobook.setActionType(ActionType.ACTION_UPDATE);
            libraryAudiobook.setShouldSyncWithServer(true);

            marked = true;
        }

        if (marked) {
            // Codes are compared by intValue, so two boxed codes holding the same number match.
            LibraryAudiobook playing = ((MainActivity) getActivity()).getAudiobookPlayer().getCurrentlyPlayingAudiobook();

            // Stop playback if the finished audiobook is the one playing
            if (finished && playing != null && playing.getCode().intValue() == libraryAudiobook.getCode().intValue()) {
                ((MainActivity) getActivity()).getAudiobookPlayer().stop(true);
            }

            localyticsReporter.reportMarkFinished(libraryAudiobook, finished);

            // Chapters come from the linked Audiobook. A null or empty list skips the progress
            // changes below, but the dates are still saved.
            List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();

            if (finished) {
                if (chapters != null && !chapters.isEmpty()) {
                    Progress progress = libraryAudiobook.getProgress();

                    // Create progress record on the fly in case no progress is present
                    if (progress == null) {
                        // A missing progress record is created here, so a finished book that has
                        // chapters always ends with one.
                        progress = new Progress();

                        libraryAudiobook.setProgress(progress);
                    }

                    // When finished, the position sits at the end of the last chapter. For
                    // example, chapters of duration 600000 and 900000 give chapter two at position
                    // 900000.
                    Chapter lastChapter = chapters.get(chapters.size() - 1);

                    progress.setCode(libraryAudiobook.getCode());
                    progress.setPosition(lastChapter.getDuration());
                    progress.setChapter(lastChapter);

                    progress.save();
                }
            } else {
                // Unfinishing only rewinds an existing progress record to position 0 in the first
                // chapter; it never creates one.
                Progress progress = libraryAudiobook.getProgress();

                if (progress != null && chapters != null && !chapters.isEmpty()) {
                    Chapter firstChapter = chapters.get(0);

                    progress.setPosition(0L);
                    progress.setChapter(firstChapter);

                    progress.save();
                }

                // Restart Playback
                LibraryAudiobook current = ((MainActivity) getActivity()).getAudiobookPlayer().getCurrentlyPlayingAudiobook();

                // Plays again only if this exact book is the one currently playing. If nothing is
                // loaded, or this book is loaded but not playing, the player is stopped without
                // clearing it. Another book's playback is left alone.
                if (current == null || (current.equals(libraryAudiobook) && ((MainActivity) getActivity()).getAudiobookPlayer().getState() != PlayerState.PLAYING)) {
                    ((MainActivity) getActivity()).getAudiobookPlayer().stop(false);
                } else if (current.equals(libraryAudiobook)) {
                    ((MainActivity) getActivity()).getAudiobookPlayer().play(libraryAudiobook.getCode());
                }
            }

            // Save Audiobook
            if (libraryAudiobook.getFirstPlayDate() == null) {
                // The first play date is set once, by marking as well as by playing, and is never
                // overwritten here.
                libraryAudiobook.setFirstPlayDate(new Date());
            }

            // The completed date is stamped when finishing and cleared to null when unfinishing.
            libraryAudiobook.setCompletedDate(finished ? new Date() : null);

            libraryAudiobook.save();

            // The dialog exists only if showProgress ran in this call or an earlier one, hence the
            // null check on the offline path.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), finished ? markedAsFinished : markedAsUnfinished, Snackbar.LENGTH_LONG).show();

            // Lets other bus subscribers refresh the book's finished state.
            sendEvent(new LibraryAudiobookFinishedEvent(libraryAudiobook, finished));
        }
    }

    /**
     * Buys a catalog audiobook through the server, then refreshes the credit count, stores the new
     * library entry and updates the card. This task has no id, so onPause does not cancel it.
     */
    @Background
    void purchaseAudiobook(Audiobook audiobook, SectionType sectionType, Integer sectionIndex) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        if (audiobook.isAvailableInTerritory()) {
            showProgress(String.format(purchasingAudiobook, audiobook.getTitle()));

            // The type defaults to credit; any credit or retail product with a zero member or
            // non-member price switches it to RETAIL. For example, a credit product priced 1 and
            // 14.95 keeps CREDIT, while one priced 0 for members gives RETAIL.
            PurchaseType purchaseType = PurchaseType.CREDIT;

            for (Product product : audiobook.getProductList()) {
                if (product.getPurchaseType() == PurchaseType.CREDIT) {
                    if (product.getMemberPrice().floatValue() == 0f || product.getNonMemberPrice().floatValue() == 0f) {
                        purchaseType = PurchaseType.RETAIL;

                        break;
                    }
                } else if (product.getPurchaseType() == PurchaseType.RETAIL) {
                    if (product.getMemberPrice().floatValue() == 0f || product.getNonMemberPrice().floatValue() == 0f) {
                        purchaseType = PurchaseType.RETAIL;

                        break;
                    }
                }
            }

            // Purchase via server
            PurchaseAudiobookRequest request = new PurchaseAudiobookRequest(audiobook.getCode(), purchaseType);
            PurchaseAudiobookResponse response = (PurchaseAudiobookResponse) billingController.purchaseAudiobook(request);

            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                // A value of -1 marks that no fresh credit count was obtained, and in that case no
                // credit event is sent.
                int credit = -1;
                GetSubscriptionDetailsResponse subscriptionResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();

                // Update credit left
                if (subscriptionResponse != null && (subscriptionResponse.getResponseStatus() == ResponseStatus.SUCCESS || subscriptionResponse.getAvailableCredit() > 0)) {
                    // The credit is taken when the details call succeeds, or otherwise when it
                    // still reports more than zero credit. It is then stored for
                    // afterViewsInjection to read next time.
                    credit = subscriptionResponse.getAvailableCredit();

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", 0);

                    // Update SharedPrefs
                    sharedPreferences.edit().putInt("com.solriTra.AVAILABLE_CREDIT", credit).commit();
                }

                if (credit != -1) {
                    sendEvent(new CreditsAvailableEvent(credit));
                }

                // Save Library Audiobook
                LibraryAudiobook libraryAudiobook = response.getLibraryAudiobook();

                // The returned library entry is persisted through libraryTask before its Audiobook
                // receives the library id.
                libraryTask.save(libraryAudiobook);

                Audiobook bought = libraryAudiobook.getAudiobook();
                // Setting the library id lets the card's play and download menu actions find this
                // entry through libraryDAO.
                bought.setLibraryAudiobookId(libraryAudiobook.getCode());

                updateAdapter(bought, sectionType, sectionIndex);

                // Closes the dialog that showProgress opened earlier in this method.
                progressDialog.dismiss();

                Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), itemSuccessfullyAddedToYourLibrary, Snackbar.LENGTH_LONG)
                        .setAction(dismiss, null)
                        .show();
            } else {
                // A failed reply carries its response text into the error message with a code, and
                // no reply at all gives the generic message.
                if (response != null) {
                    showError(String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()));
                } else {
                    showError(unexpectedError);
                }
            }
        } else {
            // Books not available in the territory are refused before any dialog is shown or any
            // request is sent.
            showError(bookNotAvailableTerritory);
        }
    }

    /**
     * Updates the credit shown on the cards, and on tablets the rotating end cap is redrawn as
     * well.
     */
    @Subscribe
    public void onCreditsAvailable(CreditsAvailableEvent creditsAvailableEvent) {
        adapter.setCreditsAvailable(creditsAvailableEvent.getAvailableCredit());

        if (getResources().getBoolean(R.bool.isTablet)) {
            adapter.refreshRotatingEndCap();
        }
    }

    /**
     * Supplies the user that addToWishList checks before calling the server.
     */
    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        user = event.getUser();
    }

    /**
     * Events without a section type are ignored. The rest update the card at the event's section
     * index, just like a local wish list change.
     */
    @Subscribe
    public void onAudiobookAddedToWishList(AudiobookAddedToWishListEvent event) {
        if (event.getSectionType() != null) {
            updateAdapter(event.getAudiobook(), event.getWishListItemId(), event.getSectionType(), event.getSectionIndex());
        }
    }

    @Subscribe
    public void onAudiobookRemovedFromWishList(AudiobookRemoveFromWishListEvent event) {
        if (event.getSectionType() != null) {
            updateAdapter(event.getAudiobook(), null, event.getSectionType(), event.getSectionIndex());
        }
    }

    /**
     * Applies a purchase made elsewhere to the card at the event's section, using the Audiobook of
     * the purchased library entry.
     */
    @Subscribe
    public void onAudiobookPurchased(AudiobookPurchasedEvent event) {
        if (event.getSectionType() != null) {
            updateAdapter(event.getLibraryAudiobook().getAudiobook(), event.getSectionType(), event.getSectionIndex());
        }
    }

    /**
     * Passes each download status change to the adapter so that cards showing that library entry
     * can redraw.
     */
    @Subscribe
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        adapter.updateDownloadState(event.getLibraryAudiobook());
    }

    @Subscribe
    public void onSubscriptionUpdated(SubscriptionUpdatedEvent subscriptionUpdatedEvent) {
        adapter.refreshRotatingEndCap();
    }

    /**
     * Applies a wish list change to one row. REUSE runs the method at once when already on the UI
     * thread and posts it otherwise. Rotating end caps are reloaded from the server on tablets and
     * only rebound on phones. Other rows update the book in their nested card adapter, and tablets
     * also refresh the end cap.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateAdapter(Audiobook audiobook, Integer wishListItemId, SectionType sectionType, Integer sectionIndex) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        if (sectionType == SectionType.ROTATING_END_CAP) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                loadRotatingEndCap(sectionIndex);
            } else {
                adapter.notifyItemChanged(sectionIndex);
            }
        } else {
            BookCardAdapter currentAdapter = adapter.getBookCardAdapterForSectionIndex(sectionIndex);

            // When no nested adapter exists for the index, only the tablet end-cap refresh below
            // takes effect.
            if (currentAdapter != null) {
                currentAdapter.updateWishListState(audiobook, wishListItemId);
            }

            if (getResources().getBoolean(R.bool.isTablet)) {
                adapter.refreshRotatingEndCap();
            }
        }
    }

    /**
     * Uses the same routing as the wish list overload, but reports a library change for the book
     * to the card adapter instead of a wish list id.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateAdapter(Audiobook audiobook, SectionType sectionType, Integer sectionIndex) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        if (sectionType == SectionType.ROTATING_END_CAP) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                loadRotatingEndCap(sectionIndex);
            } else {
                adapter.notifyItemChanged(sectionIndex);
            }
        } else {
            BookCardAdapter currentAdapter = adapter.getBookCardAdapterForSectionIndex(sectionIndex);

            if (currentAdapter != null) {
                currentAdapter.updateLibraryItemChanged(audiobook);
            }

            if (getResources().getBoolean(R.bool.isTablet)) {
                adapter.refreshRotatingEndCap();
            }
        }
    }

    /**
     * Replaces the adapter's sections wholesale and redraws every row, running on the UI thread
     * because RecyclerView adapters are updated there.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateUi(List<Section> sectionList) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        adapter.setSectionList(sectionList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts bus events from the UI thread even when called by background tasks, so subscribers run
     * on that thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void sendEvent(Object event) {
        bus.post(event);
    }

    /**
     * Creates a new indeterminate, non-cancelable dialog on each call and stores it in
     * progressDialog for later dismissal.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showProgress(String message) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    /**
     * Closes any open progress dialog before showing the message, so failure paths need no
     * separate dismiss.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showError(String message) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * No callback is kept here; busy and idle state go straight to solriTra through
     * notifyIdlingResource.
     */
    @Override
    public void setIdlingCallback(IdlingCallback callback) {

    }

    /**
     * A value of false marks the screen as busy and true marks it idle, as loadData uses them.
     */
    @Override
    public void notifyIdlingResource(boolean state) {
        solriTra.notifyIdlingResource(state);
    }

}
