/*
 * Request body that Gson writes with snake_case keys; unlike the other models here, every field is
 * non-null with no default, so callers must supply all seven values, including the nested signer,
 * views and timestamp beans.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class DocumentSigningRequestParams(
    @SerializedName("process_type")
    var processType: String,
    @SerializedName("signer")
    var signer: SignerBean,
    @SerializedName("finish_callback_url")
    var finishCallbackUrl: String,
    @SerializedName("views")
    var views: ViewsBean,
    @SerializedName("timestamp")
    var timestamp: TimestampBean,
    @SerializedName("labels")
    var labels: List<List<String>>,
    @SerializedName("ui_locales")
    var uiLocales: List<String>
)
