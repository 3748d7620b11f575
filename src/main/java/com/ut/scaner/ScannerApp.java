package com.ut.scaner;

import android.app.Application;

/**
 * The application base class App extends. Realm's in-memory stand-in needs no initialisation, so
 * nothing has to run before App.onCreate.
 */
public class ScannerApp extends Application {
}
