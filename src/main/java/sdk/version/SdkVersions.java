/*
 * Reports SDK extension versions and returns 0 when the running API level lacks the requested
 * query. Each query sits in a nested class marked with its minimum API, and that class is reached
 * only after the matching version check.
 */
package sdk.version;

import android.os.Build;
import android.os.ext.SdkExtensions;

import androidx.annotation.RequiresApi;

public final class SdkVersions {

  public static final SdkVersions INSTANCE = new SdkVersions();

  public final int getBaseExtensionVersion() {
    // On API 33 and above this returns the AD_SERVICES extension version; below that it returns 0.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ? BaseExtensionVersion.INSTANCE.getExtensionVersion()
            : 0;
  }

  public final int getSExtensionVersion() {
    // Returns a value only on API 31 or 32 (S, S_V2); every other level, including newer ones,
    // yields 0.
    return ((Build.VERSION.SDK_INT != Build.VERSION_CODES.S)
            && (Build.VERSION.SDK_INT != Build.VERSION_CODES.S_V2))
            ? 0 : SExtensionVersion.INSTANCE.getExtensionVersion();
  }

  @RequiresApi(Build.VERSION_CODES.TIRAMISU)
  public static final class BaseExtensionVersion {

    public static final BaseExtensionVersion INSTANCE = new BaseExtensionVersion();

    public final int getExtensionVersion() {
      return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
    }
  }

  @RequiresApi(Build.VERSION_CODES.S)
  public static final class SExtensionVersion {

    public static final SExtensionVersion INSTANCE = new SExtensionVersion();

    public final int getExtensionVersion() {
      return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S);
    }
  }
}
