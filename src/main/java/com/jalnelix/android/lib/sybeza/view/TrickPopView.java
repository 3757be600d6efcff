/*
 * Lays out an image popup anchored to the bottom-right corner of its parent, with the close image
 * sitting just above the picture and right-aligned with it. onInit sets the picture's id before
 * building any rules, because the close image's ABOVE and ALIGN_RIGHT rules refer to that id.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.content.Context;

import com.jalnelix.android.lib.sybeza.R;

/**
 * 右下角的浮动图片弹窗,关闭图片在图片右上方
 */
public class TrickPopView extends TrickImageView {

    public TrickPopView(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        backgroundImage.setId(R.id.wdb_sybeza_pop_window);
        backgroundImage.setAdjustViewBounds(true);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(ALIGN_PARENT_BOTTOM);
        imageParams.addRule(ALIGN_PARENT_RIGHT);
        addView(backgroundImage, imageParams);

        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ABOVE, R.id.wdb_sybeza_pop_window);
        closeParams.addRule(ALIGN_RIGHT, R.id.wdb_sybeza_pop_window);
        addView(closeImage, closeParams);
    }
}
