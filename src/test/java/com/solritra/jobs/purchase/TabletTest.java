/*
 * Drives one tablet-sized Robolectric session from start to end. It first seeds an account through
 * the controller singletons: a sign-in from a second device, a retail purchase and a bookmark. It
 * then launches the app as that account, buys from a Discover row, removes a device in the devices
 * dialog, and works two row popup menus. All steps share one LaunchedApp and must run in this
 * order, because the seeded device and bookmark are what the dialog's two rows and the final
 * bookmarks screen check. The qualifier sw600dp selects the tablet layouts.
 */
package com.solritra.jobs.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.BillingController_;
import com.solritra.controller.DeviceController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.request.SaveBookmarkRequest;
import com.solritra.controller.response.GetDeviceListResponse;
import com.solritra.persistence.model.Device;
import com.solritra.view.activity.BookmarkDetailActivity_;
import com.solritra.view.dialog.ConnectedDevicesDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** A tablet's own screens: a store row's buy buttons, the devices dialog, and popup menus for the library's and the bookmarks' rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w800dp-h1280dp")
public class TabletTest {

    @Test
    public void aMemberOnATabletBuysFromAStoreRowRemovesADeviceAndUsesPopupMenus() throws Exception {
        // The returned JSON node is read below for the sign-in email and for the first library
        // entry.
        ObjectNode account = Shop.subscribe(Shop.newAccount("US"), false, 2);
        // The member has listened to the free book on another tablet too, and bookmarked it there.
        Application context = RuntimeEnvironment.getApplication();
        AccountController_.getInstance_(context).signIn(account.get("email").asText(), "listen123", new Device("another-tablet"));
        BillingController_.getInstance_(context).purchaseAudiobook(new PurchaseAudiobookRequest(4, PurchaseType.RETAIL));
        JsonNode owned = account.get("library").get(0);
        // Saves the bookmark at position 5000 in the first chapter of the first library entry. Its
        // note "The map" is what the bookmark detail screen must show at the end.
        LibraryController_.getInstance_(context).saveBookmark(new SaveBookmarkRequest(5000L, owned.at("/audiobook/chapterList/0/id").asInt(), "The map", owned.get("id").asInt()));
        // The launch comes after all seeding, so the app starts with the second device and the
        // bookmark already stored.
        LaunchedApp app = Shop.launchAs(account);

        // Discover's top-rated row shows its book with a member's buttons; a credit buys it there.
        Activity store = Shop.store(app);
        RecyclerView rows = store.findViewById(R.id.list);
        // Scrolls in 200-pixel steps, at most 30 of them (6000 pixels), and stops as soon as the
        // button is shown. If the button never shows, the click below still runs.
        for (int step = 0; step < 30 && !Shop.shows(store, "Buy with a credit"); step++) {
            rows.scrollBy(0, 200);
            Shop.idle(100);
            Thread.sleep(20);
        }
        Shop.click(store, "Buy with a credit");
        View dialog = Shop.dialog(store);
        // The confirmation dialog's texts must appear in exactly this order: title, then Cancel,
        // then Confirm.
        assertEquals(Arrays.asList("Buy with 1 credit", "Cancel", "Confirm"), Shop.texts(dialog));
        Shop.click(dialog, "Confirm");
        Shop.waitFor(store, BuyWithCreditTest.ADDED);
        // Exactly one credit must remain after the purchase.
        assertEquals(1, Shop.credits());
        assertTrue(BuyWithCreditTest.titles().contains("Pride and Prejudice"));

        // Settings' devices open as a dialog, which removes the other tablet.
        Shop.drawer(app, 7);
        Shop.waitFor(app.top(), "Sign out");
        app.top().findViewById(R.id.devices).performClick();
        Shop.idle(100);
        Shop.quiet();
        // A fragment missing for this tag passes the cast as null and then fails the instanceof
        // assertion.
        DialogFragment devices = (DialogFragment) ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag("devices_dialog");
        assertTrue(devices instanceof ConnectedDevicesDialog);
        RecyclerView deviceRows = devices.getDialog().findViewById(R.id.elements);
        assertEquals(2, deviceRows.getChildCount());
        // Removing the first row must leave one row in the dialog and one device in the
        // controller's list. The check runs through both the view and DeviceController_.
        deviceRows.getChildAt(0).findViewById(R.id.deauthorize).performClick();
        Shop.quiet();
        assertEquals(1, deviceRows.getChildCount());
        List<Device> left = ((GetDeviceListResponse) DeviceController_.getInstance_(context).getDeviceList()).getDeviceList();
        assertEquals(LaunchedApp.DEVICE_ID, left.get(0).getDeviceId());
        assertEquals(1, left.size());
        // Done is searched in the dialog's own window decor view, because the dialog does not draw
        // inside the activity's window.
        Shop.click(devices.getDialog().getWindow().getDecorView(), "Done");

        // A library row's menu and a bookmarks row's menu are popups, whose items run.
        Shop.drawer(app, 0);
        Shop.waitFor(app.top(), "Treasure Island");
        // Marking the row finished must show the "Marked as finished" message before the drawer
        // moves on.
        popupItem(app, "Treasure Island", "Mark as finished");
        Shop.waitFor(app.top(), "Marked as finished");
        Shop.drawer(app, 3);
        Shop.waitFor(app.top(), "Finished");
        // The same book's popup, reached from another screen, now opens its bookmarks.
        popupItem(app, "Treasure Island", "View bookmarks");
        assertTrue(Shop.texts(app.settle(BookmarkDetailActivity_.class)).contains("The map"));
    }

    /** Opens the menu of the list row that shows the title, and taps the item in the popup it shows. */
    private static void popupItem(LaunchedApp app, String title, String item) {
        // Finds the RecyclerView row that holds the title and clicks that row's own more button,
        // so the menu belongs to that book.
        rowOf(Shop.find(app.top().getWindow().getDecorView(), title), RecyclerView.class).findViewById(R.id.more).performClick();
        Shop.idle(100);
        // The popup is taken to be the most recently added window, which is the last entry in
        // WindowManagerGlobal's list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View popup = windows.get(windows.size() - 1);
        View shown = Shop.find(popup, item);
        // A missing item fails with the popup's actual texts, so the message shows what the menu
        // offered instead.
        if (shown == null) {
            throw new AssertionError("no " + item + " in " + Shop.texts(popup));
        }
        // Popup items live in a ListView. The item's row is its direct child, so
        // getPositionForView can map that row to an adapter position.
        View row = rowOf(shown, ListView.class);
        ListView items = (ListView) row.getParent();
        int position = items.getPositionForView(row);
        // Passing the row, its position and the adapter's id gives the item-click listener the
        // same arguments a real tap would.
        items.performItemClick(row, position, items.getItemIdAtPosition(position));
        Shop.idle(100);
    }

    /** The row of a list of the given kind that holds the view. */
    private static View rowOf(View view, Class<? extends ViewGroup> list) {
        // Climbs parent by parent until the parent is the given list type, then returns that
        // list's direct child. The view must lie inside such a list, or the climb leaves the view
        // tree.
        while (!list.isInstance(view.getParent())) {
            view = (View) view.getParent();
        }
        return view;
    }
}
