package com.zenlavex.insta;

import android.app.Application;

import io.realm.Realm;

/**
 * Opens the Realm store once per process, before any screen asks for it.
 */
public class InstaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Every Realm.getDefaultInstance call relies on this having run first.
        Realm.init(this);
    }
}
