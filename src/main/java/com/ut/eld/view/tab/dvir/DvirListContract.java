/*
 * Pairs a view that renders a list of DVIR records with a presenter that starts adding a new one.
 */
package com.ut.eld.view.tab.dvir;

import com.ut.eld.api.model.DVIR;
import com.ut.eld.view.BasePresenter;

import java.util.List;

public class DvirListContract {

    public interface View {
        void renderDvirItems(List<DVIR> dvirs);
    }

    public interface Presenter extends BasePresenter {
        void onAddNewDvir();
    }
}
