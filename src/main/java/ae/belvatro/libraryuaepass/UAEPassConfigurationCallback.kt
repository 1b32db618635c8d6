/*
 * Told whether the client configuration loaded; a boolean is all it gets.
 */
package ae.belvatro.libraryuaepass

interface UAEPassConfigurationCallback {
    fun onResult(isLoaded: Boolean)
}
