/*
 * Returns the intent action string that starts the NSDL eSign activity.
 */
package resources;

/** The action the NSDL eSign activity is started with. */
public final class IntentActions {
    public static String action() {
        return "com.nsdl.egov.esignaar.ESIGN";
    }
}
