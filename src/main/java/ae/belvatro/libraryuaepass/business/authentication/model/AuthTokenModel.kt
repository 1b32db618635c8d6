/*
 * The token endpoint's JSON reply; only access_token is read, null when absent.
 */
package ae.belvatro.libraryuaepass.business.authentication.model

import com.google.gson.annotations.SerializedName

data class AuthTokenModel(
    @SerializedName("access_token")
    val accessToken: String? = null
)
