/*
 * Holds the app-wide keys and numbers that other classes share: intent extra names, the
 * shared-preferences file name and its entry keys, cookie and font file names, analytics property
 * names, image and page sizes, activity result codes and deep-link parameter names. Every member
 * is a static final constant, so the class keeps no state. Constants with constant initializers
 * are inlined by the compiler into the classes that use them, so changing a value needs those
 * callers rebuilt. Renaming a preference key string leaves values saved under the old key unread.
 */
package com.solritra;

public class Constants {
    public static final boolean DEBUG_ENABLED = true;

    //Intent extras
    public static final String AUDIOBOOK_ID = "audiobookId";
    /**
     * The sender and the receiver of an intent must use the same key string for an extra to be
     * found; with a mismatched key the receiver gets the extra's default instead.
     */
    public static final String BOOK_PART_NUMBER = "bookPartNumber";
    public static final String BOOK_CHAPTER_NUMBER = "bookChapterNumber";
    public static final String FINDAWAY_SESSION_KEY = "findawaySessionKey";
    public static final String PLAYBACK_SPEED = "playbackSpeed";
    public static final String SELECTED_SIGN_IN = "selectedSignIn";
    public static final String ALREADY_REDEEMED_CODE = "alreadyRedeemedCode";

    //forwardAndBackDurationInSeconds
    public static final String FORWARD = "forward";
    /**
     * These two labels tell the skip-forward direction apart from the skip-back direction of the
     * forward-and-back duration.
     */
    public static final String BACK = "back";

    //Preferences keys
    public static final String PREFERENCES_NAME = "com.solriTra.PREFERENCES";
    /**
     * Every key here shares the prefix of PREFERENCES_NAME. solriTra clears that whole preferences
     * file when its database fails to initialize, so all of these entries can vanish together on
     * such a launch.
     */
    public static final String PREFERENCE_CURRENT_PROMO_CODE = "com.solriTra.CURRENT_PROMO_CODE";
    public static final String PREFERENCE_FORWARD_BACK_VALUE = "com.solriTra.FORWARD_BACK_VALUE";
    public static final String PREFERENCE_FORWARD_BACK_POSITION = "com.solriTra.FORWARD_BACK_POSITION";
    public static final String PREFERENCE_PLAYBACK_SPEED_VALUE = "com.solriTra.PLAYBACK_SPEED_VALUE";
    public static final String PREFERENCE_AVAILABLE_CREDIT = "com.solriTra.AVAILABLE_CREDIT";
    public static final String PREFERENCE_AUDIO_ENGINE_SESSION_KEY = "com.solriTra.AUDIO_ENGINE_SESSION_KEY";
    public static final String PUSH_IS_ENABLED = "com.solriTra.PUSH_IS_ENABLED";
    public static final String PREFERENCE_ALLOW_STREAMING_PLAYBACK = "com.solriTra.ALLOW_STREAMING_PLAYBACK";
    public static final String PREFERENCE_OFFLINE_MODE = "com.solriTra.OFFLINE_MODE";
    public static final String PREFERENCE_UPLOAD_ONLY_OVER_WIFI = "com.solriTra.DOWNLOAD_ONLY_OVER_WIFI";
    public static final String PREFERENCE_DOWNLOAD_ONLY_OVER_WIFI = "com.solriTra.UPLOAD_ONLY_OVER_WIFI";
    public static final String PREFERENCE_UPLOAD_SCAN_ON_START = "com.solriTra.UPLOAD_SCAN_ON_START";
    public static final String PREFERENCE_COOKIES = "com.solriTra.COOKIES";
    public static final String PREFERENCE_MODIFIED_DATE = "com.solriTra.MODIFIED_DATE";

    //Session cookie
    public static final String TPBALANCER_COOKIE = "TPBalancer";
    public static final String SESSION_COOKIE = "SESSION";

    //Fonts
    public static final String TRIPLAY_FONT = "TriPlay.ttf";
    /**
     * Each value is a full file name including its .ttf or .otf suffix, so it must match the font
     * file's name exactly, case included.
     */
    public static final String ROBOTO_REGULAR_FONT = "Roboto-Regular.ttf";
    public static final String ROBOTO_MEDIUM_FONT = "Roboto-Medium.ttf";
    public static final String MAISON_NEUE_BOLD_ITALIC_FONT = "MaisonNeue-BoldItalic.otf";
    public static final String MAISON_NEUE_DEMI_FONT = "MaisonNeue-Demi.otf";
    public static final String MAISON_NEUE_MONO_ITALIC_FONT = "MaisonNeue-MonoItalic.otf";
    public static final String MAISON_NEUE_DEMI_ITALIC_FONT = "MaisonNeue-DemiItalic.otf";
    public static final String MAISON_NEUE_BOOK_FONT = "MaisonNeue-Book.otf";
    public static final String MAISON_NEUE_MONO_FONT = "MaisonNeue-Mono.otf";
    public static final String MAISON_NEUE_LIGHT_FONT = "MaisonNeue-Light.otf";
    public static final String MAISON_NEUE_BOOK_ITALIC_FONT = "MaisonNeue-BookItalic.otf";
    public static final String MAISON_NEUE_MEDIUM_ITALIC_FONT = "MaisonNeue-MediumItalic.otf";
    public static final String MAISON_NEUE_LIGHT_ITALIC_FONT = "MaisonNeue-LightItalic.otf";
    public static final String MAISON_NEUE_BOLD_FONT = "MaisonNeue-Bold.otf";
    public static final String MAISON_NEUE_MEDIUM_FONT = "MaisonNeue-Medium.otf";
	public static final String GEORGIA_FONT = "Georgia.ttf";
	public static final String GEORGIA_ITALIC_FONT = "Georgia-Italic.ttf";
	public static final String GEORGIA_BOLD_FONT = "Georgia-Bold.ttf";
	public static final String GEORGIA_BOLD_ITALIC_FONT = "Georgia-BoldItalic.ttf";

