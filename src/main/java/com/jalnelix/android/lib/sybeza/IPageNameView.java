/*
 * A page implements this single getter to give popups its own page name.
 */
package com.jalnelix.android.lib.sybeza;

/**
 * 页面自定义弹窗页面名,为空时使用UT页面名
 */
public interface IPageNameView {
    String getTrickPageName();
}
