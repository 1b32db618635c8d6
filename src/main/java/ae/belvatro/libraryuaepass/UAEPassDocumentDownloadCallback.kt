/*
 * Receives the saved document file, or null and an error message.
 */
package ae.belvatro.libraryuaepass

import java.io.File

interface UAEPassDocumentDownloadCallback {
    fun onResult(documentFile: File?, error: String?)
}
