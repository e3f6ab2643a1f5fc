/*
 * Holds a state reported as JSON text. The initializer copies six optional string keys into fields
 * that otherwise keep their placeholder defaults, and toString renders all six.
 */
package com.torvenor.kyc_native_camera.model

import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

@Keep
class NativeCameraTorvenorStateObject(stateResponse: String?) : Serializable {

	private var stateCode = UNAVAILABLE
	private var errorCode = UNAVAILABLE
	private var message = "An error occured"
	var screen = UNAVAILABLE
	var step = "N/A"

	private var optionalOrMandatory = UNAVAILABLE


	/**
	 * Parses the JSON string; fields missing from it, or a string that is not valid JSON,
	 * leave the defaults in place.
	 *
	 * @param stateResponse - JSON string to construct the object.
	 */
	init {
		// A null response skips parsing, so every field keeps its default.
		if (stateResponse != null) {
			try {
				// Invalid JSON throws here, before any field is set; if a later getString fails,
				// the fields already assigned above it keep their values.
				val jsonObject = JSONObject(stateResponse)
				if (jsonObject.has("screen")) {
					screen = jsonObject.getString("screen")
				}
				if (jsonObject.has("state_code")) {
					stateCode = jsonObject.getString("state_code")
				}
				if (jsonObject.has("error_code")) {
					errorCode = jsonObject.getString("error_code")
				}
				if (jsonObject.has("message")) {
					message = jsonObject.getString("message")
				}
				if (jsonObject.has("step")) {
					step = jsonObject.getString("step")
				}

				if (jsonObject.has("optionalOrMandatory")) {
					optionalOrMandatory = jsonObject.getString("optionalOrMandatory")
				}
			} catch (e: JSONException) {
			}
		}
	}

	/**
	 * Prints the private codes and message, which have no other accessor here.
	 */
	override fun toString(): String {
		return "TorvenorStateObject(screen='$screen', stateCode='$stateCode', errorCode='$errorCode', message='$message', step='$step', optionalOrMandatory='$optionalOrMandatory')"
	}

	companion object {
		const val UNAVAILABLE = "Not available"
	}

}
