/*
 * Base class for the controller tests. It starts one stub server lazily and, before each test,
 * fetches every controller from its generated getInstance_ factory with the Robolectric
 * application. The helpers sign up and sign in accounts, build Pagination values and pull titles
 * out of audiobook lists.
 */
package com.solritra.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Pagination;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer;

/**
 * The app's controllers, obtained as the app obtains them, against the replacement of its server
 * (stubs/stubserver). The server starts once per test JVM on the port the build reserved, which
 * ServerAddresses reads from solritra.baseUrl; its data lives as long as the JVM, so each test
 * signs up its own account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnStubServer {

    static final ResponseStatus SUCCESS = ResponseStatus.SUCCESS;
    static final ResponseStatus FAILED = ResponseStatus.FAILED;

    /**
     * Static, so every test class in the JVM shares one server. Only server() sets it, under
     * synchronization.
     */
    private static StubServer server;

    AccountController account;
    BillingController billing;
    CatalogController catalog;
    CreditController credit;
    DeviceController device;
    DownloadController download;
    GiftController gift;
    LibraryController library;
    RecommendationController recommendation;
    SearchController search;
    SubscriptionController subscription;

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            // The port is read from the stubserver.port system property; Integer.getInteger
            // returns null when the property is unset.
            server = StubServer.start(Integer.getInteger("stubserver.port"));
        }
        return server;
    }

    @Before
    public void obtainControllers() throws IOException {
        // Called first so the server is running before any controller sends a request.
        server();
        Context app = RuntimeEnvironment.getApplication();
        // Controllers come from the generated getInstance_ factories with the same context for
        // every test. Whatever session they hold stays in effect until the next sign-in or
        // sign-out.
        account = AccountController_.getInstance_(app);
        billing = BillingController_.getInstance_(app);
        catalog = CatalogController_.getInstance_(app);
        credit = CreditController_.getInstance_(app);
        device = DeviceController_.getInstance_(app);
        download = DownloadController_.getInstance_(app);
        gift = GiftController_.getInstance_(app);
        library = LibraryController_.getInstance_(app);
        recommendation = RecommendationController_.getInstance_(app);
        search = SearchController_.getInstance_(app);
        subscription = SubscriptionController_.getInstance_(app);
    }

    /** Signs up a new account and signs it in on device-1; returns its email. */
    String newUser() {
        // Eight characters of a random UUID keep addresses distinct, because accounts persist on
        // the shared server.
        String email = "user-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        assertEquals(SUCCESS, account.signUp(email, "secret1", "A Listener").getResponseStatus());
        signIn(email, "secret1", "device-1", SUCCESS);
        return email;
    }

    void signIn(String email, String password, String deviceId, ResponseStatus expected) {
        assertEquals(expected, account.signIn(email, password, new Device(deviceId)).getResponseStatus());
    }

    static Pagination page(int number, int size, SortField sortField) {
        Pagination pagination = new Pagination();
        pagination.setPageNumber(number);
        pagination.setPageSize(size);
        // Without a sort field the Pagination keeps whatever default it has.
        if (sortField != null) {
            pagination.setSortField(sortField);
        }
        return pagination;
    }

    /**
     * Keeps the order of the input, so a test can compare the result against an ordered expected
     * list.
     */
    static List<String> titles(List<Audiobook> audiobooks) {
        List<String> titles = new ArrayList<>();
        for (Audiobook audiobook : audiobooks) {
            titles.add(audiobook.getTitle());
        }
        return titles;
    }
}
