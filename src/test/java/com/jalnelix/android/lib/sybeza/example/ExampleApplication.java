package com.jalnelix.android.lib.sybeza.example;

import android.app.Application;

import com.jalnelix.android.lib.sybeza.SybeZa;

/**
 * The app's part: SybeZa starts in the Application.
 */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SybeZa.INSTANCE.init(this);
    }
}
