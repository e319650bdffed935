package com.galnefen.fboapps;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app's process as a device starts it: there the manifest's FirebaseInitProvider starts
 * FirebaseApp, a provider Robolectric does not install (robolectric.properties names this class).
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Run here, before the activity starts, so later Firebase calls find a default app.
        FirebaseApp.initializeApp(this);
    }
}
