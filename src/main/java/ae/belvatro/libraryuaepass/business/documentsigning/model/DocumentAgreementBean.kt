/*
 * Holds the "skip_server_id" value as a private, nullable string that Gson maps.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class DocumentAgreementBean(
    @SerializedName("skip_server_id")
    private var skipServerId: String? = null
)
