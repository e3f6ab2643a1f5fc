/*
 * Synchronized makes the null check and the assignment atomic, so of two concurrent first calls
 * exactly one succeeds.
 */
package init;

import android.content.Context;

/**
 * Keeps the application context for the whole process. It is set once; a second call throws.
 */
public final class ContextInitializer {
    private static Context applicationContext;

    private ContextInitializer() {
    }

    public static synchronized void initialize(Context context) {
        if (applicationContext != null) {
            throw new IllegalStateException("Context is already initialized");
        }
        // Stores the application context, not the context passed in.
        applicationContext = context.getApplicationContext();
    }
}
