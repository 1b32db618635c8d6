/*
 * The userinfo JSON reply; each field follows its serialized key, and a key missing from the reply
 * leaves that field null.
 */
package ae.belvatro.libraryuaepass.business.profile.model

import com.google.gson.annotations.SerializedName

data class ProfileModel(
    @SerializedName("sub")
    val sub: String? = null,
    @SerializedName("fullnameEN")
    val fullnameEN: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("mobile")
    val mobile: String? = null
)
