package com.ut.eld.shared;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. Subclasses either create and bind their holders themselves
 * (onCreateViewHolder/onBindViewHolder), or name a row layout in getItemLayout, wrap the inflated
 * row in onCreate and fill it in onBind.
 *
 * Written in Java on purpose: its subclasses were written against platform types and override
 * onBind with a nullable or a non-null item and refresh with a List or a MutableList; only a Java
 * declaration accepts all of these.
 */
public abstract class AbsAdapterKt<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> items = new ArrayList<>();

    @Nullable
    private final SimpleItemClickedListener<T> listener;

    public AbsAdapterKt() {
        this(null);
    }

    /**
     * A listener is told the item of every row that is clicked.
     */
    public AbsAdapterKt(@Nullable SimpleItemClickedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The items; changes made here directly need a notify call.
     */
    @NonNull
    public List<T> getItems() {
        return items;
    }

    @LayoutRes
    public int getItemLayout(int viewType) {
        return 0;
    }

    @NonNull
    public VH onCreate(@NonNull View view, int viewType) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " creates its holders in onCreateViewHolder");
    }

    public void onBind(T t, @NonNull VH holder) {
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false);
        final VH holder = onCreate(view, viewType);
        if (listener != null) {
            view.setOnClickListener(v -> {
                final int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < items.size()) {
                    listener.onItemClicked(items.get(position));
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBind(get(position), holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    @Nullable
    public T getOrNull(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void add(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Inserts without a notify call.
     */
    public void add(int position, T item) {
        items.add(position, item);
    }

    public void addAll(@NonNull List<? extends T> data) {
        final int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void addAndNotify(T item) {
        add(item);
    }

    public void addAndNotify(int position, T item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public boolean isValidPosition(int position) {
        return position >= 0 && position < items.size();
    }

    /**
     * Does nothing when the item is not in the list.
     */
    public void remove(T item) {
        final int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces all items.
     */
    public void refresh(@NonNull List<T> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void log(@NonNull String msg) {
        Logger.d(getClass().getSimpleName(), msg);
    }
}
