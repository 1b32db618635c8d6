/*
 * Receives the sign-in code, or null with the error that ended the flow.
 */
package ae.belvatro.libraryuaepass

import ae.belvatro.libraryuaepass.business.authentication.model.UAEPassAccessTokenRequestModel
import android.content.Context
import android.net.Uri

/**
 * Shows the service's sign-in page; the code, state and error that come back on the redirect URL
 * go to the callback.
 */
class UAEPassAuthenticationDialog(
    context: Context,
    private val requestModel: UAEPassAccessTokenRequestModel,
    private val callback: UAEPassAccessTokenCallback
) : UAEPassWebDialog(context, R.layout.authenticationDialog, R.id.authenticationWebView, requestModel.scheme, requestModel.successHost, requestModel.failureHost) {

    init {
        // The path is joined to baseUrl as plain text, so a base ending in "/" gives
        // ".../authorize"; without the slash the word would stick to the last path segment.
        val builder = Uri.parse(requestModel.environment.baseUrl + "authorize").buildUpon()
            .appendQueryParameter("response_type", requestModel.responseType)
            .appendQueryParameter("client_id", requestModel.clientId)
            .appendQueryParameter("redirect_uri", requestModel.redirectUrl)
            .appendQueryParameter("scope", requestModel.scope)
            .appendQueryParameter("state", requestModel.state)
            .appendQueryParameter("ui_locales", requestModel.language)
        if (requestModel.requestObject != null) {
            builder.appendQueryParameter("request", requestModel.requestObject)
        }
        webView.loadUrl(builder.build().toString())
    }

    override fun onPageUrl(url: String): Boolean {
        // The match is on the prefix, so the redirect URL with "?code=...&state=..." appended
        // still counts.
        if (!url.startsWith(requestModel.redirectUrl)) {
            return false
        }
        val uri = Uri.parse(url)
        // The dialog is closed before the callback, and this runs at most once because the dialog
        // is gone afterwards; a missing state parameter falls back to the request's own state, so
        // state is never null.
        dismiss()
        callback.onResult(uri.getQueryParameter("code"), uri.getQueryParameter("state") ?: requestModel.state,
            uri.getQueryParameter("error"))
        return true
    }

    /**
     * Reached with "cancelled" from the cancel listener or "failed" from the failure link; there
     * is no code, and the request's state goes back unchanged.
     */
    override fun onFailure(error: String) {
        callback.onResult(null, requestModel.state, error)
    }
}
