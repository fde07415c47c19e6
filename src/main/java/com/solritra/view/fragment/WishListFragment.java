/*
 * Shows the user's wish list as a grid of book cards, and lets the user preview, remove, sort or
 * buy entries. afterViewsInjection builds the BookCardAdapter and the grid, then calls loadData,
 * which fetches up to 50 items sorted by sortField and passes them to updateUi. Card menu actions
 * go either to playSample or to deleteFromWishList. Both deletion and purchaseAudiobook end in
 * updateAdapter, which removes the card. purchaseAudiobook also caches the new credit count and
 * posts a CreditsAvailableEvent, and the two @Subscribe handlers remove cards when removal or
 * purchase events arrive on the bus.
 */
package com.solritra.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.LibraryController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.model.Product;
import com.solritra.controller.request.DeleteFromWishListRequest;
import com.solritra.controller.request.GetWishListRequest;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.GetWishListResponse;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.PurchaseAudiobookResponse;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.AudiobookRemoveFromWishListEvent;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.WishListItem;
import com.solritra.util.LibraryTask;
import com.solritra.util.Utils;
import com.solritra.view.activity.MainActivity;
import com.solritra.view.adapter.BookCardAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WishListFragment extends BaseFragment {
    LibraryController     libraryController;
    BillingController     billingController;
    LibraryTask           libraryTask;
    SubscriptionController subscriptionController;
    RecyclerView          list;
    RelativeLayout        noContent;
    TextView              noContentText;
    Button                browseStore;
    /**
     * Text filled from string resources before the view exists. purchasingAudiobook takes the book
     * title through String.format, and unexpectedErrorTryAgainWithCode takes the response text.
     */
    String                purchasingAudiobook;
    String                itemSuccessfullyAddedToYourLibrary;
    String                unexpectedErrorTryAgain;
    String                unexpectedErrorTryAgainWithCode;
    String                bookNotAvailableTerritory;
    String                dismiss;
    private BookCardAdapter adapter;
    private ProgressDialog  progressDialog;
    /**
     * Sort sent with every wish list request. It starts as TITLE to match the adapter's default
     * sort index 0, and it changes only in onSortSelected.
     */
    private SortField       sortField = SortField.TITLE;
    /**
     * Holds the list from the last successful loadData and is replaced on each one. Single
     * removals change only the adapter, not this list.
     */
    List<WishListItem> wishListItems;

    void afterViewsInjection() {

        // Reads the credit count that purchaseAudiobook stores under the same file and key. It is
        // 0 when nothing has been stored yet, and it is handed to the adapter below.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES",
                Context.MODE_PRIVATE);
        int creditAvailable = sharedPreferences.getInt("com.solriTra.AVAILABLE_CREDIT", 0);

        // The adapter starts with an empty list, so cards appear only after loadData delivers
        // items through updateUi.
        adapter = new BookCardAdapter(getActivity(), ((MainActivity) getActivity()).getLayout(), new ArrayList
                (), true, false);
        adapter.setCreditsAvailable(creditAvailable);
        adapter.setDefaultSortIndex(0);
        adapter.setPlayClickListener(new BookCardAdapter.OnPlayClickListener() {
            @Override
            public boolean onPlayClicked(Object item) {
                ((MainActivity) getActivity()).getAudiobookPlayer().playSample((Audiobook) item);
                return true;
            }
        });
        adapter.setSort(true);
        adapter.setSortList(Arrays.asList(getResources().getStringArray(R.array.sort_wish_list)));
        adapter.setShowFilterByFreeAndCredit(false);
        adapter.setMenuItemClickListener(new BookCardAdapter.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem, Object item) {
                // Menu ids other than preview and remove_wishlist leave success false, which
                // reports the click as not handled.
                boolean success = false;
                switch (menuItem.getItemId()) {
                    case R.id.preview:
                        ((MainActivity) getActivity()).getAudiobookPlayer().playSample(((WishListItem) item).getAudiobook());
                        success = true;
                        break;
                    case R.id.remove_wishlist:
                        deleteFromWishList((WishListItem) item);
                        success = true;
                        break;
                }
                return success;
            }
        });
        adapter.setFilterAndSortListener(new BookCardAdapter.FilterAndSortListener() {
            @Override
            public boolean onFilterSelected(Object item, int position) {
                return true;
            }

            @Override
            public boolean onSortSelected(Object item, int position) {

                // Position 0 selects TITLE, 1 selects DATE_ADDED and 2 selects PRICE. Any other
                // position keeps the previous sortField but still clears and reloads the list.
                switch (position) {
                    case 0:
                        sortField = SortField.TITLE;
                        break;
                    case 1:
                        sortField = SortField.DATE_ADDED;
                        break;
                    case 2:
                        sortField = SortField.PRICE;
                        break;
                }

                // Empties the shown items before the reload so cards in the old order are not left
                // on screen. loadData refills them through updateUi once the request succeeds.
                adapter.setDefaultSortIndex(position);
                adapter.setDummy(false);
                adapter.setWishListItems(null);
                adapter.notifyDataSetChanged();
                loadData();
                return true;
            }

            @Override
            public void onCheckboxSelected(boolean hideMyBooks, boolean showMyBooks, boolean hideUnavailable) {

            }
        });

        // Gives 2 columns on phones, 4 on tablets in portrait and 6 in landscape. Orientation is
        // read only here, so the count holds for this view's lifetime.
        boolean tablet = getResources().getBoolean(R.bool.isTablet);
        int columnCount = 2;
        if (tablet) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columnCount = 6;
            } else {
                columnCount = 4;
            }
        }
        final int finalColumnCount = columnCount;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);
        // With 6 columns, position 0 uses all 6 spans while each card uses 1, so six cards fit in
        // each row beneath it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //First item spans the full row
                return position == 0 ? finalColumnCount : 1;
            }
        });

        Utils.setFont(noContentText, "Georgia-Italic.ttf");
        Utils.setFont(browseStore, "MaisonNeue-Bold.otf");

        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // Targets position 1, the first card after the full-width row at position 0.
        list.scrollToPosition(1);
        loadData();
    }

    void onBrowseStoreClick() {
        ((MainActivity) getActivity()).showDiscover();
    }

    /**
     * Always asks for page 1 with 50 entries, so at most 50 items are shown. A null or failed
     * response leaves the current list and the adapter untouched.
     */
    void loadData() {
        if (isFragmentBeyingDiscarded()) {
            return;
        }
        Pagination pagination = new Pagination();
        pagination.setPageNumber(1);
        pagination.setPageSize(50);
        pagination.setSortField(sortField);
        // Only date-added sorting sets descending, which puts the newest first. Title and price
        // keep whatever order Pagination has without this call.
        if (sortField == SortField.DATE_ADDED) {
            pagination.setDescending(true);
        }
        GetWishListRequest request = new GetWishListRequest(pagination);
        GetWishListResponse response = (GetWishListResponse) libraryController.getWishList(request);

        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            wishListItems = response.getWishList();
            updateUi(wishListItems);
        }
    }

    /**
     * Does nothing when noContent is null, which is its state after onDestroyView. An empty list
     * shows the no-content panel and hides the grid, but leaves the adapter's earlier items in
     * place.
     */
    void updateUi(List<WishListItem> wishListItems) {
        if (noContent != null) {
            if (!wishListItems.isEmpty()) {
                noContent.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                adapter.setDummy(false);
                adapter.setWishListItems(wishListItems);
                adapter.notifyDataSetChanged();
                list.scrollToPosition(1);
            } else {
                noContent.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops before any network call if the book is unavailable in the territory. Otherwise it
     * shows a progress dialog with the title, buys the book, and on success refreshes credits,
     * saves the library entry and removes the card.
     */
    void purchaseAudiobook(WishListItem wishListItem) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }
        Audiobook audiobook = wishListItem.getAudiobook();
        if (!audiobook.isAvailableInTerritory()) {
            showError(bookNotAvailableTerritory);
            return;
        }

        showProgress(String.format(purchasingAudiobook, audiobook.getTitle()));

        // Starts as CREDIT and switches to RETAIL at the first CREDIT or RETAIL product whose
        // member or non-member price is zero. For example, products CREDIT 1/1 and RETAIL 0/9.99
        // give RETAIL, while products with no zero price give CREDIT.
        PurchaseType purchaseType = PurchaseType.CREDIT;
        for (Product product : audiobook.getProductList()) {
            if (product.getPurchaseType() == PurchaseType.CREDIT) {
                if (product.getMemberPrice().floatValue() == 0.0F || product.getNonMemberPrice().floatValue() == 0.0F) {
                    purchaseType = PurchaseType.RETAIL;
                    break;
                }
            } else if (product.getPurchaseType() == PurchaseType.RETAIL) {
                if (product.getMemberPrice().floatValue() == 0.0F || product.getNonMemberPrice().floatValue() == 0.0F) {
                    purchaseType = PurchaseType.RETAIL;
                    break;
                }
            }
        }
        PurchaseAudiobookRequest request = new PurchaseAudiobookRequest(audiobook.getCode(), purchaseType);
        PurchaseAudiobookResponse response = (PurchaseAudiobookResponse) billingController.purchaseAudiobook(request);

        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {

            // -1 means no credit figure was obtained, so CreditsAvailableEvent is sent only when
            // the subscription response supplied a value.
            final int UPDATED_CREDIT = -1;
            int updatedCredit = UPDATED_CREDIT;

            GetSubscriptionDetailsResponse subscriptionDetails = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
            if (subscriptionDetails != null) {
                if (subscriptionDetails.getResponseStatus() == ResponseStatus.SUCCESS || subscriptionDetails
                        .getAvailableCredit() > 0) {
                    updatedCredit = subscriptionDetails.getAvailableCredit();

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                            "com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // commit writes synchronously. The same key is read by afterViewsInjection the
                    // next time the fragment sets up its views.
                    editor.putInt("com.solriTra.AVAILABLE_CREDIT", updatedCredit).commit();
                }
            }

            if (updatedCredit != UPDATED_CREDIT) {
                sendEvent(new CreditsAvailableEvent(updatedCredit));
            }

            // Saves the new library entry and links its audiobook to the library code before the
            // wish list card is removed.
            LibraryAudiobook libraryAudiobook = response.getLibraryAudiobook();
            libraryTask.save(libraryAudiobook);
            libraryAudiobook.getAudiobook().setLibraryAudiobookId(libraryAudiobook.getCode());

            updateAdapter(wishListItem);

            progressDialog.dismiss();

            Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content),
                    itemSuccessfullyAddedToYourLibrary, Snackbar.LENGTH_LONG)
                    .setAction(dismiss, null)
                    .show();

        } else {
            // If a response exists, its response text goes into the with-code message; with no
            // response, the generic retry text is used. showError also closes the progress dialog.
            String message = response != null ? String.format(unexpectedErrorTryAgainWithCode, response
                    .getResponseText()
                    .toString()) : unexpectedErrorTryAgain;
            showError(message);
        }
    }

    /**
     * Removes the card only after the server reports success. A null or failed response leaves the
     * list as it is and shows no message.
     */
    void deleteFromWishList(WishListItem wishListItem) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }
        DeleteFromWishListRequest request = new DeleteFromWishListRequest(wishListItem.getCode());
        LibraryResponse response = libraryController.deleteFromWishList(request);

        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            updateAdapter(wishListItem);
        }
    }

    void updateAdapter(WishListItem wishListItem) {
        adapter.removeWishListItem(wishListItem);
    }

    /**
     * Removes whichever card belongs to the event's audiobook, so the list follows removals
     * announced on the bus.
     */
    @Subscribe
    public void onAudiobookRemoveFromWishList(AudiobookRemoveFromWishListEvent event) {
        adapter.removeWishListItemForAudiobook(event.getAudiobook());
    }

    @Subscribe
    public void onAudiobookPurchased(AudiobookPurchasedEvent event) {
        // A purchase event carries a library entry, and its audiobook is used to find and drop the
        // matching card.
        Audiobook audiobook = event.getLibraryAudiobook().getAudiobook();
        adapter.removeWishListItemForAudiobook(audiobook);
    }

    void sendEvent(Object object) {
        bus.post(object);
    }

    /**
     * Creates a new dialog on each call. The user cannot cancel it, and it closes through
     * purchaseAudiobook's success path or through showError.
     */
    void showProgress(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes any open progress dialog first, then shows the message in a long Snackbar over the
     * activity content.
     */
    void showError(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .show();
    }
}
