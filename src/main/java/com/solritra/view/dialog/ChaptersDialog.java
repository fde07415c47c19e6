/*
 * Lists the audiobook's chapters, highlights the one the player is on, and on a tap posts a
 * ChapterSelectedEvent with that chapter and closes. afterViewsInjection builds the adapter over
 * an empty list, then loadChapters swaps in the audiobook's chapters.
 */
package com.solritra.view.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.otto.events.ChapterSelectedEvent;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.player.AudiobookPlayer;
import com.solritra.util.Utils;
import com.solritra.view.activity.BaseActivityWithPlayerControls;
import com.solritra.view.adapter.NameAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChaptersDialog extends BaseDialog implements NameAdapter.OnItemClickListener {

  LibraryAudiobook libraryAudiobook;

  RecyclerView list;
  TextView title;
  TextView chaptersLabel;
  String titleStr;

  NameAdapter adapter;
  List<Chapter> chapterList = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(true);

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  void afterViewsInjection() {
    Utils.setFont(title, "Georgia.ttf");
    Utils.setFont(chaptersLabel, "MaisonNeue-Bold.otf");
    title.setText(titleStr);
    list.setLayoutManager(new LinearLayoutManager(getActivity()));
    adapter = new NameAdapter(getActivity(), chapterList);
    list.setAdapter(adapter);
    adapter.setItemClickListener(this);
    loadChapters();
  }

  void loadChapters() {
    if (getActivity() != null) {
      // The field is reassigned too, so onItemClick indexes the same list the adapter shows.
      chapterList = libraryAudiobook.getAudiobook().chapters();
      adapter.setElements(chapterList);

      // The host activity must be a BaseActivityWithPlayerControls for this cast to succeed.
      AudiobookPlayer audiobookPlayer = ((BaseActivityWithPlayerControls)getActivity()).getAudiobookPlayer();
      if (audiobookPlayer != null) {
        // indexOf gives -1 when the playing chapter is not in the list, and that -1 is passed on
        // to updateUi unchanged.
        final int index = chapterList.indexOf(audiobookPlayer.getPlayingChapter());
        updateUi(index);
      }
    } else {
      dismiss();
    }
  }

  void updateUi(final int index) {
    if (!isRemoving()) {
      Handler handler = new Handler();
      // Selection and scrolling run 250 ms later on this thread's looper; any exception there,
      // such as one from an index of -1, is printed rather than propagated.
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          try {
            adapter.setSelectedIndex(index);
            adapter.notifyDataSetChanged();
            list.smoothScrollToPosition(index);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, 250);
    }
  }

  @Override public void onItemClick(View view, int position) {
    bus.post(new ChapterSelectedEvent(chapterList.get(position)));
    dismiss();
  }
}
