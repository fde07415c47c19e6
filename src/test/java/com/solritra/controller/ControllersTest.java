/*
 * Exercises each controller area on valid input against the stub server and checks values from the
 * stub's seeded catalog, accounts, gifts and plans as they come back through the app's request and
 * response classes. Tests that change user state start with newUser. The exception is
 * subscriberSpendsACredit, which signs in an existing subscribed account. The catalog and search
 * tests sign nobody in. The private helpers books and libraryList cast the generic controller
 * responses to their list types, while titles and page come from OnStubServer. The expected
 * titles, ids, counts and codes are the stub server's data and must change with it.
 */
package com.solritra.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solritra.controller.enumeration.Context;
import com.solritra.controller.enumeration.FamilyType;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.enumeration.SubscriptionStatus;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.model.Plan;
import com.solritra.controller.model.Section;
import com.solritra.controller.request.*;
import com.solritra.controller.response.*;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Device;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.UploadQueueItem;
import com.solritra.persistence.model.enumeration.ProviderType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** Each area of the app's controllers on good input, against the replacement of the server. */
public class ControllersTest extends OnStubServer {

    @Test
    public void accountSignsUpInAndOut() {
        String email = newUser();
        GetUserDetailsResponse details = (GetUserDetailsResponse) account.getUserDetails();
        assertEquals(email, details.getEmail());
        assertEquals("US", details.getCountryCode());
        // The country is checked twice, once in the user details and once in the separate location
        // lookup.
        assertEquals("US", account.getLocation().getCountry().getCode());
        String key = ((CreateFindawaySessionResponse) account.createFindawaySession()).getSessionKey();
        // Two session creations in a row must give different keys, so each call is expected to
        // make a new session instead of returning the previous key.
        assertNotEquals(key, ((CreateFindawaySessionResponse) account.createFindawaySession()).getSessionKey());
        assertEquals(SUCCESS, account.sendResetPassword(new SendResetPasswordRequest(email)).getResponseStatus());
        assertEquals(SUCCESS, account.signOut().getResponseStatus());
    }

    @Test
    public void catalogFiltersSortsAndPages() {
        assertEquals("Fiction", ((GetGenreListResponse) catalog.getGenreList()).getGenreList().get(0).getName());
        assertEquals("Fiction", ((GetGenreListResponse) catalog.getSubgenreList(new GetSubgenreListRequest(1))).getGenreList().get(0).getParentGenreName());
        // Genre 1 with a 50-item page in title order holds exactly these two titles.
        assertEquals(Arrays.asList("The Time Machine", "The War of the Worlds"),
                titles(books(new GetAudiobookListRequest(1, null, null, null, page(1, 50, SortField.TITLE)))));
        // Page numbers start at 1: page 2 with size 2 in title order gives the third and fourth
        // titles of that sorted list.
        assertEquals(Arrays.asList("The Hound of the Baskervilles", "The Time Machine"),
                titles(books(new GetAudiobookListRequest(1, null, page(2, 2, SortField.TITLE)))));
        // The free and on-sale filters are switched on through setters on a request built with
        // only a page; the free filter leaves a single title.
        GetAudiobookListRequest free = new GetAudiobookListRequest(page(1, 50, null));
        free.setOnlyForFree(true);
        assertEquals(Arrays.asList("Treasure Island"), titles(books(free)));
        GetAudiobookListRequest sale = new GetAudiobookListRequest(page(1, 50, null));
        sale.setOnlyOnSale(true);
        assertTrue(books(sale).get(0).isOnSale());

        Audiobook pride = ((GetAudiobookResponse) catalog.getAudiobook(new GetAudiobookRequest(3))).getAudiobook();
        // Index 3, the fourth chapter, belongs to part 2, so chapters carry a part number apart
        // from their position in the list.
        assertEquals(Integer.valueOf(2), pride.getChapterList().get(3).getPartNumber());
        // The expected runtime is written as 4200 * 1000, so a value returned without that scaling
        // fails by a factor of a thousand.
        assertEquals(Integer.valueOf(4200 * 1000), pride.getRuntime());
        Pagination newestFirst = page(1, 50, null);
        newestFirst.setDescending(true);
        // With descending set and no sort field, the first review of book 1 must be the one with
        // this headline.
        assertEquals("Short and good", ((GetAudiobookReviewListResponse) catalog.getAudiobookReviewList(
                new GetAudiobookReviewListRequest(1, newestFirst))).getReviewList().get(0).getHeadline());
        List<Audiobook> alsoBought = ((MembersBoughtResponse) recommendation.membersBought(new MembersBoughtRequest(1, page(1, 50, null)))).getAudiobookList();
        assertEquals("The Adventures of Sherlock Holmes", alsoBought.get(0).getTitle());
    }

