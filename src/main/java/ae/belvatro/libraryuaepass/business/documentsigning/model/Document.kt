/*
 * Carries one document "url" from JSON, which stays null if the key is absent.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class Document(
    @SerializedName("url")
    val url: String? = null
)
