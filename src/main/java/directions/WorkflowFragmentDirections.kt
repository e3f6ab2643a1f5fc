/*
 * Builds navigation requests for two actions of a navigation graph, each pairing an action id with
 * a Bundle of named arguments. The class cannot be instantiated: callers use the companion
 * factories and pass the result to a NavController, whose current destination must define that
 * action. The Bundle keys are plain strings and must match the names the destination reads.
 */
package directions

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import res.R

/**
 * The workflow graph's actions from WorkflowFragment, with the argument keys the capture screens read.
 */
class WorkflowFragmentDirections private constructor() {
    /**
     * A minimal NavDirections that carries the given id and Bundle unchanged. It is private, so
     * the factories are the only way to create one.
     */
    private class Action(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        /**
         * The nullable strings and the nullable array go into the Bundle even when null, so every
         * key is present and the destination reads null. The Int and Boolean values are stored as
         * primitives.
         */
        fun actionToImageCapture(
            title: String?,
            description: String?,
            cameraSide: Int,
            detectionNumber: Int,
            liveness: Boolean,
            isSelfie: Boolean,
            isbackRequired: Boolean,
            isRetake: Boolean,
            isFaceDetection: Boolean,
            preFaceDetectMessageOne: String?,
            preFaceDetectMessageTwo: String?,
            subActionDescriptionList: Array<String>?
        ): NavDirections = Action(
            R.id.action_to_image_capture, bundleOf(
                "title" to title,
                "description" to description,
                "cameraSide" to cameraSide,
                "detectionNumber" to detectionNumber,
                "liveness" to liveness,
                "isSelfie" to isSelfie,
                "isbackRequired" to isbackRequired,
                "isRetake" to isRetake,
                "isFaceDetection" to isFaceDetection,
                "preFaceDetectMessageOne" to preFaceDetectMessageOne,
                "preFaceDetectMessageTwo" to preFaceDetectMessageTwo,
                "subActionDescriptionList" to subActionDescriptionList
            )
        )

        /**
         * Here only otpTextMsg, otpAudioMsg, buttonMsg and smallInstruction may be null.
         * userInstructions is stored as a String array and timeLimit as an Int.
         */
        fun actionToVideoCapture(
            lensFacing: Int,
            modelName: String,
            otpMode: String,
            otpTitle: String,
            otpTextMsg: String?,
            otpAudioMsg: String?,
            timeLimit: Int,
            buttonMsg: String?,
            smallInstruction: String?,
            userInstructions: Array<String>,
            instruction: String,
            instructionType: String,
            instructionTitle: String
        ): NavDirections = Action(
            R.id.action_to_video_capture, bundleOf(
                "lensFacing" to lensFacing,
                "modelName" to modelName,
                "otpMode" to otpMode,
                "otpTitle" to otpTitle,
                "otpTextMsg" to otpTextMsg,
                "otpAudioMsg" to otpAudioMsg,
                "timeLimit" to timeLimit,
                "buttonMsg" to buttonMsg,
                "smallInstruction" to smallInstruction,
                "userInstructions" to userInstructions,
                "instruction" to instruction,
                "instructionType" to instructionType,
                "instructionTitle" to instructionTitle
            )
        )
    }
}
