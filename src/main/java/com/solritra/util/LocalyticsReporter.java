/*
 * Declares analytics calls for logins, bookmarks, purchases, searches, playback and other user
 * actions, each taking the domain objects involved. It also defines two enums that map action
 * kinds and search kinds to display labels. Every reporting method has an empty body, so a call
 * changes no state and reads none of its arguments. Callers can invoke these methods from any
 * thread without preparing anything first.
 */
package com.solritra.util;

import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.model.Plan;
import com.solritra.controller.model.Subscription;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Genre;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.Publisher;
import com.solritra.persistence.model.Review;
import com.solritra.persistence.model.User;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class LocalyticsReporter {

    @Bean
    LibraryDAO libraryDAO;

    /**
     * Because no method here dereferences its arguments, passing null to any of them is harmless.
     */
    public void reportLogin(User user){}
    public void reportBookmark(Bookmark bookmark, ActionType action){}
    public void setDimensions(String key, String value) { }
    public void reportAppBecameActive(){}
    public void reportDownload(LibraryAudiobook libraryAudiobook){}
    public void reportMarkFinished(LibraryAudiobook libraryAudiobook, boolean isFinished){}
    public void reportPushEnabled(boolean pushEnabled){}
    public void reportAccountSetUp(User user){}
    public void reportUploadStart(String uploadName, String fileExtension){}
    public void reportUploadComplete(String uploadName, String fileExtension){}
    /**
     * The parameters describe one results page of a search: the query text, the result count on
     * that page, the page number, the page size and the overall total.
     */
    public void reportSearch(SearchedType searchType, String searchString, int searchResultsOnPage, int pageNumber, int resultsPerPage, int totalSearchResults){}
    public void reportSelectedSubscriptionPurchase(boolean lessTrialPeriod){}
    public void reportSelectedTrialPromo() {}
    public void reportSelectedRetailPurchase(){}
    public void reportSelectedForgotPassword(){}
    public void reportGiftPurchase(PaymentMethod paymentMethod, int numGiftsPurchased, int numGiftsRedeemedPreviously){}
    public void reportCreditPurchase(Audiobook audiobook, PurchaseType purchaseType) {}
    public void reportRetailPurchase(Audiobook audiobook, Float price, boolean mySelf, Currency currency) {}
    public void reportChromecastLaunch(boolean locked, String chromecastName) {}
    public void reportSignOut(){}
    public void reportBookFinished(LibraryAudiobook libraryAudiobook) {}
    public void reportFeedback(Review audiobookReview){}
    public void reportUploadSelected(String uploadNameChange) {}
    public void reportExtraCreditPurchase(String purchaseCreditCustom) {}
    public void reportTrial(Plan yearly, Plan monthly, PaymentMethod paymentMethod) {}
    public void reportSubscription(Plan plan, Subscription subscription){}
    public void reportAudiobook(Audiobook audiobook){}
    public void reportSample(Audiobook audiobook){}
    public void reportLibraryAudiobookAction(LibraryAudiobook libraryAudiobook, ActionType action, boolean itemPresent){}
    public void reportAuthor(Author author) { }
    public void reportNarrator(Narrator narrator) { }
    public void reportGenre(Genre genre) { }
    public void reportPublisher(Publisher publisher) { }
    public void reportSearchSelect(Audiobook audiobook, Author author, Narrator narrator, Publisher publisher) {}
    public void reportWishListChanged(Audiobook audiobook, boolean added) {}


    /**
     * toValue gives the label for each action; for example, PLAY yields "Play".
     */
    public enum ActionType {
        ADD("Add"), DELETE("Delete"), CHANGE("Change"), PLAY("Play");

        private String value;

        ActionType(String value) { this.value = value; };
        public String toValue() { return value; }
    };

    /**
     * toValue gives the label for where a search ran; for example, CATALOG yields "Searched
     * Catalog".
     */
    public enum SearchedType {
        PERSONAL_LIBRARY("Searched Personal Library"), CATALOG("Searched Catalog");

        private String value;

        SearchedType(String value) { this.value = value; };
        public String toValue() { return value; }

    };

}
