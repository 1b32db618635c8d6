/*
 * Pairs a "type" with a SignatureFieldBean; as a plain class rather than a data class, it gets no
 * generated equals, hashCode or toString.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

class ParametersBean(
    @SerializedName("type")
    private var type: String? = null,
    @SerializedName("signature_field")
    private var signatureField: SignatureFieldBean? = null
)
