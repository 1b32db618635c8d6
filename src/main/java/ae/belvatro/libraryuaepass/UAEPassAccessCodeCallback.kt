/*
 * Reports the outcome of an access-code request as a code or an error string, either possibly
 * null.
 */
package ae.belvatro.libraryuaepass

interface UAEPassAccessCodeCallback {
    fun onResult(code: String?, error: String?)
}
