/*
 * Covers the two network steps of signing. createDocSignProcess uploads a PDF and its process
 * parameters as one multipart request through Retrofit, with the result posted to the main thread
 * by SDGRetrofitCallback. downloadDocument fetches a signed document with a bearer token on a
 * plain OkHttp call and stores it in the cache folder. Every outcome of both steps, including I/O
 * errors, reaches the caller on the main thread.
 */
package ae.belvatro.libraryuaepass.business.documentsigning

import ae.belvatro.libraryuaepass.UAEPassDocumentDownloadCallback
import ae.belvatro.libraryuaepass.business.Environment
import ae.belvatro.libraryuaepass.business.documentsigning.model.DocSignatureProcessModel
import ae.belvatro.libraryuaepass.business.documentsigning.model.DocumentSigningRequestParams
import ae.belvatro.libraryuaepass.network.SDGAbstractHttpClient
import ae.belvatro.libraryuaepass.network.SDGRetrofitCallback
import ae.belvatro.libraryuaepass.network.model.SDGResponseCallback
import android.content.Context
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.File
import java.io.IOException

class UAEPassDocumentSigningBusiness(environment: Environment, user: String?, password: String?) :
    SDGAbstractHttpClient(environment.baseUrl, user, password) {

    interface Service {
        /**
         * Multipart request with two parts: the file and the parameters.
         */
        @Multipart
        @POST("signer_processes")
        fun createProcess(
            @HeaderMap headers: Map<String, String>,
            @Part document: MultipartBody.Part,
            @Part("process") process: DocumentSigningRequestParams
        ): Call<DocSignatureProcessModel>
    }

    /**
     * Uploads the document with its signing parameters (as JSON) to start a signing process.
     */
    fun createDocSignProcess(headers: Map<String, String>, document: File, requestObject: DocumentSigningRequestParams,
                             callback: SDGResponseCallback<DocSignatureProcessModel>) {
        // The part is named "document", keeps the local file name and is sent as a PDF whatever
        // the file holds; the file is read when the request is sent, not here.
        val part = MultipartBody.Part.createFormData("document", document.name,
            RequestBody.create(MediaType.parse("application/pdf"), document))
        // The caller's headers go on this request only.
        createService(Service::class.java).createProcess(headers, part, requestObject).enqueue(SDGRetrofitCallback(callback))
    }

    /**
     * Saves the document at the given URL into a new file in the app's cache folder. It is
     * fetched without this client's interceptor, which would add basic auth beside the token.
     */
    fun downloadDocument(context: Context, accessToken: String, url: String, callback: UAEPassDocumentDownloadCallback) {
        // The token goes only in this request's header.
        val request = Request.Builder().url(url).header("Authorization", "Bearer $accessToken").build()
        // A new OkHttpClient for each download; the call runs on OkHttp's threads.
        OkHttpClient().newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                // OkHttp calls back off the main thread, so each result is posted there, as with
                // the Retrofit results.
                SDGRetrofitCallback.post { callback.onResult(null, e.message) }
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                try {
                    response.use {
                        // A non-2xx reply, for example 404, is reported as "HTTP 404" with no
                        // file.
                        if (!it.isSuccessful) {
                            SDGRetrofitCallback.post { callback.onResult(null, "HTTP ${it.code()}") }
                            // Returning from inside use still closes the response.
                            return
                        }
                        // createTempFile adds a unique middle to the name, so each download makes
                        // a new file of the form document<digits>.pdf and never overwrites an
                        // earlier one.
                        val file = File.createTempFile("document", ".pdf", context.cacheDir)
                        // The body is streamed to disk rather than held in memory, and the output
                        // stream closes even if the copy throws.
                        file.outputStream().use { out -> it.body()!!.byteStream().copyTo(out) }
                        SDGRetrofitCallback.post { callback.onResult(file, null) }
                    }
                } catch (e: IOException) {
                    SDGRetrofitCallback.post { callback.onResult(null, e.message) }
                }
            }
        })
    }
}
