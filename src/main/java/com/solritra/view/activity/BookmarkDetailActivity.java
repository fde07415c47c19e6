/*
 * Shows one library audiobook's bookmarks along with its cover, title, author, narrator and
 * rating. From here the user can delete a bookmark, edit or clear its note, rate the book, and
 * browse more titles by its author or narrator. afterViewsInjection wires the views and the
 * adapter, then loadData reads the LibraryAudiobook by the extra id and updateUi fills the screen.
 * bookmarkList may hold a null at its start and at its end for the started and completed rows, and
 * count records how many, so the shown bookmark count is size minus count. Bus events reload the
 * screen after an offline sync, patch the list when bookmarks change, and update the rating after
 * a review.
 */
package com.solritra.view.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solritra.R;
import com.solritra.controller.LibraryController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.DeleteBookmarkRequest;
import com.solritra.controller.request.UpdateBookmarkRequest;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.otto.events.OfflineSynchronizedEvent;
import com.solritra.otto.events.ReviewUpdatedEvent;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;
import com.solritra.view.adapter.BookmarkDetailAdapter;
import com.solritra.view.adapter.NameAdapter;
import com.solritra.view.dialog.AddBookmarkNoteDialog_;
import com.solritra.view.dialog.ListAuthorOrNarratorDialog_;
import com.solritra.view.dialog.RateAndReviewDialog_;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

@EActivity
public class BookmarkDetailActivity extends BaseActivityWithMiniPlayer {

	/**
	 * Row id of the LibraryAudiobook to show; loadData and onBookmarksModified both look the row
	 * up by it through libraryDAO.
	 */
	@Extra
	Integer libraryAudiobookId;

	@ViewById
	Toolbar toolbar;

	@ViewById
	RecyclerView list;

	@ViewById
	NestedScrollView scrollView;

	@ViewById
	ImageView background;

	@ViewById
	ImageView bookCover;

	@ViewById
	TextView title;

	@ViewById
	TextView author;

	@ViewById
	TextView narratedBy;

	@ViewById
	AppCompatRatingBar rating;

	@ViewById
	TextView bookmarksCount;

	@ViewById
	TextView moreByAuthor;

	@ViewById
	TextView moreByNarrator;

	@StringRes
	String bookmarkDeleted;

	@StringRes
	String noteDeleted;

	@StringRes
	String completed;

	@StringRes
	String startedListening;

	@StringRes
	String chapter;

	@Inject
	LibraryController controller;

	/**
	 * Holds the author or narrator picker while it is open; its item listener dismisses the dialog
	 * through this field.
	 */
	private DialogFragment dialog;

	private BookmarkDetailAdapter adapter;

	/**
	 * Loaded in loadData and again in onBookmarksModified; updateUi leaves every view untouched
	 * when it is null.
	 */
	private LibraryAudiobook libraryAudiobook;

	/**
	 * The list handed to the adapter, padded with a null at index 0 when the book has a first play
	 * date and a null at the end when it has a completed date; positions from the adapter index
	 * into it directly.
	 */
	private List<Bookmark> bookmarkList;

	/**
	 * Author links for the audiobook, rebuilt by each updateUi call; the rating listener and
	 * onClickMoreByAuthor read it.
	 */
	private ArrayList<AuthorAudiobook> authorAudiobookList;

	/**
	 * Narrator links for the audiobook, rebuilt by each updateUi call; the rating listener and
	 * onClickMoreByNarrator read it.
	 */
	private ArrayList<NarratorAudiobook> narratorAudiobookList;

	/**
	 * Number of null placeholders in bookmarkList, from 0 to 2, subtracted from its size wherever
	 * the count is shown. For example, 3 bookmarks plus both dates give size 5 and count 2, so "3"
	 * is shown.
	 */
	private int count;

	@Override
	void afterViewsInjection() {
		super.afterViewsInjection();

		// Transition names exist only from API 21; this name lets a shared-element transition
		// match bookCover.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bookCover.setTransitionName(getString(R.string.cover_transition_name));
		}

