package com.ut.eld.view;

/**
 * Presenter of an MVP screen, told of its screen's resume and destruction.
 */
public interface BasePresenter {

    void onResume();

    void onDestroy();
}
