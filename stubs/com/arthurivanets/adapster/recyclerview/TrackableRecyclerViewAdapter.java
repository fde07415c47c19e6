// A small replacement for the Adapster RecyclerView adapter library, written for this project.
package com.arthurivanets.adapster.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.arthurivanets.adapster.Adapter;
import com.arthurivanets.adapster.markers.ItemResources;
import com.arthurivanets.adapster.model.BaseItem;
import com.arthurivanets.adapster.model.markers.Trackable;

import java.util.List;

/**
 * A RecyclerView adapter over a list of items (the list is used as given, not copied). Each item
 * creates and binds its own view holder; its layout is its view type. Items are found by track key.
 */
public class TrackableRecyclerViewAdapter<KT, IT extends BaseItem & Trackable<KT>,
        VH extends BaseItem.ViewHolder> extends RecyclerView.Adapter<VH> implements Adapter {

    private final LayoutInflater inflater;
    private List<IT> items;

    public TrackableRecyclerViewAdapter(Context context, List<IT> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(List<IT> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Removes the item with the same track key, if there is one. */
    public void deleteItem(IT item) {
        KT key = item.getTrackKey();
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).getTrackKey())) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /** The resources handed to the items; none unless a subclass provides them. */
    public ItemResources getResources() {
        return null;
    }

    /** Hook for subclasses to set the click listeners of a bound view holder. */
    protected void assignListeners(VH viewHolder, int position, IT item) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayout();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        for (IT item : items) {
            if (item.getLayout() == viewType) {
                return (VH) item.init(this, parent, inflater, getResources());
            }
        }
        throw new IllegalStateException("No item with layout " + viewType);
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        IT item = items.get(position);
        item.bind(this, viewHolder, getResources());
        assignListeners(viewHolder, position, item);
    }
}
