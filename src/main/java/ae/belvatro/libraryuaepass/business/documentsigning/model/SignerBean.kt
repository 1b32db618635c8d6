/*
 * Maps a signer's signature policy id and nested parameters from JSON; both properties default to
 * null.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class SignerBean (

	@SerializedName("signature_policy_id") var signaturePolicyId : String? = null,
	@SerializedName("parameters") var parameters : ParametersBean? = null
)
