/*
 * Holds only a static method: the private constructor prevents instances, and getParameters passes
 * its three arguments straight to the matcher and returns the Bundle it gets back.
 */
package app.codeless;

import android.os.Bundle;
import android.view.View;

import com.facebook.appevents.codeless.CodelessMatcher;
import com.facebook.appevents.codeless.internal.EventBinding;

/** Reads a mapped event's parameters from the views, through facebook-core's codeless matcher. */
final class ParameterExtractor {

    private ParameterExtractor() {
    }

    static Bundle getParameters(EventBinding mapping, View rootView, View hostView) {
        return CodelessMatcher.getParameters(mapping, rootView, hostView);
    }
}
