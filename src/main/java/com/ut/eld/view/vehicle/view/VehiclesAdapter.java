/*
 * Shows a list of vehicles to confirm, each row with a tinted status icon, a check mark that
 * appears only for selected vehicles, and a display name. A row tap maps the holder's position
 * back to its item through getItem and passes that vehicle to the selection listener. The filter
 * matches display names against a query off the main thread. On the UI thread it then hands each
 * match and its index to moveItem, and finally notifies the optional filter listener.
 */
package com.ut.eld.view.vehicle.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ut.eld.R;
import com.ut.eld.shared.AbsAdapter;
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm;

import java.util.ArrayList;
import java.util.List;

public class VehiclesAdapter extends AbsAdapter<VehicleToConfirm, VehiclesAdapter.ViewHolder> implements Filterable {

    /**
     * Both listeners may be null, and every use of either is guarded.
     */
    @Nullable
    private VehicleSelectedListener listener;
    @Nullable
    private OnFilterFinishedListener filterFinishedListener;

    public interface VehicleSelectedListener {
        void onVehicleSelected(@NonNull VehicleToConfirm vehicle);
    }

    public interface OnFilterFinishedListener {
        void onFiltered();
    }

    public VehiclesAdapter(@Nullable OnFilterFinishedListener filterFinishedListener,
                           @NonNull VehicleSelectedListener listener) {
        this.listener = listener;
        this.filterFinishedListener = filterFinishedListener;
    }

    @Override
    protected void bind(@NonNull ViewHolder holder, @NonNull VehicleToConfirm item) {
        holder.bind(item);
    }

    @Override
    protected ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        final View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vehicle_to_confirm, parent, false);
        // The lambda reads the listener at click time. When getItem returns null for the position,
        // the click is dropped.
        return new VehiclesAdapter.ViewHolder(root, position -> {
            if (listener != null) {
                final VehicleToConfirm vehicle = getItem(position);
                if (vehicle != null) {
                    listener.onVehicleSelected(vehicle);
                }
            }
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence query) {
                final FilterResults results = new FilterResults();
                // A new list is built on every run and handed to publishResults through the
                // results.
                final List<VehicleToConfirm> filteredList = new ArrayList<>();
                if (query != null) {
                    for (int i = 0; i < getItems().size(); i++) {
                        final VehicleToConfirm vehicle = getItems().get(i);
                        if (vehicle.getDisplayName().toLowerCase()
                                .contains(query.toString().toLowerCase())) {
                            // Inserting at index 0 reverses the source order: for items A, B, C
                            // where A and C match, the list becomes [C, A].
                            filteredList.add(0, vehicle);
                        }
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                @SuppressWarnings("unchecked")
                final List<VehicleToConfirm> filteredList = (List<VehicleToConfirm>) filterResults.values;
                for (int i = 0; i < filteredList.size(); i++) {
                    final VehicleToConfirm vehicle = filteredList.get(i);
                    moveItem(vehicle, i);
                }
                if (filterFinishedListener != null) {
                    filterFinishedListener.onFiltered();
                }
            }
        };
    }

    /**
     * Looks up and tints its views once in the constructor, so bind only sets their state.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final Drawable stat;
        private final ImageView ivChecked;
        private final ImageView ivStat;
        private final TextView tvVehicle;

        interface Callback {
            void onVehicleClicked(int position);
        }

        ViewHolder(View view, @NonNull Callback callback) {
            super(view);
            view.findViewById(R.id.clickable).setOnClickListener(
                    view1 -> callback.onVehicleClicked(getAdapterPosition()));
            // SRC_IN keeps each icon's shape and replaces its colour with the accent colour.
            this.stat = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_stat_gpstab);
            if (stat != null) {
                stat.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            }
            this.ivChecked = view.findViewById(R.id.iv_checked);
            ivChecked.getDrawable().setColorFilter(ContextCompat.getColor(view.getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            this.ivStat = view.findViewById(R.id.iv_stat);
            this.tvVehicle = view.findViewById(R.id.tv_vehicle_name);
        }

        @SuppressWarnings("ConstantConditions")
        void bind(@NonNull VehicleToConfirm item) {
            // The status icon is set only on the first bind of each holder.
            if (ivStat.getDrawable() == null) {
                ivStat.setImageDrawable(stat);
            }
            // GONE rather than INVISIBLE, so an unselected row keeps no space for the check mark.
            ivChecked.setVisibility(item.realmGet$isSelected() ? View.VISIBLE : View.GONE);
            tvVehicle.setText(item.getDisplayName());
        }
    }
}
