/*
 * Holder, without JSON annotations, of the environment, client credentials, scope, and the name
 * and URL of a document to download.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import ae.belvatro.libraryuaepass.business.Environment

data class UAEPassDocumentDownloadRequestModel (
        var environment : Environment,
        var clientId : String,
        var clientSecret : String,
        var scope : String,
        var documentName : String,
        var documentURL : String
)
