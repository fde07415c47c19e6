/*
 * Shows search results grouped by category: one outer row for each non-empty list of audiobooks,
 * authors, narrators, publishers and bookmarks, always in that order. Each row holds a nested
 * RecyclerView driven by its own inner adapter. getItemCount rebuilds the position-to-type list
 * that getItemViewType and onBindViewHolder then read. Listeners, DAO, player and reporter are
 * handed to holders when they are created, so their setters should run before the outer list is
 * first laid out. Binding keeps the audiobook and bookmark inner adapters so that later credit,
 * download and bookmark updates can be passed on to them.
 */
package com.solritra.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.BaseModel;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.Publisher;
import com.solritra.player.AudiobookPlayer;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;
import com.solritra.view.activity.MoreByResultsActivity_;
import com.solritra.view.activity.SearchAudiobookResultsActivity_;
import com.solritra.view.activity.SearchAuthorResultsActivity_;
import com.solritra.view.activity.SearchBookmarkResultsActivity_;
import com.solritra.view.activity.SearchNarratorResultsActivity_;
import com.solritra.view.activity.SearchPublisherResultsActivity_;
import com.solritra.view.adapter.decoration.DividerItemDecoration;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type ids. Their numbers do not set row order; getItemCount adds rows in a fixed order.
	 */
	private final static int TYPE_AUDIOBOOK = 0;

	private final static int TYPE_AUTHOR = 1;

	private final static int TYPE_NARRATOR = 2;

	private final static int TYPE_PUBLISHER = 3;

	private final static int TYPE_BOOKMARK = 4;

	private final Context context;

	/**
	 * Passed on to the audiobook and bookmark inner adapters.
	 */
	private BottomSheetLayout layout;

	/**
	 * Forwarded to the "more" activities, except the bookmark one. In the name rows it picks
	 * getCode over getId as the id.
	 */
	private boolean storeListing;

	/**
	 * Query text forwarded to whichever search-results activity a "more" button opens.
	 */
	private String textToSearch;

	/**
	 * Maps adapter position to view type. getItemCount rebuilds it on every call.
	 */
	private List<Integer> viewTypes;

	private List<Audiobook> audiobookList;

	private List<Author> authorList;

	private List<Narrator> narratorList;

	private List<Publisher> publisherList;

	private List<LibraryAudiobook> bookmarkList;

	/**
	 * This and the next three fields are read only in onCreateViewHolder. A later setter call does
	 * not reach holders that already exist.
	 */
	private LibraryDAO libraryDAO;

	private AudiobookPlayer audiobookPlayer;

	private LocalyticsReporter localyticsReporter;

	private OnMenuItemClickListener menuItemClickListener;

	private BookCardAdapter.OnPlayClickListener playClickListener;

	/**
	 * Card adapter of the most recently bound audiobook row. It stays null until such a row binds.
	 */
	private BookCardAdapter bookCardAdapter;

	private BookmarksAdapter bookmarksAdapter;

	/**
	 * Cached so that card adapters bound later get the current value.
	 */
	private int creditsAvailable;

	public SearchResultsAdapter(Context context, BottomSheetLayout layout, boolean storeListing,
	                            String textToSearch, List<Author> authorList, List<Narrator> narratorList,
	                            List<Audiobook> audiobookList, List<Publisher> publisherList,
	                            List<LibraryAudiobook> libraryAudiobookList) {
		this.context = context;
		this.layout = layout;
		this.storeListing = storeListing;
		this.textToSearch = textToSearch;
		this.viewTypes = new ArrayList<>();
		// A null list becomes empty so that the size checks in onBindViewHolder can run. Non-null
		// lists are kept as given and shared with the holders.
		this.authorList = authorList == null ? new ArrayList<>() : authorList;
		this.narratorList = narratorList == null ? new ArrayList<>() : narratorList;
		this.audiobookList = audiobookList == null ? new ArrayList<>() : audiobookList;
		this.publisherList = publisherList == null ? new ArrayList<>() : publisherList;
		this.bookmarkList = libraryAudiobookList == null ? new ArrayList<>() : libraryAudiobookList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only the five ids that getItemCount produces reach this switch.
		RecyclerView.ViewHolder holder = null;
		View view;

		switch (viewType) {
			case TYPE_AUDIOBOOK:
				view = LayoutInflater.from(context).inflate(
						R.layout.audiobook_search_result_element, parent, false);
				// The holder receives the listener, DAO and reporter as they are right now.
				holder = new AudiobookViewHolder(context, view, audiobookList, layout, storeListing,
						menuItemClickListener, libraryDAO, localyticsReporter);
				break;
			case TYPE_AUTHOR:
				view = LayoutInflater.from(context).inflate(
						R.layout.author_search_result_element, parent, false);
				holder = new SimpleViewHolder(context, view, authorList, storeListing, localyticsReporter);
				break;
			case TYPE_NARRATOR:
				view = LayoutInflater.from(context).inflate(
						R.layout.narrator_search_result_element, parent, false);
				holder = new SimpleViewHolder(context, view, narratorList, storeListing, localyticsReporter);
				break;
			case TYPE_PUBLISHER:
				view = LayoutInflater.from(context).inflate(
						R.layout.publisher_search_result_element, parent, false);
				holder = new SimpleViewHolder(context, view, publisherList, storeListing, localyticsReporter);
				break;
			case TYPE_BOOKMARK:
				view = LayoutInflater.from(context).inflate(
						R.layout.bookmark_search_result_element, parent, false);
				holder = new BookmarkViewHolder(context, view, bookmarkList, layout, menuItemClickListener,
						libraryDAO, audiobookPlayer);
				break;
		}

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// Depends on viewTypes as built by the latest getItemCount call.
		return viewTypes.get(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Each of the three holder types supplies its own "more" button.
		Button more = null;

		if (holder instanceof SimpleViewHolder) {
			more = ((SimpleViewHolder) holder).more;
		} else if (holder instanceof AudiobookViewHolder) {
			AudiobookViewHolder cardViewHolder = (AudiobookViewHolder) holder;
			more = cardViewHolder.more;
			// Keeping this reference lets setCreditsAvailable, updateDownloadState and
			// getBookCardAdapter reach the row's inner adapter. Credits and the play listener are
			// pushed on every bind.
			bookCardAdapter = cardViewHolder.adapter;
			bookCardAdapter.setCreditsAvailable(creditsAvailable);
			bookCardAdapter.setPlayClickListener(playClickListener);
		} else if (holder instanceof BookmarkViewHolder) {
			BookmarkViewHolder cardViewHolder = (BookmarkViewHolder) holder;
			more = cardViewHolder.more;
			// Keeping this reference lets removeBookmark and updateBookmark reach the bookmark
			// row.
			bookmarksAdapter = cardViewHolder.adapter;
		}

		// Every bind replaces any earlier listener on this button.
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is the one captured at bind time. The type is looked up in
				// viewTypes when the click happens.
				int actualPosition = position;

				switch (viewTypes.get(actualPosition)) {
					case TYPE_AUDIOBOOK:
						SearchAudiobookResultsActivity_.intent(context)
								.storeListing(storeListing)
								.textToSearch(textToSearch)
								.start();
						break;
					case TYPE_AUTHOR:
						SearchAuthorResultsActivity_.intent(context)
								.storeListing(storeListing)
								.textToSearch(textToSearch)
								.start();
						break;
					case TYPE_NARRATOR:
						SearchNarratorResultsActivity_.intent(context)
								.storeListing(storeListing)
								.textToSearch(textToSearch)
								.start();
						break;
					case TYPE_PUBLISHER:
						SearchPublisherResultsActivity_.intent(context)
								.storeListing(storeListing)
								.textToSearch(textToSearch)
								.start();
						break;
					// Bookmark results take only the query text, with no storeListing flag.
					case TYPE_BOOKMARK:
						SearchBookmarkResultsActivity_.intent(context)
								.textToSearch(textToSearch)
								.start();
						break;
				}
			}
		});

		// The audiobook row hides "more" below 12 items; the other rows hide it below 3. For
		// example, 2 authors hides the button and 3 leaves it as it is.
		switch (viewTypes.get(position)) {
			case TYPE_AUDIOBOOK:
				if (audiobookList.size() < 12) {
					more.setVisibility(View.GONE);
				}
				break;
			case TYPE_AUTHOR:
				if (authorList.size() < 3) {
					more.setVisibility(View.GONE);
				}
				break;
			case TYPE_NARRATOR:
				if (narratorList.size() < 3) {
					more.setVisibility(View.GONE);
				}
				break;
			case TYPE_PUBLISHER:
				if (publisherList.size() < 3) {
					more.setVisibility(View.GONE);
				}
				break;
			case TYPE_BOOKMARK:
				if (bookmarkList.size() < 3) {
					more.setVisibility(View.GONE);
				}
				break;
		}
	}

	@Override
	public int getItemCount() {
		// Counts non-empty categories and records their types in order. For example, 5 audiobooks,
		// no authors and 2 narrators give viewTypes [0, 2] and a count of 2, so position 1 is the
		// narrator row.
		int index = 0;

		// A fresh list each call, so rows from emptied categories disappear.
		viewTypes = new ArrayList<>();

		if (audiobookList != null && !audiobookList.isEmpty()) {
			index++;
			viewTypes.add(TYPE_AUDIOBOOK);
		}

		if (authorList != null && !authorList.isEmpty()) {
			index++;
			viewTypes.add(TYPE_AUTHOR);
		}

		if (narratorList != null && !narratorList.isEmpty()) {
			index++;
			viewTypes.add(TYPE_NARRATOR);
		}

		if (publisherList != null && !publisherList.isEmpty()) {
			index++;
			viewTypes.add(TYPE_PUBLISHER);
		}

		if (bookmarkList != null && !bookmarkList.isEmpty()) {
			index++;
			viewTypes.add(TYPE_BOOKMARK);
		}

		return index;
	}

	public void setMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
		this.menuItemClickListener = menuItemClickListener;
	}

	public void setPlayClickListener(BookCardAdapter.OnPlayClickListener playClickListener) {
		this.playClickListener = playClickListener;
	}

	/**
	 * Returns null until an audiobook row has been bound.
	 */
	public BookCardAdapter getBookCardAdapter() {
		return bookCardAdapter;
	}

	public void setLibraryDAO(LibraryDAO libraryDAO) {
		this.libraryDAO = libraryDAO;
	}

	/**
	 * Does nothing until a bookmark row has been bound.
	 */
	public void removeBookmark(LibraryAudiobook audiobook) {
		if (bookmarksAdapter != null) {
			bookmarksAdapter.removeBookmark(audiobook);
		}
	}

	public void updateBookmark(LibraryAudiobook audiobook) {
		if (bookmarksAdapter != null) {
			bookmarksAdapter.updateLibraryAudiobook(audiobook);
		}
	}

	/**
	 * Copies the library item's code onto its Audiobook entity as the library id, then hands that
	 * same entity to the card adapter. Does nothing if no audiobook row has been bound.
	 */
	public void updateDownloadState(LibraryAudiobook audiobook) {
		if (bookCardAdapter != null) {
			Audiobook audiobookEntity = audiobook.getAudiobook();
			audiobookEntity.setLibraryAudiobookId(audiobook.getCode());
			bookCardAdapter.updateLibraryItemChanged(audiobookEntity);
		}
	}

	/**
	 * Stores the value for rows bound later and pushes it to the current card adapter if there is
	 * one.
	 */
	public void setCreditsAvailable(int creditsAvailable) {
		this.creditsAvailable = creditsAvailable;
		if (bookCardAdapter != null) {
			bookCardAdapter.setCreditsAvailable(creditsAvailable);
		}
	}

	public void setAudiobookPlayer(AudiobookPlayer audiobookPlayer) {
		this.audiobookPlayer = audiobookPlayer;
	}

	public void setLocalyticsReporter(LocalyticsReporter localyticsReporter) {
		this.localyticsReporter = localyticsReporter;
	}

	/**
	 * Holds one author, narrator or publisher row. A vertical NameAdapter list opens a "more by"
	 * screen for the tapped item.
	 */
	public static class SimpleViewHolder extends RecyclerView.ViewHolder {

		public final TextView name;

		public final Button more;

		public final RecyclerView elements;

		public final NameAdapter adapter;

		public <T extends BaseModel> SimpleViewHolder(final Context context, View view,
		                                              final List<T> list, final boolean storeListing,
		                                              final LocalyticsReporter localyticsReporter) {
			super(view);
			name = (TextView) view.findViewById(R.id.name);
			more = (Button) view.findViewById(R.id.more);
			elements = (RecyclerView) view.findViewById(R.id.elements);

			Utils.setFont(name, "MaisonNeue-Bold.otf");
			Utils.setFont(more, "MaisonNeue-Bold.otf");

			// Fixes the nested list's height to one row height per item. For example, 3 items with
			// a 72px row height give 216px.
			ViewGroup.LayoutParams params = elements.getLayoutParams();
			int listRowHeight = context.getResources().getDimensionPixelSize(R.dimen.list_row_height);
			params.height = list.size() * listRowHeight;
			elements.setLayoutParams(params);
			elements.setLayoutManager(new LinearLayoutManager(context));
			adapter = new NameAdapter(context, list, 50);
			elements.setAdapter(adapter);
			elements.addItemDecoration(new DividerItemDecoration(context, 1));
			adapter.setItemClickListener(new NameAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// The position indexes the same list passed to this constructor.
					BaseModel baseModel = list.get(position);

					if (baseModel instanceof Author) {
						Author author = (Author) baseModel;
						// In store listing the id is the code widened to long; otherwise it is
						// getId. The same rule holds in the narrator and publisher branches.
						Long code = author.getCode().longValue();
						Long id = storeListing ? code : author.getId();
						// The selected item goes in the slot for its type, with nulls in the other
						// three.
						localyticsReporter.reportSearchSelect(null, author, null, null);
						MoreByResultsActivity_.intent(context)
								.title(author.getName())
								.authorId(id)
								.storeListing(storeListing)
								.start();
					} else if (baseModel instanceof Narrator) {
						Narrator narrator = (Narrator) baseModel;
						Long code = narrator.getCode().longValue();
						Long id = storeListing ? code : narrator.getId();
						localyticsReporter.reportSearchSelect(null, null, narrator, null);
						MoreByResultsActivity_.intent(context)
								.title(narrator.getName())
								.narratorId(id)
								.storeListing(storeListing)
								.start();
					} else if (baseModel instanceof Publisher) {
						Publisher publisher = (Publisher) baseModel;
						Long code = publisher.getCode().longValue();
						Long id = storeListing ? code : publisher.getId();
						localyticsReporter.reportSearchSelect(null, null, null, publisher);
						MoreByResultsActivity_.intent(context)
								.title(publisher.getName())
								.publisherId(id)
								.storeListing(storeListing)
								.start();
					}
				}
			});
		}

	}

	/**
	 * Holds the audiobook row: a grid of BookCardAdapter cards whose menu clicks go to the outer
	 * listener.
	 */
	public static class AudiobookViewHolder extends RecyclerView.ViewHolder {

		public final TextView name;

		public final Button more;

		public final RecyclerView elements;

		private BookCardAdapter adapter;

		public AudiobookViewHolder(Context context, View view, List<Audiobook> audiobooks,
		                           BottomSheetLayout layout, boolean storeListing,
		                           final OnMenuItemClickListener menuItemClickListener,
		                           LibraryDAO libraryDAO, LocalyticsReporter localyticsReporter) {
			super(view);
			name = (TextView) view.findViewById(R.id.name);
			more = (Button) view.findViewById(R.id.more);
			elements = (RecyclerView) view.findViewById(R.id.elements);

			Utils.setFont(name, "MaisonNeue-Bold.otf");
			Utils.setFont(more, "MaisonNeue-Bold.otf");

			adapter = new BookCardAdapter(context, layout, audiobooks, storeListing);
			adapter.setLocalyticsReporter(localyticsReporter);
			adapter.setMenuItemClickListener(new BookCardAdapter.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(android.view.MenuItem item, Object origin) {
					// Delegates to the outer listener captured when this holder was built.
					return menuItemClickListener.onMenuItemClick(item, origin);
				}
			});
			adapter.setLibraryDAO(libraryDAO);

			// Phones use 2 columns; tablets use 6 in landscape and 4 in portrait. Orientation is
			// read once, when the holder is built.
			boolean tablet = context.getResources().getBoolean(R.bool.isTablet);
			int columnCount = 2;

			if (tablet) {
				int orientation = context.getResources().getConfiguration().orientation;

				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					columnCount = 6;
				} else {
					columnCount = 4;
				}
			}

			elements.setLayoutManager(new GridLayoutManager(context, columnCount));
			elements.setAdapter(adapter);
		}

	}

	/**
	 * Holds the bookmark row: a vertical BookmarksAdapter list that uses the shared player and DAO
	 * and sends menu clicks to the outer listener.
	 */
	public static class BookmarkViewHolder extends RecyclerView.ViewHolder {

		public final TextView name;

		public final Button more;

		public final RecyclerView elements;

		private BookmarksAdapter adapter;

		public BookmarkViewHolder(Context context, View view, List<LibraryAudiobook> audiobooks,
		                          BottomSheetLayout layout, final OnMenuItemClickListener menuItemClickListener,
		                          LibraryDAO libraryDAO, AudiobookPlayer audiobookPlayer) {
			super(view);
			name = (TextView) view.findViewById(R.id.name);
			more = (Button) view.findViewById(R.id.more);
			elements = (RecyclerView) view.findViewById(R.id.elements);

			Utils.setFont(name, "MaisonNeue-Bold.otf");
			Utils.setFont(more, "MaisonNeue-Bold.otf");

			adapter = new BookmarksAdapter(context, layout);
			adapter.setSortAndFilter(false);
			adapter.setAudiobookPlayer(audiobookPlayer);
			// The adapter receives the outer adapter's bookmark list as given.
			adapter.setLibraryAudiobookList(audiobooks);
			adapter.setLibraryDAO(libraryDAO);
			adapter.setMenuItemClickListener(new BookmarksAdapter.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item, Object origin) {
					// Delegates to the outer listener captured when this holder was built.
					return menuItemClickListener.onMenuItemClick(item, origin);
				}
			});

			elements.setLayoutManager(new LinearLayoutManager(context));
			elements.setAdapter(adapter);
		}

	}

	/**
	 * One callback serves the menu clicks of both the audiobook and bookmark inner adapters. It
	 * gets the item and origin those adapters report and returns their boolean result.
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item, Object origin);
	}

}
