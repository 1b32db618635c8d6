package ae.belvatro.libraryuaepass.business

/**
 * The identity service that the library talks to. The calling app gives its address, ending in
 * "/" (for example "https://id.example.com/"), and every page and endpoint lies under it.
 */
data class Environment(
        var baseUrl: String
)
