/*
 * Parses a JSON string into KYC action properties that stay mutable afterwards. A key that is
 * absent leaves its default: "Not available" for most strings, 10 for videoLength and null for the
 * nullable fields. The init block reads top-level keys first, then collects the descriptions of
 * USER_INSTRUCTION sub-actions, then reads the nested kycMessagingConstants. The first exception
 * ends parsing, so fields read before the failure keep their parsed values and every later field
 * keeps its default.
 */
package kyc.action

import org.json.JSONArray
import org.json.JSONObject

class KycAction(objectData: String) {

    var type: String = "Not available"
    var title: String = "Not available"
    var description: String = "Not available"
    var otp: String = "Not available"
    var callback: String = "Not available"
    var method: String = "Not available"
    var subActionType: String = "Not available"
    var instruction: String = "Not available"
    /**
     * Holds 10 unless video_length is present; org.json's getInt also accepts a numeric string
     * such as "15".
     */
    var videoLength: Int = 10
    /**
     * Receives every matching sub-action description in array order, while instruction keeps only
     * the last one.
     */
    val instructions: ArrayList<String> = ArrayList()
    var imageUploadMode: String? = null

    // Messaging-related fields parsed from kycMessagingConstants
    var otpText: String? = null
    var otpAudio: String? = null
    var preFaceMessage1: String? = null
    var preFaceMessage2: String? = null

    init {
        try {
            val json: JSONObject = JSONObject(objectData)

            if (json.has("type")) {
                this.type = json.getString("type")
            }
            if (json.has("title")) {
                this.title = json.getString("title")
            }
            if (json.has("description")) {
                this.description = json.getString("description")
            }
            if (json.has("otp")) {
                this.otp = json.getString("otp")
            }
            if (json.has("callback")) {
                this.callback = json.getString("callback")
            }
            if (json.has("video_length")) {
                this.videoLength = json.getInt("video_length")
            }
            if (json.has("method")) {
                this.method = json.getString("method")
            }
            if (json.has("image_upload_mode")) {
                this.imageUploadMode = json.getString("image_upload_mode")
            }
            if (json.has("sub_actions")) {
                val sub_actions: JSONArray = json.getJSONArray("sub_actions")
                val jsonLen: Int = sub_actions.length()
                for (i in 0 until jsonLen) {
                    val jsonNew: JSONObject = sub_actions.getJSONObject(i)
                    // The match ignores case. A sub-action with no "type" or "description" makes
                    // getString throw, so no later sub-action or messaging constant is read.
                    if (jsonNew.getString("type").equals("USER_INSTRUCTION", true)) {
                        this.instruction = jsonNew.getString("description")
                        // Stores the type exactly as it was sent, so "user_instruction" stays
                        // lowercase.
                        this.subActionType = jsonNew.getString("type")
                        instructions.add(this.instruction)
                    }
                }
            }

            // Parse kycMessagingConstants
            if (json.has("kycMessagingConstants")) {
                val messagingConstants = json.getJSONObject("kycMessagingConstants")

                if (messagingConstants.has("otpText")) {
                    this.otpText = messagingConstants.getString("otpText")
                }
                if (messagingConstants.has("otpAudio")) {
                    this.otpAudio = messagingConstants.getString("otpAudio")
                }
                if (messagingConstants.has("preFaceDetect")) {
                    // If preFaceDetect is not a JSON object, this call throws and both pre-face
                    // messages stay null.
                    val preFaceDetect = messagingConstants.getJSONObject("preFaceDetect")
                    if (preFaceDetect.has("message1")) {
                        this.preFaceMessage1 = preFaceDetect.getString("message1")
                    }
                    if (preFaceDetect.has("message2")) {
                        this.preFaceMessage2 = preFaceDetect.getString("message2")
                    }
                }
            }

        } catch (ex: Exception) {
            // Malformed input leaves the values parsed so far and the defaults
        }
    }

}
