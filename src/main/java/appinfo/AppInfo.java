/*
 * Describes one installed app by its package, name and version, and holds the fixed table of apps
 * that handle mandate links. Instances are plain mutable beans with value equality over all four
 * fields, so two AppInfo objects filled with the same data compare equal and hash alike.
 */
package appinfo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An installed app that can handle a UPI link, as listed to the page.
 */
public class AppInfo {
    /** UPI apps that handle mandate links, by app name: package name. */
    public static final Map<String, String> MANDATE_APPS;

    static {
        // LinkedHashMap keeps insertion order, so iteration lists the six apps in the order they
        // are put. The unmodifiable wrapper makes any put or remove throw
        // UnsupportedOperationException.
        Map<String, String> apps = new LinkedHashMap<>();
        apps.put("BHIM", "in.org.npci.upiapp");
        apps.put("Google Pay", "com.google.android.apps.nbu.paisa.user");
        apps.put("PhonePe", "com.phonepe.app");
        apps.put("Paytm", "net.one97.paytm");
        apps.put("Amazon Pay", "in.amazon.mShop.android.shopping");
        apps.put("CRED", "com.dreamplug.androidapp");
        MANDATE_APPS = Collections.unmodifiableMap(apps);
    }

    private String packageName;
    private String appName;
    private String versionName;
    /**
     * A boxed Long, so an unknown version code can be null.
     */
    private Long versionCode;

    public String getPackageName() { return packageName; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getAppName() { return appName; }

    public void setAppName(String appName) { this.appName = appName; }

    public String getVersionName() { return versionName; }

    public void setVersionName(String versionName) { this.versionName = versionName; }

    public Long getVersionCode() { return versionCode; }

    public void setVersionCode(Long versionCode) { this.versionCode = versionCode; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the check uses instanceof, an instance of a subclass compares equal when its
        // four fields match.
        if (!(o instanceof AppInfo)) return false;
        AppInfo other = (AppInfo) o;
        return Objects.equals(packageName, other.packageName) && Objects.equals(appName, other.appName)
                && Objects.equals(versionName, other.versionName) && Objects.equals(versionCode, other.versionCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, appName, versionName, versionCode);
    }
}
