/*
 * Only prints the channel's answer, so this test passes whatever MainActivity returns, as long as
 * starting the activity and sending the call throw nothing.
 */
package ae.torledex.nexus

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app (README: "Start the app"): MainActivity under Robolectric, then the Dart side's
 * getSimCountryCode call on "ae.torledex.nexus/sim", delivered through the Flutter stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The channel name is built from the application's package name, while MainActivityTest
        // sends to the literal name; both reach the handler only while the two agree.
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send("${activity.packageName}/sim",
            MethodCall("getSimCountryCode"), object : MethodChannel.Result {
                override fun success(result: Any?) = println("getSimCountryCode -> $result")

                override fun notImplemented() = println("getSimCountryCode -> not implemented")
            })
    }
}
