/*
 * Lays out an image popup centred in its parent, with the close image horizontally centred
 * directly below the picture.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.content.Context;

import com.jalnelix.android.lib.sybeza.R;

/**
 * 居中的图片弹窗,关闭图片在图片下方
 */
public class TrickWindowView extends TrickImageView {

    public TrickWindowView(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        // The id has to be set before the close image's BELOW rule, which refers to it, can place
        // that image under the picture.
        backgroundImage.setId(R.id.wdb_sybeza_center_window);
        backgroundImage.setAdjustViewBounds(true);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(CENTER_IN_PARENT);
        addView(backgroundImage, imageParams);

        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(BELOW, R.id.wdb_sybeza_center_window);
        closeParams.addRule(CENTER_HORIZONTAL);
        addView(closeImage, closeParams);
    }
}
