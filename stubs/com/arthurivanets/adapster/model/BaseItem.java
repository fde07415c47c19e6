// A small replacement for the Adapster RecyclerView adapter library, written for this project.
package com.arthurivanets.adapster.model;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.arthurivanets.adapster.Adapter;
import com.arthurivanets.adapster.markers.ItemResources;

/** An item that wraps one model object. */
public abstract class BaseItem<IM, VH extends BaseItem.ViewHolder<IM>, IR extends ItemResources>
        implements Item<VH, IR> {

    private final IM itemModel;

    public BaseItem(IM itemModel) {
        this.itemModel = itemModel;
    }

    public IM getItemModel() {
        return itemModel;
    }

    /** Nothing to bind at this level; subclasses bind their own views. */
    @Override
    public void bind(Adapter adapter, VH viewHolder, IR resources) {
    }

    /** The view holder of an item whose model is of type IM. */
    public static class ViewHolder<IM> extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
