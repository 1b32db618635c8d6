package ae.belvatro.libraryuaepass.business.profile.model

import ae.belvatro.libraryuaepass.business.Environment

/**
 * The sign-in request whose token the profile is read with.
 */
data class UAEPassProfileRequestModel (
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
