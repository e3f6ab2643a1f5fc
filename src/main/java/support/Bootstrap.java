/*
 * Hands the Android Context to ContextInitializer.initialize and does no other work.
 */
package support;

import android.content.Context;

import init.ContextInitializer;

public abstract class Bootstrap {
    public static void initialize(Context context) {
        ContextInitializer.initialize(context);
    }
}
