/*
 * Inputs for reading a profile with a token the app already holds, without any sign-in page.
 */
package ae.belvatro.libraryuaepass.business.profile.model

import ae.belvatro.libraryuaepass.business.Environment

data class UAEPassProfileRequestByAccessTokenModel (
        var environment : Environment,
        var clientId : String,
        var accessToken : String,
        var state : String
)
