/*
 * Describes a pending entry with "type", "id" and "url"; only url is public, while the other two
 * are private and reached only through Gson.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class Pending(
    @SerializedName("type")
    private val type: String? = null,
    @SerializedName("id")
    private val id: String? = null,
    @SerializedName("url")
    val url: String? = null
)
