/*
 * A single generic callback that is handed the popup view that was just hidden.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

import android.view.View;

/**
 * 弹窗隐藏回调
 */
public interface ViewHideListener<T extends View> {
    void onViewHidden(T view);
}