    @Test
    public void catalogSectionsServeEveryContext() {
        // All three landing contexts are requested together, and their sections come back in one
        // list.
        List<Section> landing = ((GetSectionListResponse) catalog.getSectionList(new GetSectionListRequest(Arrays.asList(
                Context.LANDING_SECTIONS, Context.LANDING_FEATURE_CAROUSEL, Context.LANDING_FEATURE_DAILY_DEAL)))).getSectionList();
        Section deal = null;
        for (Section section : landing) {
            // The loop keeps the last END_CAP_DEAL section it sees. If there is none, deal stays
            // null.
            deal = section.getSectionType() == SectionType.END_CAP_DEAL ? section : deal;
        }
        assertEquals("The War of the Worlds", deal.getSectionItemList().get(0).getAudiobook().getTitle());
        // Deal items carry an expiration date that must lie after the current time.
        assertTrue(deal.getSectionItemList().get(0).getExpirationDate().after(new Date()));
        // FEATURED_GENRES on its own gives two sections.
        assertEquals(2, ((GetSectionListResponse) catalog.getSectionList(new GetSectionListRequest(Context.FEATURED_GENRES))).getSectionList().size());
        // Section items are fetched by the section's string id, here with a page of 6.
        GetSectionItemListResponse free = (GetSectionItemListResponse) catalog.getSectionItemList(new GetSectionItemListRequest("FREE_BOOKS_US", page(1, 6, null)));
        assertEquals("Treasure Island", free.getSectionItemList().get(0).getAudiobook().getTitle());
        assertEquals("Great first listens", ((GetSectionResponse) catalog.getSection(new GetSectionRequest("GREAT_FIRST_LISTENS_US"))).getSection().getTitle().get("en"));
    }

    @Test
    public void searchFindsWordsOfTitlesAndPeople() {
        // The lowercase query "doyle" matches two book titles and an author name, so search
        // ignores case and covers people as well as titles.
        SearchStoreResponse found = (SearchStoreResponse) search.searchStore(new SearchStoreRequest("doyle", page(1, 12, null), page(1, 3, null), page(1, 3, null), page(1, 3, null)));
        assertEquals(Arrays.asList("The Adventures of Sherlock Holmes", "The Hound of the Baskervilles"), titles(found.getAudiobookList()));
        assertEquals("Arthur Conan Doyle", found.getAuthorList().get(0).getName());
        // Two lowercase words match a narrator whose name begins with them, while no audiobook
        // matches. The four nulls leave the result paginations unset.
        AutocompleteSearchResponse suggested = (AutocompleteSearchResponse) search.autocompleteStore(new AutocompleteStoreRequest("tom ash", null, null, null, null));
        assertEquals("Tom Ashdown", suggested.getNarratorList().get(0).getName());
        assertTrue(suggested.getAudiobookList().isEmpty());
    }

