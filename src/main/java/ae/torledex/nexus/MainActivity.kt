/*
 * Gives the Flutter side the device's country code over a method channel named after the package.
 * onCreate registers the handler on the engine's messenger. The companion's handleMethodCall
 * answers "getSimCountryCode" with a value and reports any other method as not implemented.
 */
package ae.torledex.nexus

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channel = "${packageName}/sim"
        // Must follow super.onCreate, which sets up flutterEngine; the Dart side must use the same
        // channel name, e.g. "ae.torledex.nexus/sim".
        MethodChannel(flutterEngine!!.dartExecutor.binaryMessenger, channel)
            .setMethodCallHandler { call, result -> handleMethodCall(this, call, result) }
    }

    // SIM country first, then the system locale's country, else "AE"
    private fun getSimCountryCode(): String {
        val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        // A lowercase SIM value such as "ae" comes back as "AE". An empty string is treated like
        // null and falls through to the locale.
        val simIso = tm.simCountryIso?.uppercase()
        if (!simIso.isNullOrEmpty()) return simIso

        val systemIso = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and up the first locale is used. An empty locale list gives "", which
            // leads to the "AE" default.
            Resources.getSystem().configuration.locales.takeIf { it.size() > 0 }?.get(0)?.country ?: ""
        } else {
            Resources.getSystem().configuration.locale.country
        }
        return if (systemIso.isNotEmpty()) systemIso.uppercase() else "AE"
    }

    companion object {
        private fun handleMethodCall(
            mainActivity: MainActivity,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            if (call.method == "getSimCountryCode") {
                result.success(mainActivity.getSimCountryCode())
            } else {
                result.notImplemented()
            }
        }
    }
}
