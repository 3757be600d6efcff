/*
 * One callback receives the view together with both integer state values.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

/**
 * 状态变化回调,带旧状态和新状态
 */
public interface ViewSizeListener<T> {
    void onSizeChanged(T view, int oldState, int newState);
}
