/*
 * Reports an access-token outcome as a token or an error, always with a non-null state.
 */
package ae.belvatro.libraryuaepass

interface UAEPassAccessTokenCallback {
    fun onResult(accessToken: String?, state: String, error: String?)
}
