/*
 * Wraps one "signature_details" object for Gson, which reads and writes the private field by
 * reflection even though other Kotlin code cannot access it.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class AppearanceBean(
    @SerializedName("signature_details")
    private var signatureDetails: SignatureDetailsBean? = null
)
