/*
 * Static helpers that turn app data into what callers need: the package names from an app-name
 * map, and a JSON array with one object per AppInfo.
 */
package appinfo;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoUtils {
    private AppInfoUtils() {
    }

    public static Iterable<String> packageNames(Map<String, String> apps) {
        // Returns the map's live values view rather than a copy; for MANDATE_APPS it follows
        // insertion order.
        return apps.values();
    }

    /** The apps as a JSON array of {packageName, appName, versionName, versionCode}. */
    public static JSONArray toJson(Collection<AppInfo> apps) throws JSONException {
        JSONArray array = new JSONArray();
        for (AppInfo app : apps) {
            JSONObject item = new JSONObject();
            // org.json removes a key whose value is null, so an item lacks any field that is
            // unset.
            item.put("packageName", app.getPackageName());
            item.put("appName", app.getAppName());
            item.put("versionName", app.getVersionName());
            item.put("versionCode", app.getVersionCode());
            array.put(item);
        }
        return array;
    }
}
