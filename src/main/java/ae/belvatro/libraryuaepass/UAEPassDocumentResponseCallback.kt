/*
 * Receives the signing dialog's outcome; the returned status arrives as state.
 */
package ae.belvatro.libraryuaepass

interface UAEPassDocumentResponseCallback {
    fun onResult(state: String?, documentURL: String?, error: String?)
}
