/*
 * Holds the timestamp provider id read from the JSON key "provider_id", which is null when the key
 * is absent.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class TimestampBean (

	@SerializedName("provider_id") var providerId : String? = null
)
