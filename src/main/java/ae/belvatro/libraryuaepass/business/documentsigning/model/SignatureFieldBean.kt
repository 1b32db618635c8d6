/*
 * Gson-mapped signature field with a name, location and appearance, each left null when its JSON
 * key is absent.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class SignatureFieldBean (

	@SerializedName("name") var name : String? = null,
	@SerializedName("location") var location : LocationBean? = null,
	@SerializedName("appearance") var appearance : AppearanceBean? = null
)
