/*
 * Loads the DVIR list for the app's selected date from the database singleton and hands it to the
 * attached view, both on construction and on each resume. onDestroy drops the view so later
 * results are not rendered.
 */
package com.ut.eld.view.tab.dvir.presenter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.App;
import com.ut.eld.data.db.DBManager;
import com.ut.eld.view.tab.dvir.DvirListContract;

public class DvirListPresenter implements DvirListContract.Presenter{

    private static final String TAG = DvirListPresenter.class.getSimpleName();

    @Nullable
    private DvirListContract.View view;
    @NonNull
    private final DBManager dbManager = DBManager.getInstance();

    public DvirListPresenter(@Nullable DvirListContract.View view) {
        Log.d(TAG, "DvirListPresenter.constructor");
        this.view = view;
        loadDvir();

    }

    @Override
    public void onResume() {
        loadDvir();
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public void onAddNewDvir() {

    }

    private void loadDvir() {
        if (view == null) {
            return;
        }
        // The view is checked again inside the callback because the load is asynchronous and
        // onDestroy may have cleared it before the results arrive.
        dbManager.getTodayDvirsAsync(App.getSelectedDateString(), dvirs -> {
            if (view != null) {
                view.renderDvirItems(dvirs);
            }
        });
    }
}
