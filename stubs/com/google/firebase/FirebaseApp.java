/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), whose server cannot be
 * had here. Only the members that the app calls. The defaults come from the app's XML for real;
 * a fetch reads the parameter values from the local JSON file that the system property
 * firebase.remoteconfig.file names (no such file: the fetch fails, as offline).
 */
package com.google.firebase;

import android.content.Context;

/**
 * The app-start call through which Firebase gets the app's context. Each call starts a new default
 * app, and with it a new remote config.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp.initializeApp was not called");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
