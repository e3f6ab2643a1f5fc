/*
 * Checks that a token saved through DelegatingTokenRepository over SharedPrefTokenRepository is
 * read back only for its own SDK instance. Instances "a" and "b" share one application context, so
 * the test shows that stored tokens are kept apart per instance.
 */
package app.token

import org.robolectric.RuntimeEnvironment
import model.InstanceMeta
import model.SdkInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenRepositoryTest {

    @Test
    fun savedTokenIsReadBackPerInstance() {
        val context = RuntimeEnvironment.getApplication()
        val first = DelegatingTokenRepository(SharedPrefTokenRepository(context, SdkInstance(InstanceMeta("a"))))
        val second = DelegatingTokenRepository(SharedPrefTokenRepository(context, SdkInstance(InstanceMeta("b"))))
        assertFalse(first.isRegistered())

        first.saveToken("token-1")

        assertEquals("token-1", first.getToken())
        assertTrue(first.hasToken() && first.isRegistered())
        assertFalse(second.hasToken())
        // An instance with no saved token reads back an empty string, not null.
        assertEquals("", second.getToken())
    }
}
