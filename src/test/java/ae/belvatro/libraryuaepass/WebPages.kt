/*
 * Test helpers for WebView dialogs: await retries a lookup while draining the main looper,
 * showingDialog waits for an open dialog, and play answers that dialog's WebView with the server's
 * redirect.
 */
package ae.belvatro.libraryuaepass

import android.app.Dialog
import android.os.Looper
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/**
 * Plays the part that Robolectric's WebView leaves out (it loads nothing) and waits for results,
 * which reach the caller on the main looper.
 */
object WebPages {

    fun <T> await(get: () -> T?): T {
        // 1000 tries 10 ms apart give up after about ten seconds plus idling time; a null from get
        // means try again.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no result")
    }

    fun showingDialog(): Dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }

    /** Fetches the page the showing dialog loaded and hands the redirect it answers to the dialog. */
    fun play(webViewId: Int) {
        val webView = showingDialog().findViewById<WebView>(webViewId)
        val connection = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        // With redirects off, the first response's Location is read, not the page it points to.
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location")
        connection.disconnect()
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, location)
    }
}
