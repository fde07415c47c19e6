/*
 * Shows an audiobook's listening timeline as a list: the first row always marks when listening
 * started, the last row marks completion when the book has a completed date, and the rows between
 * are bookmarks showing chapter, time, date and note. setBookmarkList supplies the list together
 * with the audiobook whose dates fill the start and completion rows, and the list holds an entry
 * at those positions too. updateBookmark, removeBookmark and addBookmark edit that list in place
 * and tell the RecyclerView which rows to rebind. Icons on bookmark rows start playback at that
 * bookmark through the AudiobookPlayer, and each row's options menu reports choices to the
 * OnMenuItemClickListener.
 */
package com.solritra.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.player.AudiobookPlayer;
import com.solritra.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookmarkDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final Context context;
  private List<Bookmark> bookmarkList;
  /**
   * Each holder captures this at creation, so it must be set before the RecyclerView creates any
   * holders; a later change reaches only holders created afterwards.
   */
  private OnMenuItemClickListener menuItemClickListener;
  private LibraryAudiobook libraryAudiobook;
  /**
   * Copied from the audiobook in setBookmarkList and formatted into the first row, so it must be
   * present before that row binds.
   */
  private Date firstPlayDate;
  /**
   * When non-null, the last list position is drawn as the completion row and addBookmark inserts
   * in front of it.
   */
  private Date completedDate;
  private AudiobookPlayer audiobookPlayer;

  public BookmarkDetailAdapter(final Context context) {
    this.context = context;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(context).inflate(R.layout.list_item_bookmark_detail, parent, false);
    return new SimpleViewHolder(view, context, menuItemClickListener);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
    // The cast holds because onCreateViewHolder only creates SimpleViewHolder instances.
    final SimpleViewHolder holder = (SimpleViewHolder) rawHolder;
    final Bookmark bookmark = bookmarkList.get(position);
    // Stored on the holder so its options menu reports the bookmark bound now, not the one bound
    // when the holder was created.
    holder.bookmark = bookmark;

    // Position 0 is checked first, so in a one-entry list the start row wins over the completion
    // row.
    if (position == 0) {
      holder.startArea.setVisibility(View.VISIBLE);
      holder.iconStart.setImageResource(context.getResources().getBoolean(R.bool.isTablet) ? R.drawable.tablet_ic_check_box_outline_blue : R.drawable.ic_check_box_outline_blue);
      holder.endArea.setVisibility(View.GONE);
      // Clearing the listener stops a recycled holder from still starting playback for a bookmark
      // it showed earlier.
      holder.iconStart.setOnClickListener(null);
      holder.title.setText(context.getResources().getString(R.string.started_listening));
      holder.note.setText("");
      holder.date.setText(new SimpleDateFormat("MMM dd, yyyy").format(firstPlayDate));
      holder.more.setVisibility(View.GONE);
    }
    else if (completedDate != null && position == bookmarkList.size() - 1) {
      holder.startArea.setVisibility(View.GONE);
      holder.endArea.setVisibility(View.VISIBLE);
      holder.iconEnd.setImageResource(context.getResources().getBoolean(R.bool.isTablet) ? R.drawable.tablet_ic_check_box_blue : R.drawable.ic_check_box_blue);
      holder.iconEnd.setOnClickListener(null);
      holder.title.setText(context.getResources().getString(R.string.completed));
      holder.note.setText("");
      holder.date.setText(new SimpleDateFormat("MMM dd, yyyy").format(completedDate));
      holder.more.setVisibility(View.GONE);
    }
    else {
      // A recycled holder may have had its options button hidden
      holder.more.setVisibility(View.VISIBLE);
      // Without a completion row, the final bookmark is the last row and uses the end-side icon so
      // the timeline closes on it; every other bookmark uses the start side.
      if (position == bookmarkList.size() - 1) {
        holder.startArea.setVisibility(View.GONE);
        holder.endArea.setVisibility(View.VISIBLE);
        holder.iconEnd.setImageResource(context.getResources().getBoolean(R.bool.isTablet) ? R.drawable.tablet_ic_preview_amb : R.drawable.ic_preview_amb);
        holder.iconEnd.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // libraryAudiobook and audiobookPlayer are read at tap time, so setAudiobookPlayer
            // must have been called by then; the bookmark is the one captured at bind time.
            audiobookPlayer.play(libraryAudiobook.getCode(), bookmark.getChapter(), bookmark.getPosition());
          }
        });
      }
      else {
        holder.startArea.setVisibility(View.VISIBLE);
        holder.endArea.setVisibility(View.GONE);
        holder.iconStart.setImageResource(context.getResources().getBoolean(R.bool.isTablet) ? R.drawable.tablet_ic_preview_amb : R.drawable.ic_preview_amb);
        holder.iconStart.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            audiobookPlayer.play(libraryAudiobook.getCode(), bookmark.getChapter(), bookmark.getPosition());
          }
        });
      }

      if (bookmark.getChapter() != null) {
        // The chapter resource is a format string that receives the chapter number as text; the
        // position in milliseconds is appended after a dash, so chapter 3 at 125000 ms becomes the
        // chapter label, then " - ", then Utils' rendering of 125000.
        String timeFormatted = String.format(context.getResources().getString(R.string.chapter), String.valueOf(bookmark.getChapter().getChapterNumber()));
        timeFormatted += " - " + Utils.formatMillisecondsToHoursMinutesAndSeconds(bookmark.getPosition().longValue());
        holder.title.setText(timeFormatted);
      }
      else {
        // Cleared so a recycled holder does not keep another bookmark's chapter.
        holder.title.setText("");
      }
      holder.date.setText(new SimpleDateFormat("MMM dd, yyyy").format(bookmark.getUpdateDate()));
      holder.note.setText(bookmark.getNote());
    }
  }

  @Override
  public int getItemCount() {
    // Zero until setBookmarkList runs, so an adapter without data shows no rows.
    return bookmarkList != null ? bookmarkList.size() : 0;
  }

  public void setAudiobookPlayer(final AudiobookPlayer audiobookPlayer) {
    this.audiobookPlayer = audiobookPlayer;
  }

  public void setMenuItemClickListener(final OnMenuItemClickListener menuItemClickListener) {
    this.menuItemClickListener = menuItemClickListener;
  }

  /**
   * The list is kept by reference, so edits made through this adapter also change the caller's
   * list.
   */
  public void setBookmarkList(final List<Bookmark> bookmarkList, final LibraryAudiobook libraryAudiobook) {
    this.bookmarkList = bookmarkList;
    this.libraryAudiobook = libraryAudiobook;
    firstPlayDate = libraryAudiobook.getFirstPlayDate();
    completedDate = libraryAudiobook.getCompletedDate();
  }

  public void updateBookmark(int position, Bookmark updatedUserNote) {
    // -1 is RecyclerView.NO_POSITION, which a holder reports once it is no longer bound, so such
    // requests are ignored.
    if (bookmarkList != null && position != -1) {
      bookmarkList.set(position, updatedUserNote);
      notifyItemChanged(position);
    }
  }

  public void removeBookmark(final int position) {
    if (bookmarkList != null && position != -1) {
      bookmarkList.remove(position);
      if (bookmarkList.isEmpty()) {
        notifyDataSetChanged();
      }
      else {
        notifyItemRemoved(position);
        // After removing the last row, position equals the new size, and the row before it becomes
        // last and must rebind to switch layout. Example: five entries, remove index 4, size
        // becomes 4, so row 3 is refreshed.
        if (position == bookmarkList.size()) {
          notifyItemChanged(position - 1);
        }
      }
    }
  }

  public void addBookmark(Bookmark newUserNote) {
    if (bookmarkList != null) {
      // The completed entry stays the last row.
      final int index = completedDate != null ? bookmarkList.size() - 1 : bookmarkList.size();
      bookmarkList.add(index, newUserNote);
      notifyItemInserted(index);
      // The row before the insert may have been the final bookmark drawn with the end-side icon,
      // so it is rebound to pick up its new layout.
      if (index > 0) {
        notifyItemChanged(index - 1);
      }
    }
  }

  /**
   * Events for {@link BookmarkDetailAdapter.SimpleViewHolder}.
   */
  public interface OnMenuItemClickListener {
    /**
     * Receives the chosen item, the bookmark bound to the row when the menu was used, and the
     * holder's adapter position, which is -1 for an unbound row; the result goes back to PopupMenu
     * as its handled flag.
     */
    boolean onMenuItemClick(final MenuItem item, final Object entity, final int position);
  }

  /**
   * View holder for each list item to be displayed.
   */
  public static class SimpleViewHolder extends RecyclerView.ViewHolder {
    public final View view;
    public final LinearLayout startArea;
    public final LinearLayout endArea;
    public final TextView title;
    public final TextView date;
    public final TextView note;
    public final ImageView iconStart;
    public final ImageView iconEnd;
    public final ImageButton more;
    public Bookmark bookmark;

    public SimpleViewHolder(View view, Context context, final OnMenuItemClickListener menuItemClickListener) {
      super(view);
      this.view = view;
      startArea = (LinearLayout) view.findViewById(R.id.start_area);
      endArea = (LinearLayout) view.findViewById(R.id.end_area);
      title = (TextView) view.findViewById(R.id.title);
      date = (TextView) view.findViewById(R.id.date);
      note = (TextView) view.findViewById(R.id.note);
      iconStart = (ImageView) view.findViewById(R.id.icon_start);
      iconEnd = (ImageView) view.findViewById(R.id.icon_end);
      more = (ImageButton) view.findViewById(R.id.more);

      Utils.setFont(title, "MaisonNeue-Light.otf");
      Utils.setFont(date, "MaisonNeue-Light.otf");
      Utils.setFont(note, "Georgia-Italic.ttf");

      // One popup per holder, built once; its listener reads the bookmark field and the adapter
      // position at click time, so it stays correct after the holder is rebound.
      final PopupMenu menu = new PopupMenu(context, more);
      menu.inflate(R.menu.bookmark_detail_options);
      menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          return menuItemClickListener.onMenuItemClick(item, bookmark, getAdapterPosition());
        }
      });

      more.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          menu.show();
        }
      });
    }
  }

  public enum Action {
    UPDATED, REMOVED, ADDED
  }
}
