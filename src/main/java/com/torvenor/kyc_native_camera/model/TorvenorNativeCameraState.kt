/*
 * Parses a camera step description from JSON text. The initializer reads the top-level keys,
 * gathers USER_INSTRUCTION entries from sub_actions and picks messaging strings out of a nested
 * kycMessagingConstants object. Absent keys leave the placeholder text, a videoLength of 10, or
 * null.
 */
package com.torvenor.kyc_native_camera.model

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
class TorvenorNativeCameraState(objectData: String) {
	var title = UNAVAILABLE
	var description = UNAVAILABLE
	var otp = UNAVAILABLE
	private var callback = UNAVAILABLE
	var method = UNAVAILABLE
	var typeInstruction = UNAVAILABLE
	var typeInstructionDescription = UNAVAILABLE

	var videoLength = 10
	/** Accepted image upload mode, read from `image_upload_mode`. */
	private var imageUploadMode: String? = null

	var otpTextMessage: String? = null
	var otpAudioMessage: String? = null
	var preFaceDetectMessageOne: String? = null
	var preFaceDetectMessageTwo: String? = null
	val userInstructionList: ArrayList<String> = ArrayList()

	var type = UNAVAILABLE



	init {
		// Any exception, including invalid JSON or a non-numeric video_length, ends parsing
		// silently; fields read before the failure keep their values and the rest stay at their
		// defaults.
		try {
			val jsonObject = JSONObject(objectData)
			if (jsonObject.has("type")) {
				type = jsonObject.getString("type")
			}
			if (jsonObject.has("title")) {
				title = jsonObject.getString("title")
			}
			if (jsonObject.has("description")) {
				description = jsonObject.getString("description")
			}
			if (jsonObject.has("otp")) {
				otp = jsonObject.getString("otp")
			}
			if (jsonObject.has("callback")) {
				callback = jsonObject.getString("callback")
			}
			if (jsonObject.has("video_length")) {
				videoLength = jsonObject.getInt("video_length")
			}
			if (jsonObject.has("method")) {
				method = jsonObject.getString("method")
			}
			if (jsonObject.has("image_upload_mode")) {
				imageUploadMode = jsonObject.getString("image_upload_mode")
			}
			if (jsonObject.has("sub_actions")) {
				val jsonInstructionArray = jsonObject.getJSONArray("sub_actions")
				val jsonInstructionObjectArrayLength = jsonInstructionArray.length()
				for (i in 0 until jsonInstructionObjectArrayLength) {
					val jsonInstructionObject = jsonInstructionArray.getJSONObject(i)
					// A sub_actions entry without a type throws here and stops the rest of
					// parsing, including kycMessagingConstants.
					if (jsonInstructionObject.getString("type") .equals("USER_INSTRUCTION", ignoreCase = true)) {
						// Both fields are overwritten on each match, so they keep the last one.
						// For entries USER_INSTRUCTION "a", OTHER and user_instruction "b", the
						// list becomes [a, b], the description is "b" and typeInstruction is
						// "user_instruction" as written.
						typeInstructionDescription = jsonInstructionObject.getString("description")
						typeInstruction = jsonInstructionObject.getString("type")
						userInstructionList.add(typeInstructionDescription)

					}
				}
			}
			if (jsonObject.has("kycMessagingConstants")) {
				val jsonMessageConstant = jsonObject.getJSONObject("kycMessagingConstants")
				// These messages stay null, not UNAVAILABLE, when their keys are absent.
				if (jsonMessageConstant.has("otpText")) {
					otpTextMessage = jsonMessageConstant.getString("otpText")
				}
				if (jsonMessageConstant.has("otpAudio")) {
					otpAudioMessage = jsonMessageConstant.getString("otpAudio")
				}
				if (jsonMessageConstant.has("preFaceDetect")) {
					val jsonFacedDetect = jsonMessageConstant.getJSONObject("preFaceDetect")
					if (jsonFacedDetect.has("message1")) {
						preFaceDetectMessageOne = jsonFacedDetect.getString("message1")
					}
					if (jsonFacedDetect.has("message2")) {
						preFaceDetectMessageTwo = jsonFacedDetect.getString("message2")
					}
				}
			}
		} catch (e: Exception) {

		}
	}

	companion object {
		const val UNAVAILABLE = "Not available"
	}
}