    @Test
    public void libraryKeepsProgressBookmarksReviewsAndWishes() {
        newUser();
        // A retail purchase of book 4 gives the library entry that every later call in this test
        // uses through its code.
        LibraryAudiobook bought = ((PurchaseAudiobookResponse) billing.purchaseAudiobook(new PurchaseAudiobookRequest(4, PurchaseType.RETAIL))).getLibraryAudiobook();
        int id = bought.getCode();
        assertEquals(SUCCESS, library.saveProgress(new SaveProgressRequest(5000, id, new Date(), 402)).getResponseStatus());
        library.setCurrentlyPlayingAudiobook(new SetCurrentlyPlayingAudiobookRequest(id, new Date()));
        library.markFinished(new MarkFinishedRequest(id, true));
        Bookmark first = ((SaveBookmarkResponse) library.saveBookmark(new SaveBookmarkRequest(1000L, 401, "start", id))).getBookmark();
        library.updateBookmark(new UpdateBookmarkRequest(first.getCode(), "edited"));
        // The second bookmark is saved and then deleted, so the sync below must show only the
        // edited first one.
        Bookmark second = ((SaveBookmarkResponse) library.saveBookmark(new SaveBookmarkRequest(2000L, 402, null, id))).getBookmark();
        library.deleteBookmark(new DeleteBookmarkRequest(second.getCode()));
        assertEquals(SUCCESS, library.reviewAudiobook(new ReviewAudiobookRequest(4, "Pirates", 5f, "Great fun")).getResponseStatus());

        assertEquals(Integer.valueOf(id), ((GetCurrentlyPlayingAudiobookResponse) library.getCurrentlyPlayingAudiobook()).getLibraryAudiobook().getCode());
        // A since-date of new Date(0) with an Integer.MAX_VALUE page asks for every entry changed
        // after the epoch. The single purchase is index 0.
        LibraryAudiobook synced = libraryList(new GetLibraryAudiobookListRequest(page(1, Integer.MAX_VALUE, SortField.TITLE), new Date(0), null)).get(0);
        // The synced entry carries the saved position 5000, chapter 402, the finished date, the
        // edited note and the review together.
        assertEquals(Long.valueOf(5000), synced.getProgress().getPosition());
        assertEquals(Integer.valueOf(402), synced.getProgress().getChapter().getCode());
        assertNotNull(synced.getCompletedDate());
        assertEquals("edited", synced.getBookmarkList().get(0).getNote());
        assertEquals(1, synced.getBookmarkList().size());
        assertEquals("Pirates", synced.getReview().getHeadline());
        // A since-date one minute ahead of now excludes the entry, so the date filter only returns
        // entries changed after it.
        assertTrue(libraryList(new GetLibraryAudiobookListRequest(page(1, 50, null), new Date(new Date().getTime() + 60000), null)).isEmpty());
        // The purchase is listed under ACTIVE, so the STORED list is empty.
        assertTrue(libraryList(new GetLibraryAudiobookListRequest(page(1, 50, null), "STORED")).isEmpty());
        library.deleteAllBookmarks(new DeleteAllBookmarksRequest(id));
        // deleteAllBookmarks clears the entry's bookmarks, as the ACTIVE list shows.
        assertTrue(libraryList(new GetLibraryAudiobookListRequest(page(1, 50, null), "ACTIVE")).get(0).getBookmarkList().isEmpty());

        // The id returned by addToWishList is the wish-list item id that deleteFromWishList takes,
        // not the audiobook id 6.
        Integer wish = ((AddToWishListResponse) library.addToWishList(new AddToWishListRequest(6))).getWishListItemId();
        assertEquals("The Hound of the Baskervilles", ((GetWishListResponse) library.getWishList(new GetWishListRequest(page(1, 50, SortField.TITLE)))).getWishList().get(0).getAudiobook().getTitle());
        assertEquals(SUCCESS, library.deleteFromWishList(new DeleteFromWishListRequest(wish)).getResponseStatus());
        assertTrue(((GetWishListResponse) library.getWishList(new GetWishListRequest(page(1, 50, null)))).getWishList().isEmpty());
    }

