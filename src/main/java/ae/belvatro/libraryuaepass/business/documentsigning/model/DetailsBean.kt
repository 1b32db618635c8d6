/*
 * Pairs a "type" and a "title" string for Gson; both are nullable and stay null when the JSON
 * leaves them out.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class DetailsBean(
    @SerializedName("type")
    private var type: String? = null,
    @SerializedName("title")
    private var title: String? = null
)
