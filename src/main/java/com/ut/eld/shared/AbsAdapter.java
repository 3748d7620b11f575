package com.ut.eld.shared;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. Subclasses create their holders in createHolder and fill
 * them in bind.
 */
public abstract class AbsAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> items = new ArrayList<>();

    protected abstract void bind(@NonNull VH holder, @NonNull T item);

    protected abstract VH createHolder(@NonNull ViewGroup parent, int viewType);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final T item = getItem(position);
        if (item != null) {
            bind(holder, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The items; changes made here directly need a notify call.
     */
    @NonNull
    public List<T> getItems() {
        return items;
    }

    /**
     * Null for a position outside the list, e.g. RecyclerView.NO_POSITION.
     */
    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Replaces all items.
     */
    public void refresh(List<T> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes the item at the position. Does nothing for a position outside the list.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Moves an item of the list to the given position. Does nothing when the item is not in the
     * list or the position is outside it.
     */
    public void moveItem(@NonNull T item, int toPosition) {
        final int fromPosition = items.indexOf(item);
        if (fromPosition == -1 || toPosition < 0 || toPosition >= items.size() || fromPosition == toPosition) {
            return;
        }
        items.remove(fromPosition);
        items.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }
}
