/*
 * Loads co-drivers through the app's data manager on every onResume and forwards the list or error
 * messages to the view; a non-null selection is handed back to the view to finish with. onDestroy
 * clears the view, and every callback checks it for null, so results arriving after destruction
 * are dropped.
 */
package com.ut.eld.view.tab.profile.co_driver.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.App;
import com.ut.eld.api.model.CoDriverItem;
import com.ut.eld.shared.Logger;
import com.ut.eld.view.tab.profile.co_driver.AddCoDriverContract;

import java.util.ArrayList;
import java.util.List;

public class AddCoDriverPresenter implements AddCoDriverContract.Presenter {

    private static final String TAG = "AddCoDriverPresenter";

    @Nullable
    private AddCoDriverContract.View view;

    public AddCoDriverPresenter(@NonNull AddCoDriverContract.View view) {
        this.view = view;
    }

    private void getCoDrivers() {
        App.getInstance()
                .getDataManager()
                .getCoDrivers(coDrivers -> showCoDrivers(coDrivers == null ? new ArrayList<>() : coDrivers),
                        errorInt -> {
                            if (view == null) return;
                            view.showToast(errorInt);
                        },
                        errorString -> {
                            if (view == null) return;
                            view.showToast(errorString);
                        });
    }

    private void log(@Nullable String message) {
        Logger.d(TAG,"[CO_DRIVERS_LIST] :: " + message);
    }

    private void showCoDrivers(@NonNull List<CoDriverItem> coDrivers) {
        if (view == null) return;
        log("getCoDrivers :: show " + coDrivers.size());
        view.renderCoDrivers(coDrivers);
    }

    @Override
    public void onCoDriverSelected(@Nullable CoDriverItem coDriverItem) {
        log("onCoDriverSelected :: " + coDriverItem);
        // A null selection is ignored, so the screen stays open.
        if (coDriverItem == null) return;
        if (view == null) return;
        view.finishWithCoDriverResult(coDriverItem);
    }

    @Override
    public void onDestroy() {
        // Clearing the view here is what makes the null checks in the pending fetch callbacks drop
        // late results.
        view = null;
        log("onDestroy :: ");
    }

    @Override
    public void onResume() {
        // Because this runs on every resume, returning to the screen fetches the list again.
        getCoDrivers();
        log("onResume :: ");
    }
}
