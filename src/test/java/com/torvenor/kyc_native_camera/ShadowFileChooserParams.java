/*
 * Replaces FileChooserParams.parseResult for the native camera test, which installs it through
 * @Config, so the module's picker result becomes a Uri array.
 */
package com.torvenor.kyc_native_camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no WebView provider, whose statics parse a file chooser's result; this does
 * that parse: the picked Uri of an OK result, or null.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        // A cancelled pick, a missing intent or an intent without data all give null; for example,
        // RESULT_CANCELED returns null.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[] {data.getData()};
    }
}
