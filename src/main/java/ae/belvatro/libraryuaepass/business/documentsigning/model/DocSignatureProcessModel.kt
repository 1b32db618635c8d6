/*
 * Gson target for a signing process reply: only id, tasks and documents are public, self and
 * process_type stay private, and every field defaults to null when its key is missing.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class DocSignatureProcessModel(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("self")
    private val self: String? = null,
    @SerializedName("process_type")
    private val processType: String? = null,
    @SerializedName("tasks")
    val tasks: Tasks? = null,
    @SerializedName("documents")
    val documents: List<Document>? = null
)