    @Test
    public void billingAnswersPlansTokensAndPromotions() {
        newUser();
        List<Plan> plans = ((GetAvailablePlanListByFamilyListResponse) billing.getAvailablePlanListByFamilyList(
                new GetAvailablePlanListByFamilyListRequest(Arrays.asList(FamilyType.TRIAL, FamilyType.MONTHLY)))).getPlanList();
        // The first plan returned for TRIAL and MONTHLY is the trial, with a billing-cycle unit
        // amount of 30.
        assertEquals(FamilyType.TRIAL, plans.get(0).getFamily());
        assertEquals(Integer.valueOf(30), plans.get(0).getBillingCycleUnitAmount());
        List<Plan> gifts = ((GetAvailablePlanListByFamilyListResponse) billing.getAvailablePlanListByFamilyList(
                new GetAvailablePlanListByFamilyListRequest(FamilyType.TAF_BONUS))).getPlanList();
        // TAF_BONUS plans carry packages with credit counts; the second plan's first package
        // grants 3.
        assertEquals(Long.valueOf(3), gifts.get(1).getPackageList().get(0).getCredits());
        assertEquals(FamilyType.BOOSTER, ((GetPlanResponse) billing.getPlan(new GetPlanRequest(105))).getPlan().getFamily());
        assertNotNull(((GenerateClientTokenResponse) billing.generateClientToken()).getStGeneratedClientToken());
        // The promo lookup takes a code, plan 105 and a flag, and gives the discount as a
        // two-decimal string, "3.00".
        assertEquals("3.00", ((GetPromoDetailsResponse) billing.getPromoDetails(
                new GetPromoDetailsRequest("EC25ZEA6E2156F562C445E049C002575", 105, true))).getPromotion().getDiscountAmount());
    }

    @Test
    public void subscriberSpendsACredit() {
        // Signs in the stub's existing subscriber, because a fresh account has neither a
        // subscription nor credit.
        signIn("member@example.com", "listen123", "device-1", SUCCESS);
        GetSubscriptionDetailsResponse before = (GetSubscriptionDetailsResponse) subscription.getSubscriptionDetails();
        assertEquals(SubscriptionStatus.ACTIVE, before.getSubscription().getStatus());
        LibraryAudiobook bought = ((PurchaseAudiobookResponse) billing.purchaseAudiobook(new PurchaseAudiobookRequest(5, PurchaseType.CREDIT))).getLibraryAudiobook();
        assertEquals("The Adventures of Sherlock Holmes", bought.getAudiobook().getTitle());
        // One CREDIT purchase lowers the available credit by exactly one; intValue unboxes the
        // Integer for the comparison.
        assertEquals(before.getAvailableCredit() - 1, ((GetSubscriptionDetailsResponse) subscription.getSubscriptionDetails()).getAvailableCredit().intValue());
        // This account has saved payment details, whereas a new account's request FAILED in
        // ControllerErrorsTest.
        assertEquals(SUCCESS, billing.getSavedPaymentDetails().getResponseStatus());
    }

    @Test
    public void giftBecomesAGiftCreditThatBuysABook() {
        newUser();
        // Gift details can be read before the gift is accepted, and they include the sender.
        GetGiftDetailsResponse details = gift.getGiftDetails(new GetGiftDetailsRequest("GIFT-9C1E-2024"));
        assertEquals("Leon", details.getFrom());
        assertEquals(SUCCESS, gift.acceptGiftCredit(new AcceptGiftCreditRequest("GIFT-9C1E-2024")).getResponseStatus());
        // Accepting this code gives 3 gift credits. One CREDIT_GIFT purchase of book 7 leaves 2.
        assertEquals(3, credit.getCreditDetails().getGiftDetails().getAvailableCredit());
        assertEquals(SUCCESS, billing.purchaseAudiobook(new PurchaseAudiobookRequest(7, PurchaseType.CREDIT_GIFT)).getResponseStatus());
        assertEquals(2, credit.getCreditDetails().getGiftDetails().getAvailableCredit());
    }

