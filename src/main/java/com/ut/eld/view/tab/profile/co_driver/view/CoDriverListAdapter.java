/*
 * List adapter for co-drivers that keeps a full copy of the last refreshed list and can show a
 * filtered subset of it. refresh stores the copy and shows everything. The Filter matches against
 * a snapshot of the copy on its worker thread. publishResults then shows the matches through the
 * base refresh, so the copy is not overwritten. A tapped row hands the item at its position to the
 * callback.
 */
package com.ut.eld.view.tab.profile.co_driver.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.R;
import com.ut.eld.api.model.CoDriverItem;
import com.ut.eld.shared.AbsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The carrier's other drivers, filtered by the typed text (a case-insensitive part of the name or
 * driver id). A tapped row goes to the callback.
 */
class CoDriverListAdapter extends AbsAdapter<CoDriverItem, CoDriverViewHolder> implements Filterable {

    @NonNull
    private final List<CoDriverItem> originalList = new ArrayList<>();
    @NonNull
    private final CoDriverSelectedCallback callback;
    @Nullable
    private Filter filter;

    CoDriverListAdapter(@NonNull CoDriverSelectedCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void bind(@NonNull CoDriverViewHolder holder, @NonNull CoDriverItem item) {
        holder.bind(item);
    }

    @Override
    protected CoDriverViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new CoDriverViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_co_driver, parent, false),
                position -> callback.onCoDriverSelected(getItem(position)));
    }

    /**
     * Keeps the full list for filtering.
     */
    @Override
    public void refresh(List<CoDriverItem> list) {
        // originalList is locked because performFiltering reads it off the main thread while
        // refresh may be replacing it.
        synchronized (originalList) {
            originalList.clear();
            originalList.addAll(list);
        }
        super.refresh(list);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence query) {
                    // A null or empty query matches every co-driver. Both sides are lowercased in
                    // the default locale, so "smi" matches the name "John Smith" or the driver id
                    // "SMI01".
                    final String text = query == null ? "" : query.toString().toLowerCase();
                    final List<CoDriverItem> found = new ArrayList<>();
                    final List<CoDriverItem> snapshot;
                    synchronized (originalList) {
                        // Only the copy happens under the lock; the loop then runs over the
                        // snapshot, so a concurrent refresh cannot change the list while it is
                        // iterated.
                        snapshot = new ArrayList<>(originalList);
                    }
                    for (CoDriverItem coDriver : snapshot) {
                        if (TextUtils.isEmpty(text) || coDriver.getDisplayName().toLowerCase().contains(text)
                                || coDriver.getDriverID().toLowerCase().contains(text)) {
                            found.add(coDriver);
                        }
                    }
                    final FilterResults results = new FilterResults();
                    results.values = found;
                    // count always equals the size of the matches list, which is empty when
                    // nothing matched.
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence query, FilterResults results) {
                    // The base refresh, so the full list stays for the next filter pass.
                    CoDriverListAdapter.super.refresh((List<CoDriverItem>) results.values);
                }
            };
        }
        return filter;
    }

    public interface CoDriverSelectedCallback {
        void onCoDriverSelected(@Nullable CoDriverItem coDriver);
    }
}
