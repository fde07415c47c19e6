/*
 * Lets the user write a note and either edits an existing bookmark, when a bookmark id is given,
 * or creates one at a chapter position. When connected, Save sends the request to the library
 * controller and, on success, stores the record as synced. Offline, it stores the record marked
 * for later sync with a pending action type, and a new bookmark gets a temporary negative code.
 * After a successful store it posts a BookmarksModifiedEvent on the bus and reports the action. It
 * dismisses only while canDismiss is true. The package-private fields are filled by
 * AddBookmarkNoteDialog_ before afterViewsInjection runs.
 */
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

import com.solritra.R;
import com.solritra.controller.LibraryController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.request.SaveBookmarkRequest;
import com.solritra.controller.request.UpdateBookmarkRequest;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.SaveBookmarkResponse;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.Date;
import java.util.Random;

public class AddBookmarkNoteDialog extends BaseDialog {

  /**
   * Set true once views are bound and false in onSaveInstanceState; every dismiss in sendBookmark
   * checks it, because a dismiss after the state is saved is not allowed.
   */
  private boolean canDismiss = false;

  TextView title;
  TextView notation;
  EditText note;
  Button discard;
  Button save;
  /**
   * Playback position in milliseconds; it is shown in the title and sent with a new bookmark.
   */
  Long position;
  Chapter chapter;
  LibraryAudiobook libraryAudiobook;
  /**
   * Non-null means edit mode, and in sendBookmark it takes precedence over chapter.
   */
  Integer bookmarkId;
  String noteStr;
  String bookmarkTitle;
  String savingBookmark;
  String unexpectedError;
  String unexpectedErrorWithCode;
  LibraryController controller;
  LibraryDAO libraryDAO;
  private ProgressDialog progressDialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Touching outside does not cancel, so the dialog closes only through Discard, Save or the
    // back key.
    getDialog().setCanceledOnTouchOutside(false);

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  void afterViewsInjection() {
    canDismiss = true;

    Utils.setFont(title, "Georgia.ttf");
    Utils.setFont(note, "MaisonNeue-Book.otf");

    Utils.setFont(notation, "MaisonNeue-Bold.otf");
    Utils.setFont(discard, "MaisonNeue-Bold.otf");
    Utils.setFont(save, "MaisonNeue-Bold.otf");
    if (chapter != null) {
      // bookmarkTitle is a format string taking the chapter number and the formatted position; for
      // example, a position of 3723000 ms is 1 h 2 min 3 s.
      title.setText(String.format(bookmarkTitle, chapter.getChapterNumber(), Utils.formatMillisecondsToHoursMinutesAndSeconds(position)));
    }

    // The existing note is prefilled only when editing.
    if (bookmarkId != null && noteStr != null) {
      note.setText(noteStr);
    }

    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (null != imm) {
      // Opens the keyboard right away so the note field is ready for typing.
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
  }
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    canDismiss = false;
  }

  void onClickDiscard() {
    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputManager != null)
      inputManager.hideSoftInputFromWindow(note.getWindowToken(), 0);