    @Test
    public void devicesAreListedAndDisconnected() {
        String email = newUser();
        signIn(email, "secret1", "device-2", SUCCESS);
        // newUser signed in on device-1 and this test on device-2, so two devices are listed.
        assertEquals(2, ((GetDeviceListResponse) device.getDeviceList()).getDeviceList().size());
        assertEquals(SUCCESS, device.disconnectDevice(new DisconnectDeviceRequest("device-1")).getResponseStatus());
        List<Device> left = ((GetDeviceListResponse) device.getDeviceList()).getDeviceList();
        // After device-1 is disconnected, device-2 is the first and only entry left.
        assertEquals("device-2", left.get(0).getDeviceId());
        assertEquals(SUCCESS, device.disconnectDevice(new DisconnectDeviceRequest("device-2")).getResponseStatus());
        // Disconnecting device-2, the device of the latest sign-in, makes the next list call fail.
        assertEquals(FAILED, device.getDeviceList().getResponseStatus());
    }

    @Test
    public void uploadedAudiobookPlaysFromALoopbackUrl() throws Exception {
        newUser();
        // The expected bytes come from garden-walk.wav, found next to the stub data file whose
        // path the build passes in stubserver.data.
        byte[] expected = Files.readAllBytes(new File(new File(System.getProperty("stubserver.data")).getParentFile(), "garden-walk.wav").toPath());
        // The bytes are copied into the app's cache under an .mp3 name, and the queue item passes
        // that path to the upload.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Garden Walk.mp3");
        Files.write(file.toPath(), expected);
        UploadQueueItem item = new UploadQueueItem();
        item.setFilePath(file.getPath());
        item.setAudiobookTitle("Garden Walk");
        LibraryAudiobook upload = UploadController_.getInstance_(RuntimeEnvironment.getApplication())
                .uploadAudiobook(item, false, 1, 1, 1).getLibraryAudiobook();
        // The uploaded entry is marked as provided by the user rather than the catalog.
        assertEquals(ProviderType.USER, upload.getAudiobook().getProviderType());
        String url = ((GetAudiobookPlaybackUrlResponse) download.getAudiobookPlaybackUrl(upload.getCode())).getUrl();
        // Playback of an upload goes to the loopback host, not to an outside address.
        assertTrue(url.startsWith("http://127.0.0.1:"));
        try (InputStream in = new URL(url).openStream()) {
            byte[] served = new byte[expected.length];
            int read = 0;
            // A single read may return fewer bytes than asked, so the loop fills the buffer until
            // it is full or the stream ends. Only the first expected.length bytes are compared.
            for (int n; read < served.length && (n = in.read(served, read, served.length - read)) > 0; ) {
                read += n;
            }
            assertArrayEquals(expected, served);
        }
    }

    @Test
    public void loggerKeepsTheReport() throws Exception {
        HashMap<String, String> body = new HashMap<>();
        body.put("ERROR_CODE", "31054");
        // reportError must return true, and the stub server keeps every report it receives.
        assertTrue(LoggerController_.getInstance_(RuntimeEnvironment.getApplication()).reportError("NO_USER", "PLAYBACK_FAILED", body));
        // The last stored report's activityBody holds the map sent here, so ERROR_CODE reads back
        // as "31054".
        assertEquals("31054", server().reports.get(server().reports.size() - 1).get("activityBody").get("ERROR_CODE").asText());
    }

    /**
     * Casts the generic catalog reply to the list response and returns only its audiobooks.
     */
    private List<Audiobook> books(GetAudiobookListRequest request) {
        return ((GetAudiobookListResponse) catalog.getAudiobookList(request)).getAudiobookList();
    }

    /**
     * Casts the generic library reply to the list response and returns only its entries.
     */
    private List<LibraryAudiobook> libraryList(GetLibraryAudiobookListRequest request) {
        return ((GetLibraryAudiobookListResponse) library.getLibraryAudiobookList(request)).getLibraryAudiobookList();
    }
}
