package com.qualator.lib.webview.util;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.WebSettings;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the maker's web view kit: file URL checks.
 */
public class WDUrlCheck {

    /**
     * A file URL that points into the app's own data folder.
     */
    public static boolean isDangerFileUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * File access from file URLs is allowed for file URLs only.
     */
    public static void checkAllowFileAccessFromFileURLs(WebSettings settings, String url) {
        boolean fileUrl = "file".equalsIgnoreCase(Uri.parse(url).getScheme());
        settings.setAllowFileAccessFromFileURLs(fileUrl);
    }
}
