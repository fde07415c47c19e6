package com.solritra.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.solritra.controller.LibraryController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.ReviewAudiobookRequest;
import com.solritra.controller.response.ReviewAudiobookResponse;
import com.solritra.otto.events.ReviewCancelledEvent;
import com.solritra.otto.events.ReviewUpdatedEvent;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Review;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.Date;

/**
 * Rates and reviews a library book. The book's existing review is shown for editing, and a rating
 * passed in (a star tapped before the dialog opened) replaces its rating. Saving sends
 * library/reviewAudiobook; when that cannot be reached the review is kept locally as ACTION_SAVE
 * and CacheController sends it on the next sync.
 */
public class RateAndReviewDialog extends BaseDialog {

  /**
   * True only between view injection and saved instance state. A successful save skips dismiss()
   * while false, because removing a fragment after its state is saved throws
   * IllegalStateException.
   */
  private boolean canDismiss = false;

  TextView title;
  TextView rateLabel;
  TextView headlineLabel;
  TextView reviewLabel;
  TextView subtitle;
  EditText headline;
  AppCompatRatingBar rate;
  EditText body;
  Button discard;
  Button save;
  Float rating;
  LibraryAudiobook libraryAudiobook;
  String titleStr;
  String subtitleStr;
  String reviewingBook;
  String unexpectedErrorWithCode;
  String unexpectedError;
  LibraryController controller;
  private ProgressDialog progressDialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(false);

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  void afterViewsInjection() {
    canDismiss = true;

    Utils.setFont(title, "Georgia.ttf");
    Utils.setFont(subtitle, "MaisonNeue-Book.otf");
    Utils.setFont(rateLabel, "MaisonNeue-Bold.otf");
    Utils.setFont(headlineLabel, "MaisonNeue-Bold.otf");
    Utils.setFont(reviewLabel, "MaisonNeue-Bold.otf");
    Utils.setFont(headline, "MaisonNeue-Book.otf");
    Utils.setFont(body, "MaisonNeue-Book.otf");
    Utils.setFont(discard, "MaisonNeue-Bold.otf");
    Utils.setFont(save, "MaisonNeue-Bold.otf");

    title.setText(titleStr);
    subtitle.setText(subtitleStr);

    updateUI(libraryAudiobook != null ? libraryAudiobook.getReview() : null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    canDismiss = false;
  }

  void onClickDiscard() {
    hideKeyboard();
    // Screens that showed the tapped star before the dialog opened put their rating back.
    sendEvent(new ReviewCancelledEvent(libraryAudiobook));
    dismiss();
  }

  void onClickSave() {
    hideKeyboard();
    sendData(getActivity());
  }

  /**
   * Fills the form from an existing review. A rating passed to the dialog wins over the stored
   * one.
   */
  void updateUI(Review review) {
    if (isFragmentBeyingDiscarded()) {
      return;
    }

    if (review != null) {
      if (review.getRating() != null) {
        rate.setRating(review.getRating());
      }
      headline.setText(review.getHeadline());
      body.setText(review.getBody());
    }

    if (rating != null) {
      rate.setRating(rating);
    }
  }

  /**
   * The generated subclass runs this on a background thread because the controller call blocks.
   * Progress, error and event calls are posted back to the UI thread.
   */
  void sendData(Context context) {
    if (context == null || libraryAudiobook == null) {
      return;
    }

    Integer audiobookId = libraryAudiobook.getAudiobook().getCode();
    String headlineText = headline.getText().toString();
    String bodyText = body.getText().toString();
    Float ratingValue = rate.getRating();

    // The book's review row is edited in place, so a book keeps one review.
    Review review = libraryAudiobook.getReview();
    ReviewUpdatedEvent.ReviewType type = review == null ? ReviewUpdatedEvent.ReviewType.NEW : ReviewUpdatedEvent.ReviewType.UPDATE;
    if (review == null) {
      review = new Review();
    }
    review.setAudiobookCode(audiobookId);
    review.setHeadline(headlineText);
    review.setBody(bodyText);
    review.setRating(ratingValue);
    review.setUpdateDate(new Date());

    ReviewAudiobookResponse response = null;
    if (ConnectivityUtils.isConnected(context)) {
      showProgress(context);
      ReviewAudiobookRequest request = new ReviewAudiobookRequest(audiobookId, headlineText, ratingValue, bodyText);
      response = (ReviewAudiobookResponse) controller.reviewAudiobook(request);

      // A server that answers with an error rejects the review, so nothing is kept for a retry.
      if (response != null && response.getResponseStatus() != ResponseStatus.SUCCESS) {
        showError(response.getResponseText() != null ? String.format(unexpectedErrorWithCode, response.getResponseText().toString()) : unexpectedError);
        if (canDismiss) {
          dismiss();
        }
        return;
      }
    }

    if (response != null) {
      // The server's id becomes the local code, as CacheController does after a late send.
      review.setCode(response.getReviewId());
      review.setShouldSyncWithServer(false);
      review.setActionType(null);
    } else {
      // Offline, or the server could not be reached: CacheController.syncReviews sends it later.
      review.setActionType(ActionType.ACTION_SAVE);
      review.setShouldSyncWithServer(true);
    }
    review.save();

    libraryAudiobook.setReview(review);
    libraryAudiobook.save();

    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    sendEvent(new ReviewUpdatedEvent(libraryAudiobook, review, type));
    localyticsReporter.reportFeedback(review);
    if (canDismiss) {
      dismiss();
    }
  }

  public void sendEvent(Object event) {
    bus.post(event);
  }

  void showProgress(Context context) {
    // Not cancelable, so the user cannot leave mid-request. It is closed on success or by
    // showError.
    progressDialog = new ProgressDialog(context);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(reviewingBook);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  void showError(String errorMessage) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    // Anchored to the activity's content view, since the dialog is dismissed right after an
    // error.
    if (getActivity() != null) {
      Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show();
    }
  }

  private void hideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputManager != null) {
      inputManager.hideSoftInputFromWindow(body.getWindowToken(), 0);
    }
  }
}
