/*
 * Gives no-op bodies for the five activity lifecycle callbacks of ITrickDelegate, so subclasses
 * override only the ones they need; the load, view and config methods stay abstract.
 */
package com.jalnelix.android.lib.sybeza.delegate.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

abstract public class EmptyLifecycleCallbackDelegate implements ITrickDelegate {

    @Override
    public void onActivityPaused(AppCompatActivity activity) {
    }

    @Override
    public void onActivityStopped(AppCompatActivity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(AppCompatActivity activity, Bundle outState) {
    }
    @Override
    public void onActivityStarted(AppCompatActivity activity) {
    }
    @Override
    public void onActivityResumed(AppCompatActivity activity) {
    }
}
