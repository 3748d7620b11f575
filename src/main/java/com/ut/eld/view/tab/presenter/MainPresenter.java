/*
 * Presenter for the main tab that keeps a nullable reference to its view: the constructor and
 * onResume(view) replace it, and onDestroy clears it. paperScanClick opens the paper-scan screen
 * only when no chat error is stored in Pref; otherwise it shows that error as a toast instead.
 * refresh and the no-argument onResume do nothing.
 */
package com.ut.eld.view.tab.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Pref;
import com.ut.eld.view.tab.MainContract;

public class MainPresenter implements MainContract.Presenter {
    private static final String TAG = MainPresenter.class.getSimpleName();

    @Nullable
    private MainContract.View view;

    public MainPresenter(@NonNull MainContract.View view) {
        this.view = view;
    }

    /**
     * A null or empty stored chat error counts as success, because TextUtils.isEmpty accepts null.
     * A non-empty one is shown to the user and blocks the action.
     */
    private boolean isGpsTabStartedSuccessfully(@NonNull MainContract.View view) {
        final String chatError = Pref.getChatError();
        if (!TextUtils.isEmpty(chatError)) {
            view.showToast(chatError);
            return false;
        }

        return true;
    }

    @Override
    public void onResume(@NonNull MainContract.View view) {
        this.view = view;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void paperScanClick() {
        // After onDestroy the view is null, so a late click does nothing.
        if (view == null)
            return;
        if (isGpsTabStartedSuccessfully(view)) {
            view.openPaperScan();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
