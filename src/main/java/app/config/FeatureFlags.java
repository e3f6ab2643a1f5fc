/*
 * Global on/off switches for OTP, logging and OCR, kept as mutable static booleans.
 */
package app.config;

public abstract class FeatureFlags {

    public static boolean enabledOtp;
    public static boolean enabledLogging;
    public static boolean enabledOcr;

}
