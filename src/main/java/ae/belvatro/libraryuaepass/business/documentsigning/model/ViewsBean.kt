/*
 * Gson maps the JSON "document_agreement" object into a nullable DocumentAgreementBean.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class ViewsBean (

	@SerializedName("document_agreement") var documentAgreement : DocumentAgreementBean? = null
)
