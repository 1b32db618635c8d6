/*
 * Checks how AbstractHttpClient.parseResponse turns a body into handler callbacks. A JSON object
 * becomes one instance of the given class, with number strings converted. An array goes to
 * onSuccessList, and a blank or absent body gives an empty instance. No class gives a null
 * success, and an unconvertible value reaches onError.
 */
package ae.belvatro.libraryuaepass.network

import ae.belvatro.libraryuaepass.network.handlers.DSGClientArgs
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponse
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AbstractHttpClientTest {

    class Item : DSGJsonResponse {
        var name: String? = null
        var count: Int? = null
    }

    class Client : AbstractHttpClient()

    /** Parses the body and returns what reached the handler. */
    private fun parse(body: String?, responseClass: Class<out DSGJsonResponse>?): Any? {
        /**
         * Starts as a marker string, so a handler that is never called shows as "nothing" and is
         * not mistaken for the null success that one test expects.
         */
        var outcome: Any? = "nothing"
        val handler = object : DSGJsonResponseHandler {
            override fun onSuccess(response: DSGJsonResponse?, result: DSGClientArgs?) {
                outcome = response
            }

            override fun onSuccessList(response: Array<out DSGJsonResponse>, result: DSGClientArgs?) {
                outcome = response.toList()
            }

            override fun onError(context: Context?, result: DSGClientArgs?, error: Throwable) {
                outcome = error
            }
        }
        Client().parseResponse(RuntimeEnvironment.getApplication(), body?.toByteArray(), handler, null, "items", responseClass)
        return outcome
    }

    @Test
    fun objectArrayBlankAndMissingBodiesReachOnSuccess() {
        // count is sent as the string "2" and must come back as the Int 2.
        val item = parse("""{"name":"one","count":"2"}""", Item::class.java) as Item
        assertEquals("one", item.name)
        assertEquals(2, item.count)

        val items = parse("""[{"name":"a"},{"name":"b"}]""", Item::class.java) as List<*>
        assertEquals(listOf("a", "b"), items.map { (it as Item).name })

        val blank = parse("  ", Item::class.java) as Item
        assertNull(blank.name)
        assertNull((parse(null, Item::class.java) as Item).name)
    }

    @Test
    fun noClassGivesNullAndUnparseableBodyGivesError() {
        assertNull(parse("""{"name":"one"}""", null))
        // The non-numeric count must reach onError as a ClassCastException; a parser that fails
        // with another exception type breaks this assertion.
        assertTrue(parse("""{"count":"x"}""", Item::class.java) is ClassCastException)
    }
}
