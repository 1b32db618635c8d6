/*
 * Talks to the token endpoint for the two grants the library uses. Both methods post a form
 * through the single Retrofit service built at construction and hand the result to
 * SDGRetrofitCallback. The callback therefore runs on the main thread with either the parsed token
 * or an "HTTP nnn" or failure message.
 */
package ae.belvatro.libraryuaepass.business.authentication

import ae.belvatro.libraryuaepass.business.Environment
import ae.belvatro.libraryuaepass.business.authentication.model.AuthTokenModel
import ae.belvatro.libraryuaepass.network.SDGAbstractHttpClient
import ae.belvatro.libraryuaepass.network.SDGRetrofitCallback
import ae.belvatro.libraryuaepass.network.model.SDGResponseCallback
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Gets tokens from the service's token endpoint; the client id and secret go as basic auth.
 */
class UAEPassAuthenticationBusiness(environment: Environment, clientId: String, clientSecret: String) :
    SDGAbstractHttpClient(environment.baseUrl, clientId, clientSecret) {

    /**
     * One endpoint serves both grants; the form fields choose which one.
     */
    interface Service {
        @FormUrlEncoded
        @POST("token")
        fun token(@FieldMap fields: Map<String, String>): Call<AuthTokenModel>
    }

    private val service = createService(Service::class.java)

    /**
     * Exchanges the code that the sign-in page returned for the user's token.
     */
    fun getAccessToken(code: String, redirectUrl: String, callback: SDGResponseCallback<AuthTokenModel>) {
        // redirect_uri must be the value the authorize page was given, because the authorization
        // code grant checks that the two match.
        service.token(mapOf("grant_type" to "authorization_code", "code" to code, "redirect_uri" to redirectUrl))
            .enqueue(SDGRetrofitCallback(callback))
    }

    /**
     * Gets the client's own token for document signing.
     */
    fun getSigningAccessToken(scope: String, callback: SDGResponseCallback<AuthTokenModel>) {
        // No user is involved: the client's credentials alone identify it, and scope limits what
        // the token may do.
        service.token(mapOf("grant_type" to "client_credentials", "scope" to scope))
            .enqueue(SDGRetrofitCallback(callback))
    }
}
