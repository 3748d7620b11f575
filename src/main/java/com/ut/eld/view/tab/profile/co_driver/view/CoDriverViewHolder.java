/*
 * Shows one co-driver's first and last name and reports taps on the row by adapter position
 * through Callback, leaving the adapter to map the position to an item.
 */
package com.ut.eld.view.tab.profile.co_driver.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ut.eld.R;
import com.ut.eld.api.model.CoDriverItem;

public class CoDriverViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_co_driver)
    TextView coDriverTextView;

    @NonNull
    private Callback callback;

    CoDriverViewHolder(View itemView, @NonNull Callback callback) {
        super(itemView);
        this.callback = callback;
        // The callback is assigned before binding, so a click handled after binding always has it.
        ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.root)
    void itemClick() {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being removed
        // or rebound, and that value is passed on unchanged.
        callback.onCoDriverSelected(getAdapterPosition());
    }

    public void bind(@NonNull CoDriverItem coDriver) {
        // For example, first name "A" and last name "B" give "A B"; a null part would appear as
        // "null".
        String coDriverText = coDriver.getFirstName() + " " + coDriver.getLastName();
        coDriverTextView.setText(coDriverText);
    }

    public interface Callback {

        void onCoDriverSelected(int adapterPosition);
    }
}
