/*
 * Checks how ResultCallbackAdapter sorts onResult calls between its success and error callbacks;
 * each callback appends what it receives to one of the two lists, so the order of calls can be
 * asserted.
 */
package tortafen.platform

import exception.LoginException
import login.LoginResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ResultCallbackAdapterTest {
    private val results = mutableListOf<LoginResult>()
    private val errors = mutableListOf<Throwable>()
    private val adapter = ResultCallbackAdapter({ results += it }, { errors += it })

    @Test
    fun onlyAResultWithoutErrorIsASuccess() {
        val result = LoginResult()
        adapter.onResult(result, null)
        val failure = IllegalStateException("denied")
        adapter.onResult(result, failure)
        // With neither a result nor an error, the adapter reports a LoginException with the
        // message "Unknown error".
        adapter.onResult(null, null)

        assertEquals(listOf(result), results)
        assertSame(failure, errors[0])
        assertTrue(errors[1] is LoginException)
        assertEquals("Unknown error", errors[1].message)
    }
}
