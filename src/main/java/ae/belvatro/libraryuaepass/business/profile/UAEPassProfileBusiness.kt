/*
 * Reads the userinfo endpoint with a bearer token fixed at construction; the profile or an "HTTP
 * nnn" error reaches the callback on the main thread.
 */
package ae.belvatro.libraryuaepass.business.profile

import ae.belvatro.libraryuaepass.business.Environment
import ae.belvatro.libraryuaepass.business.profile.model.ProfileModel
import ae.belvatro.libraryuaepass.network.SDGAbstractHttpClient
import ae.belvatro.libraryuaepass.network.SDGRetrofitCallback
import ae.belvatro.libraryuaepass.network.model.SDGResponseCallback
import retrofit2.Call
import retrofit2.http.GET

/**
 * Reads the profile of the user that the access token was issued to.
 */
class UAEPassProfileBusiness(environment: Environment, accessToken: String) :
    SDGAbstractHttpClient(environment.baseUrl, null, null) {

    interface Service {
        @GET("userinfo")
        fun profile(): Call<ProfileModel>
    }

    init {
        // Added once, at construction; getProfile builds its service only afterwards.
        addHeader("Authorization", "Bearer $accessToken")
    }

    fun getProfile(callback: SDGResponseCallback<ProfileModel>) {
        // A rejected token comes back as a non-2xx status, for example "HTTP 401".
        createService(Service::class.java).profile().enqueue(SDGRetrofitCallback(callback))
    }
}
