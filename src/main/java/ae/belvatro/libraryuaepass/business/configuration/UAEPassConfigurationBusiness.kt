/*
 * Fetches the client's configuration without credentials and hands it to the callback on the main
 * thread through SDGRetrofitCallback.
 */
package ae.belvatro.libraryuaepass.business.configuration

import ae.belvatro.libraryuaepass.business.Environment
import ae.belvatro.libraryuaepass.business.authentication.model.UAEPassConfigurationModel
import ae.belvatro.libraryuaepass.network.SDGAbstractHttpClient
import ae.belvatro.libraryuaepass.network.SDGRetrofitCallback
import ae.belvatro.libraryuaepass.network.model.SDGResponseCallback
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

class UAEPassConfigurationBusiness(environment: Environment) :
    SDGAbstractHttpClient(environment.baseUrl, null, null) {

    interface Service {
        @GET("configuration")
        fun configuration(@Query("client_id") clientId: String?): Call<UAEPassConfigurationModel>
    }

    /**
     * A null clientId leaves the query parameter out, since Retrofit skips null query values; a
     * new service is built on every call.
     */
    fun loadConfiguration(clientId: String?, callback: SDGResponseCallback<UAEPassConfigurationModel>) {
        createService(Service::class.java).configuration(clientId).enqueue(SDGRetrofitCallback(callback))
    }
}
