/*
 * Checks MainActivity's sim channel. getSimCountryCode must answer the SIM country upper-cased,
 * falling back to the locale's country and then to AE. Any other method must answer not
 * implemented.
 */
package ae.torledex.nexus

import android.content.Context
import android.telephony.TelephonyManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** Starts MainActivity and sends the Dart side's call on its channel; returns the answer. */
    private fun call(method: String, simCountryIso: String): Any? {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val activity = controller.get()
        // Set before setup drives the activity's lifecycle, so the value is in place whichever
        // lifecycle step reads it.
        shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso(simCountryIso)
        controller.setup()
        var answer: Any? = null
        // The messenger calls the handler before send returns, so answer is already filled in when
        // it is returned.
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send("ae.torledex.nexus/sim", MethodCall(method),
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    answer = result
                }

                override fun notImplemented() {
                    answer = "not implemented"
                }
            })
        return answer
    }

    @Test
    fun simCountryIsUpperCased() {
        assertEquals("AE", call("getSimCountryCode", "ae"))
    }

    @Test
    fun otherMethodIsNotImplemented() {
        assertEquals("not implemented", call("getBatteryLevel", "ae"))
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun withoutSimTheLocaleCountryAnswers() {
        assertEquals("FR", call("getSimCountryCode", ""))
    }

    @Test
    @Config(qualifiers = "fr")
    fun withoutSimOrLocaleCountryAEAnswers() {
        // The fr qualifier gives a locale with no country, so with an empty SIM country only the
        // AE default can answer.
        assertEquals("AE", call("getSimCountryCode", ""))
    }
}
