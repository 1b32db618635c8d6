/*
 * Gson maps the JSON "details" array into a nullable list of DetailsBean.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class SignatureDetailsBean (

	@SerializedName("details") var details : List<DetailsBean>? = null
)
