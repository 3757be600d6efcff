package com.jalnelix.android.lib.sybeza.delegate.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.impl.LoadStatusListener;

/**
 * Contract for delegates that drive a trick view in an activity. The lifecycle callbacks receive
 * the same AppCompatActivity the view is injected into.
 */
public interface ITrickDelegate {

    /**
     * The load overloads add an optional LoadStatusListener and actId. The page parameter is
     * untyped, so each implementation decides what it accepts.
     */
    void load(Object page, String url);

    void load(Object page, String url, long actId);

    void load(Object page, String url, LoadStatusListener loadStatusListener);

    void load(Object page, String url, LoadStatusListener loadStatusListener, long actId);

    /**
     * 根据data加载图片
     */
    void loadImg(Object page, String img, String picJumpUrl);

    void loadImg(Object page, String img, String picJumpUrl, long actId, String locationType);

    /**
     * 匹配keyword
     */
    void matchKeyword(Object page, String keyword);

    void onActivityPaused(AppCompatActivity activity);

    void onActivityResumed(AppCompatActivity activity);

    void onActivityStopped(AppCompatActivity activity);

    void onActivitySaveInstanceState(AppCompatActivity activity, Bundle outState);

    void onActivityStarted(AppCompatActivity activity);

    /**
     * onAdded and onRemove give the SybeZa instance the delegate is attached to and detached
     * from.
     */
    void onAdded(SybeZa sybeZa);

    void onRemove(SybeZa sybeZa);

    /**
     * 向trickview 流程中注入trickViewContainer
     */
    TrickFrameLayout injectTrickView(AppCompatActivity activity);

    /**
     * 移除trickView
     */
    void destroyTrickView(AppCompatActivity activity);

    void updateConfigData();


    void updateTrickViewByConfig(TrickFrameLayout frameLayout, boolean shouldRemoveOldPageView);

    void addDynamicNextAction(String pageName, String url);
}
