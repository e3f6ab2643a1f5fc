/*
 * Checks that the state object reads each workflow field from its JSON key, with snake_case keys
 * such as state_code landing in camelCase properties as the toString shows. Text that is not JSON
 * leaves the defaults "Not available" and "N/A" instead of throwing.
 */
package com.torvenor.kyc_native_camera.model

import org.junit.Assert.assertEquals
import org.junit.Test

class NativeCameraTorvenorStateObjectTest {

    @Test
    fun parsesTheWorkflowState() {
        val state = NativeCameraTorvenorStateObject(
            """{"screen":"SELFIE","state_code":"S12","error_code":"E0","message":"Capture the selfie","step":"3","optionalOrMandatory":"MANDATORY"}"""
        )
        assertEquals("SELFIE", state.screen)
        assertEquals("3", state.step)
        assertEquals(
            "TorvenorStateObject(screen='SELFIE', stateCode='S12', errorCode='E0', message='Capture the selfie', step='3', optionalOrMandatory='MANDATORY')",
            state.toString()
        )
    }

    @Test
    fun keepsTheDefaultsForTextThatIsNotJson() {
        val state = NativeCameraTorvenorStateObject("<html>")
        assertEquals("Not available", state.screen)
        assertEquals("N/A", state.step)
    }
}