    dismiss();
  }

  void onClickSave() {
    sendBookmark();
  }

  void sendBookmark() {
    // Does nothing if the host activity is gone or finishing by the time the save runs.
    if (getActivity() != null && !getActivity().isFinishing()) {
      InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputManager != null)
        inputManager.hideSoftInputFromWindow(note.getWindowToken(), 0);

      // edit existing bookmark
      if (bookmarkId != null) {
        // Note and date are set on the record now, but it is saved only after the request succeeds
        // or in the offline branch; on a failed request nothing is saved.
        Bookmark bookmark = libraryDAO.get(Bookmark.class, bookmarkId);
        bookmark.setNote(note.getText().toString());
        bookmark.setUpdateDate(new Date());

        if (ConnectivityUtils.isConnected(getContext())) {
          showProgress();
          final UpdateBookmarkRequest bookmarkRequest = new UpdateBookmarkRequest(bookmarkId, note.getText().toString());
          final LibraryResponse response = controller.updateBookmark(bookmarkRequest);

          // A null response and any non-success status share one path: show a message, close if
          // allowed, and return without saving, posting an event or reporting.
          if (response == null || response.getResponseStatus() != ResponseStatus.SUCCESS) {
            if (response != null && response.getResponseText() == ResponseText.NUMBER_OF_BOOKMARKS_EXCEEDED) {
              showError(getString(R.string.number_of_bookmarks_exceeded));
              if (canDismiss) dismiss();
            } else {
              // With a response, the message carries its response text as a code; a null response
              // falls back to the generic message.
              showError(response != null ? String.format(unexpectedErrorWithCode, response.getResponseText().toString()) : unexpectedError);
              if (canDismiss) dismiss();
            }
            return;
          }
          // The server already holds the new note, so the record is cleared of any pending sync.
          bookmark.setShouldSyncWithServer(false);
          bookmark.setActionType(null);
          bookmark.save();

          if (progressDialog != null) {
            progressDialog.dismiss();
          }
        } else {
          // Offline edits are saved as pending updates so a later sync can send them. A bookmark
          // not yet on the server stays a pending save, which sends the new note with it.
          bookmark.setShouldSyncWithServer(true);
          bookmark.setActionType(bookmark.getActionType() == ActionType.ACTION_SAVE ? ActionType.ACTION_SAVE : ActionType.ACTION_UPDATE);
          bookmark.save();
        }

        // Reached both after an online success and offline, so listeners learn of the change
        // either way.
        sendEvent(bookmark, BookmarksModifiedEvent.ModifiedEventType.UPDATED);
        localyticsReporter.reportBookmark(bookmark, LocalyticsReporter.ActionType.CHANGE);
        if (canDismiss) {
          dismiss();
        }
      } else if (chapter != null) {
        Bookmark bookmark;
        if (ConnectivityUtils.isConnected(getContext())) {
          showProgress();
          // Sends position, chapter code, note and library audiobook code; the reply carries the
          // stored bookmark.
          final SaveBookmarkRequest bookmarkRequest = new SaveBookmarkRequest(position, chapter.getCode(), note.getText().toString(), libraryAudiobook.getCode());
          final SaveBookmarkResponse response = (SaveBookmarkResponse) controller.saveBookmark(bookmarkRequest);

          if (response == null || response.getResponseStatus() != ResponseStatus.SUCCESS) {
            if (response != null && response.getResponseText() == ResponseText.NUMBER_OF_BOOKMARKS_EXCEEDED) {
              showError(getString(R.string.number_of_bookmarks_exceeded));
              if (canDismiss) dismiss();
            } else {
              showError(response != null ? String.format(unexpectedErrorWithCode, response.getResponseText().toString()) : unexpectedError);
              if (canDismiss) dismiss();
            }
            return;
          }

          Audiobook audiobook = libraryAudiobook.getAudiobook();
          bookmark = response.getBookmark();
          // The returned bookmark is linked to the local audiobook, and its chapter is replaced by
          // the locally stored Chapter with the same code before it is saved.
          bookmark.setAudiobook(audiobook);
          bookmark.setChapter(libraryDAO.get(Chapter.class, bookmark.getChapter().getCode()));
          bookmark.save();
        } else {
          // offline: temporary negative code until synced with the server
          final Random randomGenerator = new Random();
          randomGenerator.setSeed(System.currentTimeMillis());
          // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so the code always falls between -1
          // and -2147483647 and is never zero or positive.
          Integer bookmarkCode = -1 - randomGenerator.nextInt(Integer.MAX_VALUE);

          bookmark = new Bookmark();
          bookmark.setCode(bookmarkCode);
          bookmark.setUpdateDate(new Date());
          bookmark.setChapter(libraryDAO.get(Chapter.class, chapter.getCode()));
          bookmark.setPosition(position);
          bookmark.setNote(note.getText().toString());
          bookmark.setAudiobook(libraryAudiobook.getAudiobook());
          bookmark.setLibraryAudiobookCode(libraryAudiobook.getCode());
          // ACTION_SAVE plus the sync flag marks a pending create; a later offline edit keeps
          // ACTION_SAVE, as the edit branch shows.
          bookmark.setActionType(ActionType.ACTION_SAVE);
          bookmark.setShouldSyncWithServer(true);
          bookmark.save();
        }

        if (progressDialog != null) {
          progressDialog.dismiss();
        }

        sendEvent(bookmark, BookmarksModifiedEvent.ModifiedEventType.ADDED);
        localyticsReporter.reportBookmark(bookmark, LocalyticsReporter.ActionType.ADD);
        if (canDismiss) {
          dismiss();
        }
      }
    }
  }

  void sendEvent(Bookmark bookmark, BookmarksModifiedEvent.ModifiedEventType type) {
    // Carries the library audiobook along with the bookmark so listeners can tell which title
    // changed.
    bus.post(new BookmarksModifiedEvent(bookmark, libraryAudiobook, type));
  }

  void showProgress() {
    // Each call creates a new non-cancelable indeterminate dialog; showError and the success paths
    // dismiss whichever one the field holds.
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(savingBookmark);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  void showError(String errorMessage) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    // Shown on the activity's content view, so the message stays visible after this dialog has
    // closed.
    Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show();
  }
}
