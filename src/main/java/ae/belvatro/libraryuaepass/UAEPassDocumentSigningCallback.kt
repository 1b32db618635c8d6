/*
 * Receives the signing process id and document URL, or an error.
 */
package ae.belvatro.libraryuaepass

interface UAEPassDocumentSigningCallback {
    fun onResult(documentId: String?, documentURL: String?, error: String?)
}
