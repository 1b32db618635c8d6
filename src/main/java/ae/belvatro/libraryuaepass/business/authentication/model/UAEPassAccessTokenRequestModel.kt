package ae.belvatro.libraryuaepass.business.authentication.model

import ae.belvatro.libraryuaepass.business.Environment

/**
 * A sign-in request. requestObject is sent with the authorize page only when it is given.
 */
data class UAEPassAccessTokenRequestModel (
        var environment : Environment,
        var clientId : String,
        var clientSecret : String,
        var scheme : String,
        var failureHost : String,
        var state : String,
        var redirectUrl : String,
        var successHost : String,
        var requestObject : String?,
        var scope : String,
        var responseType : String,
        var language : String
)
