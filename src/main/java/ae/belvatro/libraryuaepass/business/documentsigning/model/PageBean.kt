/*
 * Keeps the "number" page value as a nullable String rather than an Int, so Gson writes it as a
 * quoted JSON string.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class PageBean(
    @SerializedName("number")
    private var number: String? = null
)
