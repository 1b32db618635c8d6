/*
 * Shows a signing task's page in the base dialog, from a URL it is given ready-made. Only a return
 * to the request's finishCallbackUrl ends the flow: the dialog closes and the callback gets that
 * URL's status parameter, with no document URL or error. Cancelling, or the failure link that the
 * app passes to isDialogUrl, goes to onFailure.
 */
package ae.belvatro.libraryuaepass

import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel
import android.content.Context
import android.net.Uri

/**
 * Shows the signing page of a task; when it returns to the request's finishCallbackUrl, the
 * status that URL carries ("finished" when signed) goes to the callback as the state.
 */
class UAEPassDocumentSigningDialog(
    context: Context,
    url: String,
    private val requestModel: UAEPassDocumentSigningRequestModel,
    private val callback: UAEPassDocumentResponseCallback
) : UAEPassWebDialog(context, R.layout.signingDialog, R.id.signingWebView, requestModel.scheme, requestModel.successHost, requestModel.failureHost) {

    init {
        webView.loadUrl(url)
    }

    override fun onPageUrl(url: String): Boolean {
        // The match is on the prefix, so the finish URL with "?status=..." appended still matches.
        if (!url.startsWith(requestModel.requestObject.finishCallbackUrl)) {
            return false
        }
        // Closed first, so the page cannot report the finish twice.
        dismiss()
        callback.onResult(Uri.parse(url).getQueryParameter("status"), null, null)
        return true
    }

    override fun onFailure(error: String) {
        callback.onResult(error, null, error)
    }
}
