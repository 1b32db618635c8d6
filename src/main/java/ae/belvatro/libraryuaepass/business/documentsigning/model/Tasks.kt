/*
 * Gson maps the JSON "pending" array into a read-only, nullable list of Pending entries.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class Tasks (

	@SerializedName("pending") val pending : List<Pending>? = null
)
