package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's image view: shows a resource, or the image at a URL, fetched and
 * decoded off the main thread.
 */
public class WDImageView extends ImageView {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private String imageUrl;

    public WDImageView(Context context) {
        super(context);
    }

    public void load(int resId) {
        imageUrl = null;
        setImageResource(resId);
    }

    public void load(final String url) {
        imageUrl = url;
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.w("WDImageView", "load " + url + ": " + e);
                }
                final Bitmap loaded = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null && url.equals(imageUrl)) {
                            setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }
}
