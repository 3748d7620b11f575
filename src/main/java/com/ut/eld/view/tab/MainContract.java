package com.ut.eld.view.tab;

import androidx.annotation.NonNull;

import com.ut.eld.view.BasePresenter;

/**
 * Contract between the main screen and its presenter (MainPresenter).
 */
public interface MainContract {

    interface View {
        void showToast(@NonNull String message);

        void openPaperScan();
    }

    interface Presenter extends BasePresenter {
        void onResume(@NonNull View view);

        void refresh();

        void paperScanClick();
    }
}
