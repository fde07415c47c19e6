/*
 * Hosts the main screen: a navigation drawer whose list chooses which content fragment fills
 * R.id.content (library, empty library, discover, wish list, bookmarks, settings), plus a drawer
 * header with the user's name, plan and credit counts. Intent extras and saved state set the show*
 * routing flags. onPostResume then calls loadUserDetails, which reads the stored user and routes
 * to one show* method, and loadSubscription, which fetches credit, subscription and plan details
 * off the UI thread and passes them to updateUi. Bus events refresh the header, swap the empty
 * library for the list, or forward playback state to the library fragment. currentFragment and the
 * show* flags are the shared state, and the show* methods also update the drawer's selected row.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.BillingController;
import com.solritra.controller.CreditController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.CountryCode;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.model.Subscription;
import com.solritra.controller.request.GetPlanRequest;
import com.solritra.controller.response.GetCreditDetailsResponse;
import com.solritra.controller.response.GetPlanResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.espresso.IdlingCallback;
import com.solritra.espresso.IdlingListener;
import com.solritra.otto.events.AudiobookDownloaderBindedEvent;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.CurrentlyPlayingAudiobookEvent;
import com.solritra.otto.events.OfflineModeEvent;
import com.solritra.otto.events.SubscriptionUpdatedEvent;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.otto.events.UserLoggedInEvent;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.UploadingStatus;
import com.solritra.scanner.MediaScanner;
import com.solritra.util.Utils;
import com.solritra.view.adapter.NavMenuAdapter;
import com.solritra.view.fragment.BookmarksFragment_;
import com.solritra.view.fragment.DiscoverFragment_;
import com.solritra.view.fragment.EmptyLibraryFragment;
import com.solritra.view.fragment.EmptyLibraryFragment_;
import com.solritra.view.fragment.MyLibraryFragment;
import com.solritra.view.fragment.MyLibraryFragment_;
import com.solritra.view.fragment.SettingsFragment_;
import com.solritra.view.fragment.WishListFragment_;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.navigation.NavigationView;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

/**
 * The annotation processor generates MainActivity_, which inflates activity_main and injects the
 * annotated fields below; other code starts it through the generated intent builders.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivityWithMiniPlayerAndSearch implements
        NavigationView.OnNavigationItemSelectedListener, IdlingListener {
    /**
     * Request code for UploadScannedAudiobooksActivity_; onActivityResult matches on it to reopen
     * the library and then show any pending gift dialog.
     */
    private static final int UPLOAD_SCANNED_BOOKS = 999;
    /**
     * Passed, together with discoverListType, to the DiscoverFragment_ builder by showDiscover.
     */
    @Extra
    String discoverSectionId;
    @Extra
    String discoverListType;
    /**
     * When no user is stored, loadUserDetails opens SignInActivity_ and returns before routing to
     * any fragment or gift dialog.
     */
    @Extra
    boolean showSignIn;
    /**
     * loadUserDetails checks the routing flags in the order discover, bookmarks, library, wish
     * list, settings, and the first true one wins. Drawer clicks clear them, and
     * onSaveInstanceState persists them.
     */
    @Extra
    boolean showLibrary;
    /**
     * While true, loadUserDetails does not start the uploading service. With
     * scannedAudiobooksCount above zero it also defers the gift dialogs and opens
     * UploadScannedAudiobooksActivity_ instead of the library.
     */
    @Extra
    boolean showUploadDialog;
    /**
     * A count of zero together with showUploadDialog makes showMyLibrary build the empty library
     * with showNoAudiobooksFound set.
     */
    @Extra
    int scannedAudiobooksCount;
    @Extra
    boolean showDiscover;
    @Extra
    boolean showSettings;
    @Extra
    boolean showWishList;
    @Extra
    boolean showBookmarks;
    /**
     * loadUserDetails schedules the matching gift activity and then clears the flag or token, so a
     * later resume does not repeat it. A success message takes precedence over a token, which
     * takes precedence over the already redeemed message.
     */
    @Extra
    boolean showGiftRedemptionMessage;
    @Extra
    boolean showGiftAlreadyRedeemedMessage;
    @Extra
    String giftToken;
    /**
     * Forwarded to the SettingsFragment_ builder in showSettings.
     */
    @Extra
    boolean isExtraCreditsAction;
    @ViewById
    DrawerLayout drawer;
    @ViewById
    ListView menu;
    @ViewById
    TextView name;
    @ViewById
    TextView plan;
    @ViewById
    TextView credits;
    @ViewById
    TextView giftCredits;
    @ViewById
    NavigationView navigationView;
    @ViewById
    Toolbar toolbar;
    /**
     * Format string filled with the subscription credit count by updateUi and onCreditsAvailable.
     */
    @StringRes
    String creditsAvailable;
    @StringRes
    String giftCreditsAvailable;
    @Bean
    CreditController creditController;
    @Bean
    SubscriptionController subscriptionController;
    @Bean
    MediaScanner mediaScanner;
    @Bean
    AccountController accountController;
    @Bean
    BillingController billingController;
    /**
     * Drawer list adapter; its selected index marks the active row and is compared on each click,
     * so a tap on the current row is ignored.
     */
    private NavMenuAdapter adapter;
    /**
     * The stored user read by loadUserDetails; null means signed out, which sends most drawer
     * choices to SignUpActivity_.
     */
    private User user;
    /**
     * Set in onCreate and on UserLoggedInEvent so that the next onPostResume reloads the user and
     * subscription; cleared after every onPostResume.
     */
    private boolean shouldLoadUserData;
    /**
     * False between onPause and onResumeFragments. showMyLibrary, showDiscover and purchase
     * handling skip fragment work while it is false, because FragmentManager commits are not
     * allowed after state has been saved.
     */
    private boolean fragmentsAreResumed = true;
    /**
     * Gift credit count from the last loadSubscription. It is reset to zero at the start of each
     * run and shown in the drawer header.
     */
    private int giftCreditsLeft;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();
        // The toolbar must be the support action bar before the show methods call
        // getSupportActionBar to set titles.
        setSupportActionBar(toolbar);

        final SharedPreferences prefs = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
        // Overwrites the stored current promo code with a fixed value every time the views are
        // injected.
        prefs.edit().putString("com.solriTra.CURRENT_PROMO_CODE", "EC25ZEA6E2156F562C445E049C002575").commit();

        adapter = new NavMenuAdapter(MainActivity.this, 0);
        // Toggling offline mode saves the flag synchronously with commit and posts
        // OfflineModeEvent on the bus for other screens.
        adapter.setOfflineListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean offlineMode) {

                final SharedPreferences prefs = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);

                prefs.edit().putBoolean("com.solriTra.OFFLINE_MODE", offlineMode).commit();
                bus.post(new OfflineModeEvent(offlineMode));
            }
        });
        // Cancelling an upload stops the scanner and then asks the library task to refresh.
        adapter.setCancelUploadListener(new NavMenuAdapter.CancelAudiobookUploadListener() {
            @Override
            public void onCancelClick() {
                mediaScanner.cancelScanAndUpload(true);
                libraryTask.refreshLibrary(false);
            }
        });
        menu.setAdapter(adapter);

        // Positions handled: 0 library, 1 discover, 2 wish list, 3 bookmarks, 5 scan for
        // audiobooks, 7 settings and 9 buy gift credits. Any other position skips the switch but
        // still clears the flags, closes the drawer and becomes selected.
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected only closes the drawer.
                if (adapter.getSelected() != position) {
                    // Scan (5) and gift purchase (9) leave the current screen in place, so the
                    // routing flags are kept for them.
                    if (position != 5 && position != 9) {
                        showLibrary = false;
                        showDiscover = false;
                        showSettings = false;
                        showWishList = false;
                        showBookmarks = false;
                    }

                    // Most cases only set currentFragment and the title without committing.
                    // SmoothActionBarDrawerToggle.onDrawerClosed replaces the content once the
                    // drawer has finished closing.
                    switch (position) {
                        case 0:
                            if (user != null) {
                                showLibrary = true;
                                librarySearch = true;
                                refreshAutocomplete("");

                                // A US user with no stored audiobooks gets the empty library
                                // screen instead of the list.
                                if (user.getCountryCode() != null && user.getCountryCode().equalsIgnoreCase(CountryCode.US.toString()) &&
                                        libraryDAO.getAll(LibraryAudiobook.class).size() == 0) {
                                    currentFragment = new EmptyLibraryFragment_();
                                } else {
                                    currentFragment = new MyLibraryFragment_();
                                }
                                getSupportActionBar().setTitle(getResources().getString(R.string.my_library));
                                setSearchHint(R.string.search_library);
                            } else if (solriTra != null && solriTra.getIpCountryCode().equalsIgnoreCase(CountryCode.US.toString())) {
                                showLibrary = true;
                                showEmptyLibrary();
                            } else {
                                SignUpActivity_.intent(MainActivity.this).showMainActivity(true).start();
                            }
                            break;
                        case 1:
                            showDiscover = true;
                            librarySearch = false;
                            refreshAutocomplete("");
                            currentFragment = new DiscoverFragment_();
                            getSupportActionBar().setTitle(getResources().getString(R.string.discover));
                            setSearchHint(R.string.search_store);
                            break;
                        case 2:
                            if (user != null) {
                                showWishList = true;
                                librarySearch = true;
                                refreshAutocomplete("");
                                currentFragment = new WishListFragment_();
                                getSupportActionBar().setTitle(getResources().getString(R.string.wishList));
                                setSearchHint(R.string.search_library);
                            } else {
                                SignUpActivity_.intent(MainActivity.this).showMainActivity(true).start();
                            }
                            break;
                        case 3:
                            if (user != null) {
                                showBookmarks = true;
                                librarySearch = true;
                                refreshAutocomplete("");
                                currentFragment = new BookmarksFragment_();
                                getSupportActionBar().setTitle(getResources().getString(R.string.bookmarks));
                                setSearchHint(R.string.search_library);
                            } else {
                                SignUpActivity_.intent(MainActivity.this).showMainActivity(true).start();
                            }
                            break;
                        case 5:
                            if (user != null) {
                                // If permission is missing, the request is made inside
                                // isStoragePermissionGranted and onRequestPermissionsResult starts
                                // the scan later. A scan that is already running is not restarted.
                                if (isStoragePermissionGranted() &&
                                        !mediaScanner.isRunning()) {
                                    mediaScanner.scanForAudiobooks(true);
                                }
                            } else {
                                SignUpActivity_.intent(MainActivity.this).showMainActivity(true).start();
                            }
                            break;
                        case 7:
                            if (user != null) {
                                showSettings = true;
                                librarySearch = true;
                                refreshAutocomplete("");
                                currentFragment = new SettingsFragment_();
                                getSupportActionBar().setTitle(getResources().getString(R.string.settings));
                            } else {
                                SignUpActivity_.intent(MainActivity.this).showMainActivity(true).start();
                            }
                            break;
                        case 9:
                            if (user != null) {
                                BuyGiftCreditActivity_.intent(MainActivity.this).start();
                            } else {
                                SignUpActivity_.intent(MainActivity.this).showMainActivity(true).start();
                            }
                            break;
                    }

                    // The scan row keeps the drawer open and leaves the selection unchanged.
                    if (position != 5) {
                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        // Gift purchase opens another activity, so the selection stays on the
                        // current row.
                        if (position != 9) {
                            // A signed-out visitor outside the US was sent to sign up, so the
                            // highlight falls back to Discover at row 1.
                            if (user == null && (solriTra == null || !solriTra.getIpCountryCode().equalsIgnoreCase(CountryCode.US.toString()))) {
                                adapter.setSelected(1);
                                adapter.notifyDataSetChanged();
                                invalidateOptionsMenu();
                            } else {
                                adapter.setSelected(position);
                                adapter.notifyDataSetChanged();
                                invalidateOptionsMenu();
                            }
                        }
                    }
                } else {
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        Utils.setFont(name, "MaisonNeue-Bold.otf");
        Utils.setFont(plan, "MaisonNeue-Book.otf");
        Utils.setFont(credits, "Georgia-BoldItalic.ttf");
        Utils.setFont(giftCredits, "Georgia-BoldItalic.ttf");

        // The custom toggle defers fragment swaps to onDrawerClosed. The default indicator is
        // replaced by a burger drawable whose click opens the drawer from the left.
        SmoothActionBarDrawerToggle toggle = new SmoothActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_e_burger_wht);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        // syncState aligns the indicator with the drawer's current open or closed state.
        toggle.syncState();

        // onNavigationItemSelected only returns true; drawer choices are handled by the ListView
        // listener above.
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces the first onPostResume to load the user and subscription.
        shouldLoadUserData = true;

        // Restores the values written by onSaveInstanceState, including the shown fragment, so
        // that recreation returns to the same screen.
        if (savedInstanceState != null) {
            showLibrary = savedInstanceState.getBoolean("showLibrary");
            showDiscover = savedInstanceState.getBoolean("showDiscover");
            showSettings = savedInstanceState.getBoolean("showSettings");
            showWishList = savedInstanceState.getBoolean("showWishList");
            showBookmarks = savedInstanceState.getBoolean("showBookmarks");
            showGiftRedemptionMessage = savedInstanceState.getBoolean("showGiftRedemptionMessage");
            showGiftAlreadyRedeemedMessage = savedInstanceState.getBoolean("showGiftAlreadyRedeemedMessage");
            giftToken = savedInstanceState.getString("giftToken");
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragmentsAreResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a queued or running loadSubscription, interrupting it, so it does not post
        // results to a destroyed activity.
        BackgroundExecutor.cancelAll("load_subscription_main", true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("showLibrary", showLibrary);
        outState.putBoolean("showDiscover", showDiscover);
        outState.putBoolean("showSettings", showSettings);
        outState.putBoolean("showWishList", showWishList);
        outState.putBoolean("showBookmarks", showBookmarks);
        outState.putBoolean("showGiftRedemptionMessage", showGiftRedemptionMessage);
        outState.putBoolean("showGiftAlreadyRedeemedMessage", showGiftAlreadyRedeemedMessage);
        outState.putString("giftToken", giftToken);
        // Only a non-null fragment is saved; onCreate then gets null back for the missing key.
        if (currentFragment != null) {
            getSupportFragmentManager().putFragment(outState, "currentFragment", currentFragment);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A full reload runs on the first resume, after a login, or when no fragment is shown.
        // Otherwise only the empty-library check runs, which swaps in the list if books have
        // appeared.
        if (shouldLoadUserData || currentFragment == null) {
            loadUserDetails();
            loadSubscription();
        } else {
            refreshEmptyLibrary();
        }

        shouldLoadUserData = false;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        fragmentsAreResumed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false gives settings no options menu; the show methods call
        // invalidateOptionsMenu, so this check runs again after each switch.
        if (currentFragment instanceof SettingsFragment_)
            return false;
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public BottomSheetLayout getLayout() {
        return layout;
    }

    /**
     * Reads the stored user, fills the drawer name, may start uploads, picks the screen from the
     * routing flags and schedules any pending gift dialog. Example: a signed-out user with
     * showLibrary set and a non-US IP country ends in showDiscover.
     */
    void loadUserDetails() {
        user = libraryDAO.getUser();
        if (user != null) {
            // Only the name is set here; the null plan and credits leave those views untouched
            // until loadSubscription answers.
            updateUi(user.getName(), user.getAvatarUrl(), null, null, giftCreditsLeft);
            // The uploading service is not started while a scan is running or an upload dialog is
            // pending.
            if (!mediaScanner.isRunning() && !showUploadDialog) {
                mediaScanner.startUploadingService();
            }
        } else {
            if (showSignIn) {
                SignInActivity_.intent(MainActivity.this).showMainActivity(false).start();
                // Returning here skips the screen routing and the gift dialogs.
                return;
            }
        }

        if (showDiscover) {
            showDiscover();
        } else if (showBookmarks) {
            if (user != null) {
                showBookmarks();
            } else {
                showDiscover();
            }
        } else if (showLibrary) {
            if (user != null) {
                if (showUploadDialog && scannedAudiobooksCount > 0) {
                    UploadScannedAudiobooksActivity_.intent(MainActivity.this).foundBooks(scannedAudiobooksCount).startForResult(UPLOAD_SCANNED_BOOKS);
                } else {
                    showMyLibrary();
                }
            } else if (solriTra != null && solriTra.getIpCountryCode().equalsIgnoreCase(CountryCode.US.toString())) {
                showEmptyLibrary();
            } else {
                showDiscover();
            }
        } else if (showWishList) {
            if (user != null) {
                showWishList();
            } else {
                showDiscover();
            }
        } else if (showSettings) {
            if (user != null) {
                showSettings();
            } else {
                showDiscover();
            }
        } else {
            showDiscover();
        }

        // Gift dialogs wait while found books are being offered for upload; the
        // UPLOAD_SCANNED_BOOKS branch of onActivityResult shows them afterwards.
        if ((!showUploadDialog || scannedAudiobooksCount == 0)) {
            if (showGiftRedemptionMessage) {
                // Runs after 500 ms on this thread's looper. The flag is cleared now, so a resume
                // before then does not schedule it twice.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GiftCreditRedemptionSuccessActivity_.intent(MainActivity.this).start();
                    }

                }, 500);
                showGiftRedemptionMessage = false;
            } else {
                if (giftToken != null) {
                    // Copied to a final local because the field is set to null before the runnable
                    // runs.
                    final String _giftToken = giftToken;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Request code 5432 brings the redemption outcome back to
                            // onActivityResult.
                            GiftCreditRedeemActivity_.intent(MainActivity.this).giftToken(_giftToken).startForResult(5432);
                        }
                    }, 500);
                    giftToken = null;
                } else if (showGiftAlreadyRedeemedMessage) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GiftCreditRedemptionFailedActivity_.intent(MainActivity.this).start();
                        }
                    }, 500);
                    showGiftAlreadyRedeemedMessage = false;
                }
            }
        }
    }

    /**
     * Swaps an empty library screen for the list. commitAllowingStateLoss lets this run from bus
     * events even after state has been saved.
     */
    private void refreshEmptyLibrary() {
        if (!isFinishing() && currentFragment != null && currentFragment instanceof EmptyLibraryFragment) {
            // switch to the library once it has audiobooks or a scan is running
            if (libraryDAO.getAll(LibraryAudiobook.class).size() != 0 || mediaScanner.isRunning()) {
                currentFragment = new MyLibraryFragment_();
                FragmentManager fragmentManager = getSupportFragmentManager();
                overridePendingTransition(0, 0);
                fragmentManager.beginTransaction().replace(R.id.content, currentFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Shows the empty library or the list, and does nothing if that fragment type is already
     * current, so repeated upload events do not recreate it. Example: a US user with zero stored
     * books, no scan running, showUploadDialog true and scannedAudiobooksCount 0 gets
     * EmptyLibraryFragment_ with showNoAudiobooksFound true.
     */
    public void showMyLibrary() {
        if (!isBeyingDiscarded() && fragmentsAreResumed) {
            librarySearch = true;
            refreshAutocomplete("");

            if (user != null && user.getCountryCode() != null && user.getCountryCode().equalsIgnoreCase(CountryCode.US.toString()) &&
                    libraryDAO.getAll(LibraryAudiobook.class).size() == 0 && !mediaScanner.isRunning()) {
                if (currentFragment == null || !(currentFragment instanceof EmptyLibraryFragment)) {
                    currentFragment = EmptyLibraryFragment_.builder().showNoAudiobooksFound(showUploadDialog && scannedAudiobooksCount == 0).build();
                } else {
                    return;
                }
            } else if (currentFragment == null || !(currentFragment instanceof MyLibraryFragment)) {
                currentFragment = new MyLibraryFragment_();
            } else {
                return;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            overridePendingTransition(0, 0);
            // commitNow applies the replacement synchronously, before the title, search hint and
            // selection are updated.
            fragmentManager.beginTransaction().replace(R.id.content, currentFragment).commitNow();
            getSupportActionBar().setTitle(getResources().getString(R.string.my_library));
            setSearchHint(R.string.search_library);
            adapter.setSelected(0);
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    /**
     * Unlike the other show methods, it does not check fragmentsAreResumed or change the drawer
     * selection or options menu.
     */
    public void showEmptyLibrary() {
        if (!isBeyingDiscarded()) {
            librarySearch = true;
            refreshAutocomplete("");
            currentFragment = new EmptyLibraryFragment_();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content, currentFragment).commitNow();
            getSupportActionBar().setTitle(getResources().getString(R.string.my_library));
            setSearchHint(R.string.search_library);
        }
    }

    /**
     * Replaces the content with bookmarks and selects row 3. showSettings and showWishList follow
     * the same steps with rows 7 and 2.
     */
    public void showBookmarks() {
        if (!isBeyingDiscarded()) {
            librarySearch = true;
            refreshAutocomplete("");
            currentFragment = new BookmarksFragment_();
            FragmentManager fragmentManager = getSupportFragmentManager();
            overridePendingTransition(0, 0);
            fragmentManager.beginTransaction().replace(R.id.content, currentFragment).commitNow();
            getSupportActionBar().setTitle(getResources().getString(R.string.bookmarks));
            setSearchHint(R.string.search_library);
            adapter.setSelected(3);
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    public void showSettings() {
        if (!isBeyingDiscarded()) {
            librarySearch = true;
            refreshAutocomplete("");
            currentFragment = SettingsFragment_.builder().isExtraCreditsAction(isExtraCreditsAction).build();
            FragmentManager fragmentManager = getSupportFragmentManager();
            overridePendingTransition(0, 0);
            fragmentManager.beginTransaction().replace(R.id.content, currentFragment).commitNow();
            getSupportActionBar().setTitle(getResources().getString(R.string.settings));
            setSearchHint(R.string.search_library);
            adapter.setSelected(7);
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    public void showWishList() {
        if (!isBeyingDiscarded()) {
            librarySearch = true;
            refreshAutocomplete("");
            currentFragment = new WishListFragment_();
            FragmentManager fragmentManager = getSupportFragmentManager();
            overridePendingTransition(0, 0);
            fragmentManager.beginTransaction().replace(R.id.content, currentFragment).commitNow();
            getSupportActionBar().setTitle(getResources().getString(R.string.wishList));
            setSearchHint(R.string.search_library);
            adapter.setSelected(2);
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    /**
     * The default destination: the section id and list type extras reach the discover fragment,
     * search switches to the store, and row 1 is selected.
     */
    public void showDiscover() {
        if (!isBeyingDiscarded() && fragmentsAreResumed) {
            librarySearch = false;
            refreshAutocomplete("");
            currentFragment = DiscoverFragment_.builder().sectionId(discoverSectionId).listType(discoverListType).build();
            FragmentManager fragmentManager = getSupportFragmentManager();
            overridePendingTransition(0, 0);
            fragmentManager.beginTransaction().replace(R.id.content, currentFragment).commitNow();
            getSupportActionBar().setTitle(getResources().getString(R.string.discover));
            setSearchHint(R.string.search_store);
            adapter.setSelected(1);
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    /**
     * Runs on a serial background queue under id load_subscription_main, so overlapping triggers
     * run one after another and onDestroy can cancel them. Example: a successful subscription
     * whose plan lookup fails shows credits as "0".
     */
    @Background(id = "load_subscription_main", serial = "load_subscription_main")
    void loadSubscription() {
        giftCreditsLeft = 0;

        // Gift credits stay zero unless the credit details call succeeds.
        GetCreditDetailsResponse creditDetailsResponse = creditController.getCreditDetails();
        if (creditDetailsResponse != null && creditDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
            giftCreditsLeft = creditDetailsResponse.getGiftDetails().getAvailableCredit();
        }

        GetSubscriptionDetailsResponse response = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
        // Subscription details are used when the call succeeds or when it still reports credit
        // above zero.
        if (response != null && (response.getResponseStatus() == ResponseStatus.SUCCESS || response.getAvailableCredit() > 0)) {
            Subscription subscription = response.getSubscription();
            if (subscription != null) {
                GetPlanResponse planResponse = (GetPlanResponse) billingController.getPlan(new GetPlanRequest(subscription.getPlanId()));
                if (planResponse != null && planResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                    updateUi(null, null, planResponse.getPlan().getName(),
                            String.valueOf(response.getAvailableCredit()), giftCreditsLeft);
                    // The credit count is saved to preferences only when the plan lookup also
                    // succeeds.
                    getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE).edit().
                            putInt("com.solriTra.AVAILABLE_CREDIT", response.getAvailableCredit()).commit();
                } else {
                    updateUi(null, null, null, "0", giftCreditsLeft);
                }
            } else {
                // With no subscription, the credit count is shown without a plan name.
                updateUi(null, null, null, response.getAvailableCredit().toString(), giftCreditsLeft);
            }
        } else {
            updateUi(null, null, null, "0", giftCreditsLeft);
        }
    }

    /**
     * Posted to the UI thread. A null argument leaves its view unchanged, and both credit lines
     * are refreshed only when credits is non-null. credits must be a decimal integer string,
     * because it is parsed with Integer.valueOf. Example: credits "1" and giftCredits 3 give
     * singular credit text and plural gift text.
     */
    @UiThread
    void updateUi(String name, String image, String plan, String credits, int giftCredits) {
        if (!isBeyingDiscarded()) {
            if (name != null) {
                this.name.setText(name);
            }
            if (plan != null) {
                this.plan.setText(plan);
            }
            if (credits != null) {
                // For exactly one credit the wording is made singular by removing "s" from a
                // local copy of the format string, so the plural template survives later updates.
                String giftCreditsFormat = giftCreditsAvailable;
                if (giftCredits == 1) {
                    giftCreditsFormat = giftCreditsAvailable.replace("s", "");
                }
                this.giftCredits.setText(String.format(giftCreditsFormat, giftCredits));
                int creditCount = Integer.valueOf(credits);
                String creditsFormat = creditsAvailable;
                if (creditCount == 1) {
                    creditsFormat = creditsAvailable.replace("s", "");
                }
                this.credits.setText(String.format(creditsFormat, creditCount));
            }
        }
    }

    /**
     * When downloads are flagged for resuming and a downloader is bound, the flag is cleared
     * before resuming, so a later bind does not resume again.
     */
    @Subscribe
    public void onAudiobookDownloaderBinded(AudiobookDownloaderBindedEvent event) {
        if (solriTra.resumeDownloads() && event.getAudiobookDonwloader() != null) {
            solriTra.setResumeDownloads(false);
            event.getAudiobookDonwloader().resumeDownloads();
        }
    }

    @Subscribe
    public void onUploadStatusEvent(UploadingStatusUpdateEvent event) {
        // NO_STATUS shows the library, which stays as it is if the list is already current. Any
        // other status only swaps the empty screen if books exist or a scan is running.
        if (event.getStatus() == UploadingStatus.NO_STATUS) {
            showMyLibrary();
        } else {
            refreshEmptyLibrary();
        }
        // The drawer's upload row then shows status, total, progress and failures.
        adapter.setUploadingStatus(event.getStatus(), event.getTotalBooks(), event.getProgress(), event.getFailedCount());
    }

    @Subscribe
    public void onSubscriptionUpdated(SubscriptionUpdatedEvent event) {
        // Reloads the header through the serial background queue.
        loadSubscription();
    }

    @Subscribe
    public void onCreditsAvailable(CreditsAvailableEvent event) {
        // Updates only the subscription credit line from the event's count; gift credits keep
        // their value.
        credits.setText(String.format(creditsAvailable, event.getAvailableCredit()));
    }

    @Override
    @Subscribe
    public void onCurrentlyPlaying(CurrentlyPlayingAudiobookEvent event) {
        // After the base handling, a shown library fragment also updates its currently playing
        // item.
        super.onCurrentlyPlaying(event);
        if (currentFragment instanceof MyLibraryFragment) {
            ((MyLibraryFragment) currentFragment).updateCurrentlyPlayingAudiobook(event);
        }
    }

    @Subscribe
    public void onAudiobookPurchased(AudiobookPurchasedEvent event) {
        // The empty library is rechecked only while fragments are resumed; the header credits
        // reload in either case.
        if (fragmentsAreResumed) {
            refreshEmptyLibrary();
        }
        loadSubscription();
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        // Only sets the flag; the next onPostResume performs the reload.
        shouldLoadUserData = true;
    }

    @Override
    public void setIdlingCallback(IdlingCallback callback) {
        // Idling state for UI tests is forwarded to the solriTra object.
        solriTra.setIdlingCallback(callback);
    }

    @Override
    public void notifyIdlingResource(boolean isIdle) {
        solriTra.notifyIdlingResource(isIdle);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Commits the pending currentFragment when the drawer finishes closing, so a screen chosen in
     * the drawer appears after the close animation.
     */
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            if (currentFragment != null)
                getSupportFragmentManager().beginTransaction().replace(R.id.content, currentFragment).commit();
        }
    }

    /**
     * Returns true when reading external storage is allowed. On API 23 and above without it, it
     * requests the permission with request code 1 and returns false, so the caller waits for
     * onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        // 6.0 >=
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
            // < 6.0 has no runtime permissions
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, so any result is treated as the storage request; an
        // empty grantResults array, as for an interrupted request, counts as refusal.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Receives callback after the user chooses yes or no
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // scan for audiobooks
            if (!mediaScanner.isRunning()) {
                mediaScanner.scanForAudiobooks(true);
            }
        } else {
            //show not granted
            localyticsReporter.reportUploadSelected("Authorization Not Granted");
        }
    }

    /**
     * Dispatches on request codes UPLOAD_SCANNED_BOOKS, 5432 (gift redemption) and 1000
     * (redemption success screen).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UPLOAD_SCANNED_BOOKS) {
            // With the upload dialog finished, showMyLibrary can build the library, and the
            // pending gift dialog follows after 500 ms in the same order that loadUserDetails
            // uses.
            showUploadDialog = false;
            showMyLibrary();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (showGiftRedemptionMessage) {
                        GiftCreditRedemptionSuccessActivity_.intent(MainActivity.this).start();
                        showGiftRedemptionMessage = false;
                    } else if (giftToken != null) {
                        GiftCreditRedeemActivity_.intent(MainActivity.this).giftToken(giftToken).startForResult(5432);
                        giftToken = null;
                    } else if (showGiftAlreadyRedeemedMessage) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GiftCreditRedemptionFailedActivity_.intent(MainActivity.this).start();
                            }
                        }, 500);
                    }
                }

            }, 500);

        } else if (requestCode == 5432) { //startReedemCodeActivity
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, data must be non-null. A missing giftCreditsNumber defaults to
                // 1.
                boolean alreadyRedeemedCode = data.getBooleanExtra("alreadyRedeemedCode", false);
                if (!alreadyRedeemedCode) {
                    int giftCreditsNumber = data.getIntExtra("giftCreditsNumber", 1);
                    String giftCreditsLabel = data.getStringExtra("giftCreditsLabel");

                    // Request code 1000 returns here so that the header credits reload after
                    // redemption.
                    GiftCreditRedemptionSuccessActivity_.intent(this).giftCreditsNumber(giftCreditsNumber).giftCreditsLabel(giftCreditsLabel).startForResult(1000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GiftCreditRedemptionFailedActivity_.intent(MainActivity.this).start();
                        }
                    }, 500);
                }
            }
        } else if (requestCode == 1000) {  //startGiftCreditsRedemptionSuccess
            loadSubscription();
        }
    }
}
