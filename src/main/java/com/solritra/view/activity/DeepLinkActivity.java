/*
 * Turns an incoming deep-link URI into a screen. It reads the first path segment of the launching
 * intent's data URI, matches it against fixed action names, and starts the matching activity, in
 * most branches MainActivity_ with flags that clear the task. Some branches consult libraryDAO: to
 * open a book as a library item or as a store listing, or to choose between sign-up and library
 * screens. Unknown or empty paths go to the splash screen. In every branch the activity finishes
 * itself at the end of onCreate.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.User;

import java.util.List;
import java.util.Locale;

public class DeepLinkActivity extends Activity
{
    /**
     * Action names are compared against the first path segment with equals, so matching is
     * case-sensitive.
     */
    private static final String AUDIOBOOK_ACTION = "audiobook";
    private static final String AUDIOBOOK_RETAIL_ACTION = "audiobookRetailOffer";
    private static final String ACCOUNT_ACTION = "account";
    private static final String BROWSE_ACTION = "browse";
    private static final String LIBRARY_ACTION = "library";
    private static final String REDEEM_GIFT_ACTION = "redeemGift";
    private static final String SECTION_ACTION = "section";
    private static final String SIGN_UP_ACTION = "signUp";
    private static final String BOOKMARKS_ACTION = "bookmarks";
    private static final String WISH_LIST_ACTION = "wishlist";
    private static final String EXTRA_CREDITS_ACTION = "extraCredits";

    /**
     * Must be assigned before onCreate runs; DeepLinkActivity_ sets it in init_.
     */
    LibraryDAO libraryDAO;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent deepLinkIntent = getIntent();
        // The launching intent must carry a data URI, because its path segments are read directly.
        Uri deepLinkData = deepLinkIntent.getData();

        List<String> deepLinkSegments = deepLinkData.getPathSegments();

        // An empty path gives null, which matches no action and falls through to the splash
        // screen.
        String mainSection = deepLinkSegments.isEmpty() ? null : deepLinkSegments.get(0);

        if(AUDIOBOOK_ACTION.equals(mainSection) || AUDIOBOOK_RETAIL_ACTION.equals(mainSection))
        {
            //AUDIOBOOK_ACTION segment should be followed by an index.
            String audiobookId = deepLinkSegments.size() > 1 ? deepLinkSegments.get(1) : null;

            // For "/audiobook/123" the id is "123". For "/audiobook/abc", or a URI with no id
            // segment, nothing is started, but the activity still finishes.
            if(audiobookId != null && isInteger(audiobookId))
            {
                //get LibraryAudiobook, through the stored audiobook with this id
                Audiobook audiobook = libraryDAO.get(Audiobook.class, "code", Integer.parseInt(audiobookId));
                // The second lookup runs only when the first found a stored audiobook, matching on
                // that audiobook's id rather than on the number from the link.
                LibraryAudiobook libraryAudiobook = audiobook != null ? libraryDAO.get(LibraryAudiobook.class, "audiobook", audiobook.getId()) : null;

                // A book in the library opens as a library item, otherwise the number is passed as
                // a store audiobookId.
                if(libraryAudiobook != null)
                {
                    //special version if it's in the library...show it in the BookDetailActivity
                    BookDetailActivity_.intent(DeepLinkActivity.this).libraryAudiobookId(libraryAudiobook.getCode()).storeListing(false).start();
                }
                else
                {
                    //normal version, just show it like a store presentation
                    BookDetailActivity_.intent(DeepLinkActivity.this).audiobookId(Integer.parseInt(audiobookId)).storeListing(true).start();
                }
            }
        }
        else if(ACCOUNT_ACTION.equals(mainSection))
        {
            // Defaults to empty so the equals check below is false unless a second segment is
            // present.
            String subSection = "";

            if(deepLinkSegments.size() > 1) subSection = deepLinkSegments.get(1);

            // For "/account/extraCredits" isExtraCreditsAction is true; "/account" or
            // "/account/other" gives false.
            MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).showSettings(true).showSignIn(true).isExtraCreditsAction(subSection.equals(EXTRA_CREDITS_ACTION)).start();
        }
        else if(BOOKMARKS_ACTION.equals(mainSection))
        {
            MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).showBookmarks(true).start();
        }
        else if(WISH_LIST_ACTION.equals(mainSection))
        {
            MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).showWishList(true).start();
        }
        else if(SIGN_UP_ACTION.equals(mainSection))
        {
            User user = libraryDAO.getUser();

            if(user == null)
            {
                //go to signup activity
                SignUpActivity_.intent(this).start();
            }
            else
            {
                //go to library activity
                MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).showLibrary(true).start();
            }
        }
        else if(SECTION_ACTION.equals(mainSection))
        {
            // Without a second segment no screen is started and the activity just finishes.
            if(deepLinkSegments.size() > 1)
            {
                String segment = deepLinkSegments.get(1);
                // Locale.ROOT keeps the conversion independent of the device language; "new"
                // becomes "NEW".
                if(segment != null) segment = segment.toUpperCase(Locale.ROOT);
                MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).showDiscover(true).discoverSectionId(segment).start();
            }
        }
        else if(BROWSE_ACTION.equals(mainSection))
        {
            String segment = "";

            // Uses the name of the first query parameter, not its value: "/browse?popular" gives
            // "popular", and no query gives an empty string.
            if(deepLinkData.getQueryParameterNames() != null && deepLinkData.getQueryParameterNames().size() > 0)
            {
                segment = deepLinkData.getQueryParameterNames().iterator().next();
            }

            MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).showDiscover(true).discoverListType(segment).start();
        }
        else if(LIBRARY_ACTION.equals(mainSection))
        {
            MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).showLibrary(true).showSignIn(true).start();
        }
        else if(REDEEM_GIFT_ACTION.equals(mainSection))
        {
            User user = libraryDAO.getUser();

            String token = "";

            // Unlike browse, this takes the value of the first parameter: "/redeemGift?code=XYZ"
            // gives "XYZ".
            if(deepLinkData.getQueryParameterNames() != null && deepLinkData.getQueryParameterNames().size() > 0)
            {
                token = deepLinkData.getQueryParameter(deepLinkData.getQueryParameterNames().iterator().next());
            }

            if(user == null)
            {
                //go to tutorial activity with the gift code
                TutorialActivity_.intent(this).giftToken(token).start();
            }
            else
            {
                //go to library activity with gift code
                MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).showLibrary(true).giftToken(token).start();
            }
        }
        else
        {
            //go to splash activity
            SplashActivity_.intent(this).start();
        }

        // Every branch, including ones that started nothing, ends here, so this activity does not
        // stay in the back stack.
        finish();
    }

    /**
     * Accepts anything Integer.parseInt accepts, such as "-5". Numbers beyond the int range, such
     * as "99999999999", throw and return false.
     */
    private static boolean isInteger(String value)
    {
        try
        {
            Integer.parseInt(value);
            return true;
        }
        catch(NumberFormatException e)
        {
            return false;
        }
    }
}
