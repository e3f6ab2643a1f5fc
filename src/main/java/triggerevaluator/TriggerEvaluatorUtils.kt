/*
 * JSON helpers for triggers. One copies an attribute object and stamps SDK, platform and app
 * version fields onto it. The others read a trigger's wait period and a secondary filter's
 * executed flag.
 */
package triggerevaluator

import coremodels.AppMeta
import coreutils.SdkUtils
import coreutils.TimeUtils
import org.json.JSONObject
import platform.PlatformInfo
import triggermodels.ExecutionStatus

fun enrichAttributes(
    attributes: JSONObject,
    appMeta: AppMeta,
    platformInfo: PlatformInfo
): JSONObject {
    // Copying through toString leaves the caller's object untouched. The keys below overwrite any
    // input keys of the same name.
    val attrProperties = JSONObject(attributes.toString())
    // The version is written as a string, not a number.
    attrProperties.put(
        "sdkVersion", SdkUtils.getSdkVersion().toString()
    )
    attrProperties.put(
        "os", platformInfo.platformType
    )
    attrProperties.put(
        "moe_os_type", platformInfo.osType
    )
    // appVersion holds the numeric version code as text, while appVersionName below holds the
    // name.
    attrProperties.put(
        "appVersion", appMeta.versionCode.toString()
    )
    attrProperties.put("appVersionName", appMeta.versionName)
    return attrProperties
}

fun getTriggerWaitPeriod(triggerConditions: JSONObject): Long {
    // An absent wait time yields -1, while an object present without wait_period throws
    // JSONException.
    return if (triggerConditions.has("trigger_wait_time")) {
        // The wait is converted with TimeUtils.toMillis, and the caller compares the result
        // against event times in milliseconds.
        TimeUtils.toMillis(
            triggerConditions.getJSONObject("trigger_wait_time").getLong(
                "wait_period"
            )
        )
    } else -1L
}

fun parseExecutionFilter(triggerFilter: JSONObject): ExecutionStatus {
    // getBoolean throws JSONException when executed is missing.
    return if (triggerFilter.getBoolean("executed")) {
        ExecutionStatus.HAS_EXECUTED
    } else {
        ExecutionStatus.HAS_NOT_EXECUTED
    }
}
