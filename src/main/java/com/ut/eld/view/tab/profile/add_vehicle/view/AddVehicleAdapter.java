/*
 * RecyclerView adapter that shows vehicles by display name and filters them by a case-insensitive
 * substring of the typed text. refresh stores a full copy in originalList; the filter snapshots
 * that list on a worker thread, builds matches and publishes them through the base refresh without
 * touching originalList. When a non-empty query matches nothing, a single custom vehicle carrying
 * the typed id is offered instead. Row taps are passed to the callback.
 */
package com.ut.eld.view.tab.profile.add_vehicle.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.R;
import com.ut.eld.shared.AbsAdapter;
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm;

import java.util.ArrayList;
import java.util.List;

class AddVehicleAdapter extends AbsAdapter<VehicleToConfirm, AddVehicleViewHolder> implements Filterable {
    private static final String TAG = AddVehicleAdapter.class.getSimpleName();

    /**
     * Full unfiltered list, locked on its own monitor because performFiltering reads it from a
     * worker thread while refresh writes it on the main thread.
     */
    @NonNull
    private final List<VehicleToConfirm> originalList = new ArrayList<>();
    /**
     * Holds the last published filter result that the base adapter is showing.
     */
    @NonNull
    private final List<VehicleToConfirm> filteredList = new ArrayList<>();
    @NonNull
    private VehiclesSelectedCallback callback;
    @Nullable
    private CustomVehicleFilter filter;
    /**
     * One reused custom placeholder; its id is overwritten on every unmatched query, so each
     * result returns this same instance.
     */
    @NonNull
    private VehicleToConfirm newVehicle;

    public AddVehicleAdapter(@NonNull VehiclesSelectedCallback callback) {
        this.callback = callback;
        // Starts with an empty id, which is replaced before it is ever shown.
        newVehicle = createDefaultVehicle("");
    }

    @NonNull
    private VehicleToConfirm createDefaultVehicle(@NonNull String vehicleId) {
        VehicleToConfirm vehicleToConfirm = new VehicleToConfirm();
        vehicleToConfirm.realmSet$isCustom(true);
        vehicleToConfirm.setVehicleId(vehicleId);
        return vehicleToConfirm;
    }

    @Override
    protected void bind(@NonNull AddVehicleViewHolder holder, @NonNull VehicleToConfirm item) {
        holder.bind(item.getDisplayName());
    }

    @Override
    protected AddVehicleViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        AddVehicleViewHolder holder = new AddVehicleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.complete_vehicle, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // A stale or unset position may give no item, and a null item is skipped.
            VehicleToConfirm vehicleToConfirm = getItem(holder.getAdapterPosition());
            if (vehicleToConfirm != null)
                callback.onVehicleSelected(vehicleToConfirm);
        });
        return holder;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new CustomVehicleFilter();
        return filter;
    }

    @Override
    public void refresh(@NonNull List<VehicleToConfirm> list) {
        // The base adapter shows the full list first, then a copy is kept as the source for later
        // filtering.
        super.refresh(list);
        synchronized (originalList) {
            originalList.clear();
            originalList.addAll(list);
        }
    }

    public interface VehiclesSelectedCallback {
        void onVehicleSelected(@Nullable VehicleToConfirm vehicle);
    }

    private class CustomVehicleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Lower-casing both the query and the names makes the match case-insensitive, e.g.
            // "tr" matches "Truck 12".
            String lowerQuery = query.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();

            List<VehicleToConfirm> filteredList = new ArrayList<>();
            List<VehicleToConfirm> originalList;
            synchronized (AddVehicleAdapter.this.originalList) {
                // Copies under the lock so the loop below runs without holding it.
                originalList = new ArrayList<>(AddVehicleAdapter.this.originalList);
            }

            if (TextUtils.isEmpty(query)) {
                filteredList.addAll(originalList);
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
            } else {
                for (int i = 0; i < originalList.size(); i++) {
                    VehicleToConfirm vehicleToConfirm = originalList.get(i);
                    if (vehicleToConfirm.getDisplayName().toLowerCase().contains(lowerQuery)) {
                        // Inserting at index 0 reverses the order, e.g. matches A, B, C from the
                        // original list are shown as C, B, A.
                        filteredList.add(0, vehicleToConfirm);
                    }
                }
            }

            // Nothing matched: offer the typed text as a custom vehicle
            if (filteredList.isEmpty() && !TextUtils.isEmpty(query)) {
                // e.g. query "X9" with no match produces one row, the placeholder with id "X9",
                // marked custom.
                newVehicle.setVehicleId(query.toString());
                filteredList.add(newVehicle);
            }

            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Calls the base refresh directly so originalList is not replaced by the filtered
            // result. values is always a list built by performFiltering here.
            filteredList.clear();
            filteredList.addAll((List<VehicleToConfirm>) filterResults.values);
            // Goes to the base refresh, because this class's override would replace originalList
            // with the filtered list.
            AddVehicleAdapter.super.refresh(filteredList);
        }
    }
}
