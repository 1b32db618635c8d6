/*
 * Holds the non-null inputs of a signing request: environment, client credentials, scheme with
 * success and failure hosts, redirect URL, scope, the document File and its signing parameters.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import ae.belvatro.libraryuaepass.business.Environment
import java.io.File

data class UAEPassDocumentSigningRequestModel (
        var environment : Environment,
        var clientId: String,
        var clientSecret : String,
        var scheme : String,
        var failureHost : String,
        var successHost : String,
        var redirectUrl : String,
        var scope : String,
        var document : File,
        var requestObject : DocumentSigningRequestParams

)
