/*
 * Two no-argument callbacks that an image popup fires on its clicks.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

/**
 * 图片弹窗的点击回调: 关闭图片调用onShow,背景图片调用onDismiss
 */
public interface ViewStateListener {
    void onShow();

    void onDismiss();
}
