/*
 * Checks how KycAction reads a page's camera action from JSON text: plain fields, the
 * USER_INSTRUCTION sub-actions and the messaging constants. It also covers the defaults used for
 * absent fields and for input that fails part way.
 */
package kyc.action

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KycActionTest {

    @Test
    fun parsesTheCameraActionOfThePage() {
        // Sub-action types match without regard to case and the OTHER entry is dropped; the last
        // match supplies instruction.
        val action = KycAction(
            """{"type":"VIDEO","title":"Record a video","otp":"4711","video_length":15,"method":"otp_text",
               "sub_actions":[{"type":"user_instruction","description":"Look at the camera"},
                              {"type":"OTHER","description":"skipped"},
                              {"type":"USER_INSTRUCTION","description":"Read the code aloud"}],
               "kycMessagingConstants":{"otpText":"Read this","preFaceDetect":{"message1":"Hold still"}}}"""
        )
        assertEquals("VIDEO", action.type)
        assertEquals("Record a video", action.title)
        assertEquals("4711", action.otp)
        assertEquals(15, action.videoLength)
        assertEquals("otp_text", action.method)
        assertEquals(listOf("Look at the camera", "Read the code aloud"), action.instructions)
        assertEquals("Read the code aloud", action.instruction)
        assertEquals("USER_INSTRUCTION", action.subActionType)
        assertEquals("Read this", action.otpText)
        assertEquals("Hold still", action.preFaceMessage1)
        // absent strings read "Not available", absent messages stay null
        assertEquals("Not available", action.description)
        assertEquals("Not available", action.callback)
        assertNull(action.otpAudio)
        assertNull(action.preFaceMessage2)
    }

    @Test
    fun malformedInputKeepsWhatWasParsedBeforeTheFault() {
        // video_length holds a string, so reading it fails. Type, read before it, keeps IMAGE, and
        // the video length keeps its default 10. Method falls back even though its value is valid,
        // which shows that reading stops at the fault.
        val action = KycAction("""{"type":"IMAGE","video_length":"long","method":"otp_none"}""")
        assertEquals("IMAGE", action.type)
        assertEquals(10, action.videoLength)
        assertEquals("Not available", action.method)
        // Text that is not JSON leaves type at its default.
        assertEquals("Not available", KycAction("not json").type)
    }
}