    //Google adwords conversion id
    public static final String GOOGLE_ADWORDS_CONVERSION_ID = "YOUR_ADWORDS_CONVERSION_ID";
    //Google GCM sender ID
    public static final String GOOGLE_GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * SNID and FIREBASE_USER_PROPERTY_SNID both hold "snid", and the two email constants both hold
     * "email", so either constant in a pair yields the same key.
     */
    public static final String SNID = "snid";
    public static final String FIREBASE_USER_PROPERTY_SNID = "snid";
    public static final String FIREBASE_USER_PROPERTY_EMAIL = "email";
    public static final String FIREBASE_PARAM_EMAIL = "email";

    // Book covers directory
    public static final String BOOK_COVERS_DIR = "book_covers";

    //Sizes
    public static final int BROWSE_MINI_COVER_SIZE = 160 * 3;

    /**
     * Most cover sizes below are 160 * 3, which evaluates to 480, for phone and tablet layouts
     * alike.
     */
    public static final int BROWSE_MINI_COVER_TABLET_SIZE = 160 * 3;

    /**
     * A carousel page holds 20 items, while a list page holds 50.
     */
    public static final int CAROUSEL_PAGE_SIZE = 20;

    public static final int LIST_PAGE_SIZE = 50;

    public static final int DIALOG_COVER_SIZE = 160 * 3;

    public static final int NOTIFICATION_PLAYER_COVER_SIZE = 160 * 3;

    public static final int FEATURED_BACKGROUND_CARD_BROWSE_COVER_SIZE = 160 * 3;
    public static final int FEATURED_AUDIOBOOKS_BROWSE_COVER_SIZE = 160 * 3;
    public static final int FEATURED_AUDIOBOOKS_BROWSE_COVER_TABLET_SIZE = 160 * 3;
    public static final int BACKGROUND_CARD_BROWSE_COVER_SIZE = 160 * 3;

    public static final int BOOK_DETAIL_PAGE_COVER_SIZE = 160 * 3;

    /**
     * 160 * 4.875 is computed as the double 780.0, and the cast keeps 780. Because 4.875 is
     * exactly representable in binary, the truncation loses nothing.
     */
    public static final int LOCKSCREEN_BACKGROUND_COVER_SIZE = (int) (160 * 4.875);


    /**
     * Integer.MAX_VALUE (2147483647) is used as the id that means all genres. It is the largest
     * int, so no other int genre id can exceed it.
     */
    public static final int ALL_GENRES_ID = Integer.MAX_VALUE;

    /**
     * A general preview shows 3 results, while an audiobook preview shows 12.
     */
    public static final int PREVIEW_RESULTS_SIZE = 3;
    
    public static final int AUDIOBOOK_PREVIEW_RESULTS_SIZE = 12;

    public static final int AVATAR_SIZE = 90;
    public static final int AVATAR_REVIEW_SIZE = 90;

    public static final String PRIVACY_POLICY = "https://www.app.example/privacy";
    public static final String TERMS_OF_USE = "https://www.app.example/terms";

    //Context
    public static final String GIFT_CREDITS_NUMBER = "giftCreditsNumber";
    /**
     * These keys carry the number of gift credits and its display label from one screen to the
     * next.
     */
    public static final String GIFT_CREDITS_LABEL = "giftCreditsLabel";

    //Result code
    public static final int GIFT_FLOW_RESULT_CODE = 9876;
    /**
     * The result codes 9876, 5432 and 1000 are all distinct, so the receiver of an activity result
     * can tell the gift purchase, the redeem attempt and a successful redeem apart.
     */
    public static final int GIFT_REDEEM_RESULT_CODE = 5432;
    public static final int GIFT_REDEEM_SUCCESS_RESULT_CODE = 1000;

    //Search History
    public static final int HISTORY_SEARCH_SIZE = 10;

    //Deep link
    public static final String TITLE  = "title";
    /**
     * These are the parameter names read from a deep link to pick a title, a chapter and a skip or
     * replay action.
     */
    public static final String CHAPTER  = "chapter";
    public static final String SKIP  = "skip";
    public static final String REPLAY  = "replay";

    //Locale
    public static final String DEFAULT_LOCALE = "en";
}
