/*
 * Hosts the service's pages in a dialog and routes every navigation. A URL goes first to the
 * subclass's onPageUrl; if that does not claim it, web links load in place and any other scheme
 * goes to the system. Links that come back into the app are fed to isDialogUrl, which either
 * resumes the flow or fails it.
 */
package ae.belvatro.libraryuaepass

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Base of the library's two dialogs: a WebView on the service's pages. Links that are not
 * http(s) belong to another app and go to the system; the links that come back to the host app
 * (scheme://successHost..., scheme://failureHost...) are claimed through isDialogUrl.
 */
abstract class UAEPassWebDialog(
    context: Context,
    layoutId: Int,
    webViewId: Int,
    private val scheme: String,
    private val successHost: String,
    private val failureHost: String
) : Dialog(context) {

    protected val webView: WebView

    init {
        setContentView(layoutId)
        // The layout must be set before this lookup, or the view would not be found.
        webView = findViewById(webViewId)
        webView.settings.javaScriptEnabled = true
        // The client is attached here but first called only after construction, once a subclass's
        // own fields, such as its request model, are assigned; calling onPageUrl from this block
        // would see them unset.
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (onPageUrl(url)) {
                    return true
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false
                }
                // NEW_TASK is needed because the dialog's context need not be an Activity.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            }
        }
        // Back or a touch outside cancels the dialog and ends the flow as "cancelled"; dismiss()
        // alone does not fire this listener, so the failure link below reports only "failed".
        setOnCancelListener { onFailure("cancelled") }
    }

    /**
     * Returns true when the URL is the one that ends the dialog's flow, after handling it.
     */
    protected abstract fun onPageUrl(url: String): Boolean

    /**
     * Ends the flow with the given error.
     */
    protected abstract fun onFailure(error: String)

    /**
     * The success link continues the web flow, the failure link ends it; anything else is not
     * this dialog's.
     */
    fun isDialogUrl(url: String?): Boolean {
        if (url == null) {
            return false
        }
        if (url.startsWith("$scheme://$successHost")) {
            webView.reload()
            return true
        }
        if (url.startsWith("$scheme://$failureHost")) {
            dismiss()
            onFailure("failed")
            return true
        }
        return false
    }
}
