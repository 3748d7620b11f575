/*
 * Declares the two sides of the co-driver picker: the view renders a list, shows messages by
 * resource id or text, and returns the chosen co-driver, while the presenter reacts to a selection
 * and inherits its lifecycle calls from BasePresenter.
 */
package com.ut.eld.view.tab.profile.co_driver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ut.eld.api.model.CoDriverItem;
import com.ut.eld.view.BasePresenter;

import java.util.List;

public interface AddCoDriverContract {

    interface View {

        void finishWithCoDriverResult(@NonNull CoDriverItem coDriverItem);

        void renderCoDrivers(List<CoDriverItem> coDrivers);

        void showToast(@StringRes int stringRes);

        void showToast(@NonNull String string);
    }

    interface Presenter extends BasePresenter {

        void onCoDriverSelected(@Nullable CoDriverItem coDriverItem);
    }
}
