/*
 * Pairs a popup view with the view it follows, holding the latter only weakly.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 弹窗View与其跟随的目标View
 */
public class ViewContact<T extends View> {
    public T childView;
    public WeakReference<View> aimView;
}