		setSupportActionBar(toolbar);
		// The toolbar shows no text, since the book title has its own view.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only user changes open the review dialog; the setRating calls in updateUi and
		// onReviewUpdated arrive with fromUser false and do nothing here.
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				if (fromUser) {
					// Layer 2 of the rating bar's drawable is the progress (filled) layer, tinted
					// orange once the user rates; layers 0 and 1 stay grey.
					LayerDrawable stars = (LayerDrawable) BookmarkDetailActivity.this.rating.getProgressDrawable();
					setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(BookmarkDetailActivity.this, R.color.solriTra_orange));
					setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(BookmarkDetailActivity.this, R.color.black_25));
					setRatingStarColor(stars.getDrawable(0), ContextCompat.getColor(BookmarkDetailActivity.this, R.color.black_25));

					// First narrator whose name is known, or empty if there is none
					String narratorName = "";
					for (NarratorAudiobook narratorAudiobook : narratorAudiobookList) {
						String name = narratorAudiobook.getNarrator().getName();
						// Any name equal to "Not Yet Available", ignoring case, is skipped, the
						// same rule updateUi uses for the narratedBy view.
						if (!name.equalsIgnoreCase("Not Yet Available")) {
							narratorName = name;
							break;
						}
					}

					// The subtitle takes the first author, or an empty name when the book has no
					// AuthorAudiobook row, as an uploaded book has none.
					RateAndReviewDialog_.builder()
							.titleStr(libraryAudiobook.getAudiobook().getTitle())
							.subtitleStr((authorAudiobookList.isEmpty() ? "" : authorAudiobookList.get(0).getAuthor().getName()).concat(" - ").concat(narratorName))
							.libraryAudiobook(libraryAudiobook)
							.rating(rating)
							.build().show(getSupportFragmentManager(), "rate_and_review");
				}
			}
		});

		// Tablets show the title in a bold face and phones in a regular one; Utils.setFont loads
		// each face by its asset name.
		if (getResources().getBoolean(R.bool.isTablet)) {
			Utils.setFont(title, "MaisonNeue-Bold.otf");
		} else {
			Utils.setFont(title, "Roboto-Regular.ttf");
		}

		Utils.setFont(author, "MaisonNeue-Light.otf");
		Utils.setFont(narratedBy, "Roboto-Regular.ttf");

		Utils.setFont(bookmarksCount, "MaisonNeue-Bold.otf");

		Utils.setFont(moreByAuthor, "MaisonNeue-Bold.otf");
		Utils.setFont(moreByNarrator, "MaisonNeue-Bold.otf");

		// The player set now is replaced in onAudiobookPlayerBinded once a bound player arrives by
		// event.
		adapter = new BookmarkDetailAdapter(this);
		adapter.setAudiobookPlayer(audiobookPlayer);
		adapter.setMenuItemClickListener(new BookmarkDetailAdapter.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem, Object item, final int position) {
				final Bookmark bookmark = (Bookmark) item;
				switch (menuItem.getItemId()) {
					case R.id.action_delete_bookmark:
						// Deleting asks for confirmation first. position is captured when the menu
						// opens, so deleteBookmark catches an out-of-range index if the list
						// shrinks before the user confirms.
						new AlertDialog.Builder(BookmarkDetailActivity.this)
								.setMessage(R.string.bookmark_delete_confirmation)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										deleteBookmark(position);
									}
								})
								.setNegativeButton(android.R.string.no, null).show();
						return true;
					case R.id.action_edit_bookmark:
						// Editing opens the note dialog filled in with this bookmark's position,
						// chapter, code and current note.
						AddBookmarkNoteDialog_.builder()
								.position(bookmark.getPosition())
								.chapter(bookmark.getChapter())
								.bookmarkId(bookmark.getCode())
								.noteStr(bookmark.getNote())
								.libraryAudiobook(libraryAudiobook)
								.build().show(getSupportFragmentManager(), "add_bookmark_dialog");
						return true;
					default:
						return false;
				}
			}
		});

		// Nested scrolling is off so the rows scroll with the enclosing NestedScrollView; fixed
		// size is off because rows are added and removed.
		list.setHasFixedSize(false);
		list.setNestedScrollingEnabled(false);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(adapter);

		// Must run after the adapter is created, since updateUi hands the adapter the bookmark
		// list.
		loadData();
	}

	@Click
	void onClickMoreByAuthor() {
		// More than one author opens a picker and exactly one opens the results directly; in both
		// cases the results screen excludes this audiobook by its code.
		if (authorAudiobookList.size() > 1) {
			dialog = ListAuthorOrNarratorDialog_.builder()
					.authorAudiobooks(authorAudiobookList)
					.build()
					.setListener(new NameAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							// position is used as an index into authorAudiobookList to pick the
							// author whose titles are listed.
							dialog.dismiss();

							Author author = authorAudiobookList.get(position).getAuthor();
							MoreByResultsActivity_.intent(BookmarkDetailActivity.this)
									.excludeAudiobookId(libraryAudiobook.getAudiobook().getCode())
									.title(author.getName())
									.authorId(author.getCode().longValue())
									.storeListing(true)
									.start();
						}
					});
			dialog.show(getSupportFragmentManager(), "list_author_or_narrator_dialog");
		} else {
			// With zero authors nothing happens.
			if (authorAudiobookList != null && !authorAudiobookList.isEmpty()) {
				Author author = authorAudiobookList.get(0).getAuthor();
				MoreByResultsActivity_.intent(BookmarkDetailActivity.this)
						.excludeAudiobookId(libraryAudiobook.getAudiobook().getCode())
						.title(author.getName())
						.authorId(author.getCode().longValue())
						.storeListing(true)
						.start();
			}
		}
	}

	@Click
	void onClickMoreByNarrator() {
		// Same branching as onClickMoreByAuthor, but the results are searched by narrator id, and
		// "Not Yet Available" names are not filtered here.
		if (narratorAudiobookList.size() > 1) {
			dialog = ListAuthorOrNarratorDialog_.builder()
					.narratorAudiobooks(narratorAudiobookList)
					.build()
					.setListener(new NameAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							dialog.dismiss();

							Narrator narrator = narratorAudiobookList.get(position).getNarrator();
							MoreByResultsActivity_.intent(BookmarkDetailActivity.this)
									.excludeAudiobookId(libraryAudiobook.getAudiobook().getCode())
									.title(narrator.getName())
									.narratorId(narrator.getCode().longValue())
									.storeListing(true)
									.start();
						}
					});
			dialog.show(getSupportFragmentManager(), "list_author_or_narrator_dialog");
		} else {
			if (narratorAudiobookList != null && !narratorAudiobookList.isEmpty()) {
				Narrator narrator = narratorAudiobookList.get(0).getNarrator();
				MoreByResultsActivity_.intent(BookmarkDetailActivity.this)
						.excludeAudiobookId(libraryAudiobook.getAudiobook().getCode())
						.title(narrator.getName())
						.narratorId(narrator.getCode().longValue())
						.storeListing(true)
						.start();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The up arrow simply closes this screen.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void loadData() {
		// Reads the row fresh from the local store on every call; updateUi does nothing for a null
		// row.
		libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobookId);
		updateUi(libraryAudiobook);
	}

	void updateUi(LibraryAudiobook libraryAudiobook) {
		if (libraryAudiobook != null) {
			// Reset because each call builds a new bookmarkList with its own placeholders.
			count = 0;

			title.setText(libraryAudiobook.getAudiobook().getTitle());

			// Author
			authorAudiobookList = new ArrayList<>(libraryDAO.getAll(AuthorAudiobook.class, "audiobook",
					libraryAudiobook.getAudiobook().getId()));
			if (!authorAudiobookList.isEmpty()) {
				author.setText(authorAudiobookList.get(0).getAuthor().getName());
			}

			// Narrator
			narratorAudiobookList = new ArrayList<>(libraryDAO.getAll(NarratorAudiobook.class, "audiobook",
					libraryAudiobook.getAudiobook().getId()));
			// narratedBy gets the first named narrator; if every narrator is unnamed, the view
			// keeps its earlier text.
			if (narratorAudiobookList.size() > 0) {
				for (NarratorAudiobook narratorAudiobook : narratorAudiobookList) {
					String narratorName = narratorAudiobook.getNarrator().getName();
					if (!narratorName.equalsIgnoreCase("Not Yet Available")) {
						narratedBy.setText(narratorName);
						break;
					}
				}
			}

			// Bookmarks
			bookmarkList = libraryAudiobook.getAudiobook().bookmarks();
			Date firstPlayDate = libraryAudiobook.getFirstPlayDate();
			Date completedDate = libraryAudiobook.getCompletedDate();

			// Null placeholders for the "started" header and the "completed" footer
			if (firstPlayDate != null) {
				count++;
				// For example, two bookmarks with both dates set become [null, b1, b2, null] with
				// count 2, and the count shows "2".
				bookmarkList.add(0, null);
			}

			if (completedDate != null) {
				count++;
				bookmarkList.add(null);
			}

			bookmarksCount.setText(String.valueOf(bookmarkList.size() - count));

			Float ratingValue;
			int color;
			// A user review's rating takes priority over the audiobook's general rating; orange
			// marks the user's own rating and black the general one.
			if (libraryAudiobook.getReview() != null) {
				ratingValue = libraryAudiobook.getReview().getRating();
			} else {
				ratingValue = libraryAudiobook.getAudiobook().getRating();
			}
			color = libraryAudiobook.getReview() != null ? R.color.solriTra_orange : android.R.color.black;

			// A null rating leaves the bar at its current value.
			if (ratingValue != null) {
				rating.setRating(ratingValue);
			}

			LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
			setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(this, color));
			setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(this, R.color.black_25));
			setRatingStarColor(stars.getDrawable(0), ContextCompat.getColor(this, R.color.black_25));

			adapter.setBookmarkList(bookmarkList, libraryAudiobook);
			adapter.notifyDataSetChanged();

			// Cover height in pixels, appended to the cover URL as a "height" parameter joined
			// with "&".
			int height = 480;

			// Loaded with the application context, so the request is not tied to this activity's
			// lifecycle; the same placeholder drawable covers loading and errors.
			RequestBuilder<Drawable> builder = Glide.with(getApplicationContext())
					.load(libraryAudiobook.getAudiobook().getCoverUrl().concat("&height=").concat(String.valueOf(height)))
					.error(R.drawable.cfd8dc)
					.placeholder(R.drawable.cfd8dc);

			// One load fills both the blurred-area background view and the cover; onLoadCleared
			// does nothing, so the last image stays.
			builder.into(new CustomTarget<Drawable>() {
				@Override
				public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
					background.setImageDrawable(resource);
					bookCover.setImageDrawable(resource);
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {

				}
			});
		}
	}

	/**
	 * Online, the local row is deleted only after the server reports SUCCESS. Offline, the row is
	 * kept, marked ACTION_DELETE and flagged for sync. The adapter and count are updated in both
	 * cases, and not when the server fails the delete.
	 */
	void deleteBookmark(int position) {
		try {
			Bookmark bookmark = bookmarkList.get(position);

			if (ConnectivityUtils.isConnected(this)) {
				DeleteBookmarkRequest request = new DeleteBookmarkRequest(bookmark.getCode());
				LibraryResponse response = controller.deleteBookmark(request);

				if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
					bookmark.delete();
					showMessage(bookmarkDeleted);
				} else {
					// The server kept the bookmark, so the list and the count keep it too
					return;
				}
			} else {
				bookmark.setActionType(ActionType.ACTION_DELETE);
				bookmark.setShouldSyncWithServer(true);
				bookmark.save();
			}

			// Runs for both the online success and the offline paths; the server-failure path has
			// already returned.
			updateAdater(position, bookmark, BookmarkDetailAdapter.Action.REMOVED);
			updateBookmarkCount(bookmark);

			// Reported only after the local change, never when the server rejects the delete.
			localyticsReporter.reportBookmark(bookmark, LocalyticsReporter.ActionType.DELETE);
		} catch (IndexOutOfBoundsException ex) {
			// Stale position, nothing to delete
		}
	}

	/**
	 * If bookmarkList then holds only placeholders, subscribers get TRUNCATED and the screen
	 * closes; otherwise they get DELETED with the removed bookmark. For example, size 2 with count
	 * 2 means no bookmarks remain, so the screen finishes.
	 */
	void updateBookmarkCount(Bookmark bookmark) {
		bookmarksCount.setText(String.valueOf(bookmarkList.size() - count));
		if (bookmarkList.size() - count == 0) {
			bus.post(new BookmarksModifiedEvent(libraryAudiobook, BookmarksModifiedEvent.ModifiedEventType.TRUNCATED));
			finish();
		} else {
			bus.post(new BookmarksModifiedEvent(bookmark, libraryAudiobook, BookmarksModifiedEvent.ModifiedEventType.DELETED));
		}
	}

	/**
	 * Online, the note is cleared through an UpdateBookmarkRequest with a null note and changed
	 * locally only on SUCCESS. Offline, the cleared note is saved flagged ACTION_UPDATE for a
	 * later sync.
	 */
	void deleteNote(int position) {
		try {
			Bookmark bookmark = bookmarkList.get(position);

			if (ConnectivityUtils.isConnected(this)) {
				UpdateBookmarkRequest request = new UpdateBookmarkRequest(bookmark.getCode(), null);
				LibraryResponse response = controller.updateBookmark(request);
				if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
					bookmark.setNote(null);
					bookmark.save();
				} else {
					// The server kept the note, so the row keeps it and no deletion is reported
					return;
				}
			} else {
				bookmark.setNote(null);
				bookmark.setShouldSyncWithServer(true);
				bookmark.setActionType(ActionType.ACTION_UPDATE);
				bookmark.save();
			}

			updateAdater(position, bookmark, BookmarkDetailAdapter.Action.UPDATED);

			showMessage(noteDeleted);
		} catch (IndexOutOfBoundsException ex) {
			// Stale position, nothing to update
		}
	}

	/**
	 * A method that updates the bookmark list item in the adapter - either adding, removing or updating it
	 *
	 * @param position the position at which the bookmark data lies at in the adapter data set
	 * @param bookmark the bookmark item that has been added, edited (or deleted)
	 * @param action   the kind of change to apply to the adapter
	 */
	public void updateAdater(int position, Bookmark bookmark, BookmarkDetailAdapter.Action action) {
		// ADDED ignores position and leaves placement to the adapter; UPDATED and REMOVED use
		// position as an index into the adapter's data.
		switch (action) {
			case UPDATED:
				adapter.updateBookmark(position, bookmark);
				break;
			case REMOVED:
				adapter.removeBookmark(position);
				break;
			case ADDED:
				adapter.addBookmark(bookmark);
				break;
		}
	}

	@Subscribe
	public void onOfflineSync(OfflineSynchronizedEvent event) {
		// After offline changes reach the server, the whole screen is rebuilt from the local
		// store.
		loadData();
	}

	@Override
	@Subscribe
	public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
		super.onAudiobookPlayerBinded(event);
		// Hands the newly bound player to the adapter so bookmark rows use it.
		adapter.setAudiobookPlayer(event.getAudiobookPlayer());
	}

	@Override
	@Subscribe
	public void onBookmarksModified(BookmarksModifiedEvent event) {
		// Rebuilds bookmarkList and count as updateUi does, but leaves the other views alone and
		// passes the adapter only the single change. DELETED and TRUNCATED events update only the
		// count text here.
		count = 0;
		libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobookId);
		bookmarkList = libraryAudiobook.getAudiobook().bookmarks();
		Date firstPlayDate = libraryAudiobook.getFirstPlayDate();
		Date completedDate = libraryAudiobook.getCompletedDate();

		if (firstPlayDate != null) {
			count++;
			bookmarkList.add(0, null);
		}
		if (completedDate != null) {
			count++;
			bookmarkList.add(null);
		}
		bookmarksCount.setText(String.valueOf(bookmarkList.size() - count));

		if (event.getModifiedEventType() == BookmarksModifiedEvent.ModifiedEventType.ADDED) {
			updateAdater(0, event.getBookmark(), BookmarkDetailAdapter.Action.ADDED);
		} else if (event.getModifiedEventType() == BookmarksModifiedEvent.ModifiedEventType.UPDATED) {
			// The index is taken in the placeholder-padded list, and is -1 when no entry equals
			// the event's bookmark.
			updateAdater(bookmarkList.indexOf(event.getBookmark()), event.getBookmark(), BookmarkDetailAdapter.Action.UPDATED);
		}
	}

	@Subscribe
	public void onReviewUpdated(ReviewUpdatedEvent event) {
		// Only reviews of this library audiobook, compared by the int value of its code, move the
		// bar; setRating here reaches the listener with fromUser false, so no dialog opens.
		if (event.getLibraryAudiobook().getCode().intValue() == libraryAudiobook.getCode().intValue()) {
			rating.setRating(event.getReview().getRating());
		}
	}

	void showMessage(String message) {
		// Anchored to the content root so the snackbar shows over the whole screen.
		Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
	}

	/**
	 * API 21 and later tint through DrawableCompat; older versions use an SRC_IN colour filter,
	 * which paints the colour over the drawable's opaque pixels.
	 */
	private void setRatingStarColor(Drawable drawable, int color) {
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			DrawableCompat.setTint(drawable, color);
		} else {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
}
