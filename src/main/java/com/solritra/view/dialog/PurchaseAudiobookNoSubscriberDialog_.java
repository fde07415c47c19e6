/*
 * Extends the non-subscriber purchase dialog with argument injection, dependency lookup, view
 * binding and thread dispatch. onCreate fills string resources, fragment arguments and controller
 * and reporter instances before the parent's onCreate runs. onCreateView inflates the purchase
 * layout, and onViewCreated fires the notifier so onViewChanged binds eight widgets, attaches four
 * click listeners and calls afterViewsInjection. The three UI-updating methods are re-posted to
 * the main thread, while purchaseAudiobook is moved to a background executor. FragmentBuilder_
 * writes each argument under the same key constants that injectFragmentArguments_ reads back.
 */
package com.solritra.view.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.otto.OttoBus_;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PurchaseAudiobookNoSubscriberDialog_
    extends PurchaseAudiobookNoSubscriberDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_; if one side is
     * renamed alone, that argument silently keeps its default.
     */
    public final static String AUDIOBOOK_ID_ARG = "audiobookId";
    public final static String SECTION_TYPE_ARG = "sectionType";
    public final static String SECTION_INDEX_ARG = "sectionIndex";
    public final static String PRICE_ARG = "price";
    public final static String PROMO_PRICE_ARG = "promoPrice";
    public final static String COVER_URL_ARG = "coverUrl";
    public final static String AUDIOBOOK_TITLE_ARG = "audiobookTitle";
    public final static String CURRENCY_ARG = "currency";
    public final static String MEMBER_PRICE_ARG = "memberPrice";
    public final static String MEMBER_PROMO_PRICE_ARG = "memberPromoPrice";
    public final static String BOOK_IS_ON_SALE_ARG = "bookIsOnSale";
    /**
     * Installed by onCreate as the current notifier, so listeners registered during init_ are held
     * here and told when the view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Per-instance store behind getBean and putBean, keyed by class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this instance's notifier is the current one, so the registration goes
        // to it; the previous notifier is put back once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so strings, arguments and controllers are already set when the
        // parent's onCreate executes.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView yield null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the purchase layout only if the parent produced no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_purchase_audiobook_no_subscriber, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view and all eight widget references; onViewChanged sets them again the
        // next time a view is created.
        contentView_ = null;
        this.cover = null;
        this.cancel = null;
        this.confirm = null;
        this.buyFor = null;
        this.joinNow = null;
        this.memberPriceTxt = null;
        this.memberPriceContainer = null;
        this.memberSave = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Resources and all instances are taken from getActivity(), which is available here
        // because onCreate runs after the fragment is attached.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The four message strings fill inherited fields, and the next three are the labels
        // afterViewsInjection uses to build the price text.
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        unexpectedError = resources_.getString(R.string.unexpected_error_try_again);
        buyForStr = resources_.getString(R.string.buy_for_lower_case);
        memberPriceStr = resources_.getString(R.string.members_only_pay);
        freeStr = resources_.getString(R.string.free);
        // Arguments are read after the resource strings and before the instances, so price,
        // promoPrice, currency and the rest are set before super.onCreate and well before
        // afterViewsInjection.
        injectFragmentArguments_();
        // Controllers, reporters, libraryTask and libraryDAO come from their getInstance_
        // factories with the activity as context; libraryDAO is the source afterViewsInjection
        // reads the user from.
        this.bus = OttoBus_.getInstance_(getActivity());
        this.localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        this.googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        this.googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(getActivity());
        this.billingController = BillingController_.getInstance_(getActivity());
        this.subscriptionController = SubscriptionController_.getInstance_(getActivity());
        this.libraryTask = LibraryTask_.getInstance_(getActivity());
        this.libraryDAO = LibraryDAO_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ builder() {
        return new PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout give null fields, and the listener blocks below check for
        // that and skip those widgets.
        cover = hasViews.internalFindViewById(R.id.cover);
        cancel = hasViews.internalFindViewById(R.id.cancel);
        confirm = hasViews.internalFindViewById(R.id.confirm);
        buyFor = hasViews.internalFindViewById(R.id.buy_for);
        joinNow = hasViews.internalFindViewById(R.id.join_now);
        memberPriceTxt = hasViews.internalFindViewById(R.id.member_price);
        memberPriceContainer = hasViews.internalFindViewById(R.id.member_price_container);
        memberSave = hasViews.internalFindViewById(R.id.member_save);
        if (cancel!= null) {
            cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickCancel();
                }

            });
        }
        if (confirm!= null) {
            confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickConfirm();
                }

            });
        }
        if (joinNow!= null) {
            joinNow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickJoinNow();
                }

            });
        }
        if (memberSave!= null) {
            memberSave.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickMemberSave();
                }

            });
        }
        // Called last, once every widget and listener is in place, so the price text and cover can
        // be filled.
        afterViewsInjection();
    }

    private void injectFragmentArguments_() {
        // A null bundle leaves every field at its default, and so does a missing key: without
        // bookIsOnSale the flag stays false, and without memberPrice it stays null.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(PRICE_ARG)) {
                // Prices travel as Serializable, so a key stored with a null Float gives a null
                // field rather than a default.
                price = ((Float) args_.getSerializable(PRICE_ARG));
            }
            if (args_.containsKey(PROMO_PRICE_ARG)) {
                promoPrice = ((Float) args_.getSerializable(PROMO_PRICE_ARG));
            }
            if (args_.containsKey(AUDIOBOOK_TITLE_ARG)) {
                audiobookTitle = args_.getString(AUDIOBOOK_TITLE_ARG);
            }
            if (args_.containsKey(SECTION_TYPE_ARG)) {
                sectionType = ((SectionType) args_.getSerializable(SECTION_TYPE_ARG));
            }
            if (args_.containsKey(SECTION_INDEX_ARG)) {
                // sectionIndex is read as a primitive int, unlike audiobookId, which is a
                // serialized Integer and can be null.
                sectionIndex = args_.getInt(SECTION_INDEX_ARG);
            }
            if (args_.containsKey(CURRENCY_ARG)) {
                currency = ((Currency) args_.getSerializable(CURRENCY_ARG));
            }
            if (args_.containsKey(AUDIOBOOK_ID_ARG)) {
                audiobookId = ((Integer) args_.getSerializable(AUDIOBOOK_ID_ARG));
            }
            if (args_.containsKey(COVER_URL_ARG)) {
                coverUrl = args_.getString(COVER_URL_ARG);
            }
            if (args_.containsKey(MEMBER_PRICE_ARG)) {
                memberPrice = ((Float) args_.getSerializable(MEMBER_PRICE_ARG));
            }
            if (args_.containsKey(MEMBER_PROMO_PRICE_ARG)) {
                memberPromoPrice = ((Float) args_.getSerializable(MEMBER_PROMO_PRICE_ARG));
            }
            if (args_.containsKey(BOOK_IS_ON_SALE_ARG)) {
                bookIsOnSale = args_.getBoolean(BOOK_IS_ON_SALE_ARG);
            }
        }
    }

    @Override
    void updateUi(final LibraryAudiobook libraryAudiobook, final int availableCredit) {
        // Hands the parent's updateUi to the main thread with no delay and an empty id, so it can
        // be called from the background thread purchaseAudiobook uses; the arguments are final so
        // the runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseAudiobookNoSubscriberDialog_.super.updateUi(libraryAudiobook, availableCredit);
            }

        }, 0L);
    }

    @Override
    void showProgress() {
        // Same main-thread hand-off for the progress display.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseAudiobookNoSubscriberDialog_.super.showProgress();
            }

        }, 0L);
    }

    @Override
    void showError(final String message) {
        // Same hand-off for errors, with message captured as passed in.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseAudiobookNoSubscriberDialog_.super.showError(message);
            }

        }, 0L);
    }

    @Override
    void purchaseAudiobook(final Integer audiobookId, final PurchaseType purchaseType) {
        {
            // The parent's purchaseAudiobook runs on the background executor, so onClickConfirm
            // returns at once instead of blocking the UI thread.
            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


                @Override
                public void execute() {
                    try {
                        PurchaseAudiobookNoSubscriberDialog_.super.purchaseAudiobook(audiobookId, purchaseType);
                    } catch (Throwable e) {
                        // Any throwable is passed to the default uncaught-exception handler with
                        // the worker thread, so failures surface as uncaught errors instead of
                        // vanishing inside the executor.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }

            });
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_, PurchaseAudiobookNoSubscriberDialog>
    {


        @Override
        public PurchaseAudiobookNoSubscriberDialog build() {
            // Arguments are attached before the fragment is returned, so injectFragmentArguments_
            // finds them in onCreate.
            PurchaseAudiobookNoSubscriberDialog_ fragment_ = new PurchaseAudiobookNoSubscriberDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ price(Float price) {
            // Each setter returns this so calls chain, and setting the same key twice keeps the
            // last value.
            args.putSerializable(PRICE_ARG, price);
            return this;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ promoPrice(Float promoPrice) {
            args.putSerializable(PROMO_PRICE_ARG, promoPrice);
            return this;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ audiobookTitle(String audiobookTitle) {
            args.putString(AUDIOBOOK_TITLE_ARG, audiobookTitle);
            return this;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ sectionType(SectionType sectionType) {
            args.putSerializable(SECTION_TYPE_ARG, sectionType);
            return this;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ sectionIndex(int sectionIndex) {
            // Stored with putInt, matching the getInt read in injectFragmentArguments_.
            args.putInt(SECTION_INDEX_ARG, sectionIndex);
            return this;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ currency(Currency currency) {
            args.putSerializable(CURRENCY_ARG, currency);
            return this;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ audiobookId(Integer audiobookId) {
            args.putSerializable(AUDIOBOOK_ID_ARG, audiobookId);
            return this;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ coverUrl(String coverUrl) {
            args.putString(COVER_URL_ARG, coverUrl);
            return this;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ memberPrice(Float memberPrice) {
            args.putSerializable(MEMBER_PRICE_ARG, memberPrice);
            return this;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ memberPromoPrice(Float memberPromoPrice) {
            args.putSerializable(MEMBER_PROMO_PRICE_ARG, memberPromoPrice);
            return this;
        }

        public PurchaseAudiobookNoSubscriberDialog_.FragmentBuilder_ bookIsOnSale(boolean bookIsOnSale) {
            // A builder that never calls this leaves the flag false after injection.
            args.putBoolean(BOOK_IS_ON_SALE_ARG, bookIsOnSale);
            return this;
        }

    }

}
