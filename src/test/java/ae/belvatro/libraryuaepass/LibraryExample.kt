/*
 * Runs the three public flows end to end, each using the result of the one before. First it signs
 * in and reads the profile, then it signs a temporary document, then it downloads the signed copy
 * from the URL that signing returned. Each step starts a controller call, has WebPages drive the
 * dialog's pages where there is a dialog, and waits on a local variable that the callback sets.
 * Robolectric supplies the activity that hosts the dialogs, and the output is printed rather than
 * asserted.
 */
package ae.belvatro.libraryuaepass

import ae.belvatro.libraryuaepass.business.Environment
import ae.belvatro.libraryuaepass.business.documentsigning.model.DocumentSigningRequestParams
import ae.belvatro.libraryuaepass.business.documentsigning.model.SignerBean
import ae.belvatro.libraryuaepass.business.documentsigning.model.TimestampBean
import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentDownloadRequestModel
import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel
import ae.belvatro.libraryuaepass.business.documentsigning.model.ViewsBean
import ae.belvatro.libraryuaepass.business.profile.model.ProfileModel
import ae.belvatro.libraryuaepass.business.profile.model.UAEPassProfileRequestModel
import android.app.Activity
import identityservice.IdentityService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The library's example (README): against the identity-service stand-in, an app signs its user in
 * and reads the profile, then signs a document and downloads it. WebPages plays the pages' part.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @Test
    fun run() {
        // The service is created with a client id, a secret and the profile it will return; the
        // request models below use the same id and secret.
        val service = IdentityService("example-client", "example-secret", mapOf("sub" to "784-1990-1234567-1",
            "fullnameEN" to "Example User", "email" to "example.user@mail.test", "mobile" to "971500000000"))
        // Every request in the run goes under this service's base URL.
        val environment = Environment(service.baseUrl())
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        println("identity service stand-in at ${service.baseUrl()}")

        var profileDone = false
        UAEPassController.getUserProfile(activity, UAEPassProfileRequestModel(environment, "example-client", "example-secret",
            "exampleapp", "failure", "example-state", "https://localhost/redirect", "success", null, "openid", "code", "en"),
            object : UAEPassProfileCallback {
                override fun onResult(profileModel: ProfileModel?, state: String, error: String?) {
                    println("getUserProfile -> $profileModel, state $state, error $error")
                    profileDone = true
                }
            })
        // Drives the sign-in pages in the WebView with this id.
        WebPages.play(R.id.authenticationWebView)
        // takeIf gives null until the callback sets the flag, so the wait ends only after the
        // callback has run.
        WebPages.await { profileDone.takeIf { it } }

        // A small file, so the upload sends real content.
        val document = File.createTempFile("contract", ".pdf").apply { writeText("%PDF-1.4 example contract\n") }
        var signedURL: String? = null
        // The same client, secret and return links as the sign-in, plus the signing scope, the
        // file and the process parameters.
        UAEPassController.signDocument(activity, UAEPassDocumentSigningRequestModel(environment, "example-client",
            "example-secret", "exampleapp", "failure", "success", "https://localhost/redirect", "urn:signing", document,
            DocumentSigningRequestParams("urn:signing:process", SignerBean(), "https://localhost/finished", ViewsBean(),
                TimestampBean(), listOf(listOf("contract")), listOf("en"))),
            object : UAEPassDocumentSigningCallback {
                override fun onResult(documentId: String?, documentURL: String?, error: String?) {
                    println("signDocument -> process $documentId, document $documentURL, error $error")
                    // A null URL becomes an empty string, so the variable is still set when the
                    // callback reports an error.
                    signedURL = documentURL ?: ""
                }
            })
        WebPages.play(R.id.signingWebView)
        // The URL returned by signing is the one the download fetches next.
        val url = WebPages.await { signedURL }

        var downloadDone = false
        // The signed document's URL from the step above is the last argument.
        UAEPassController.downloadDocument(activity, UAEPassDocumentDownloadRequestModel(environment, "example-client",
            "example-secret", "urn:signing", "contract.pdf", url), object : UAEPassDocumentDownloadCallback {
                override fun onResult(documentFile: File?, error: String?) {
                    println("downloadDocument -> $documentFile (${documentFile?.readText()?.trim()}), error $error")
                    downloadDone = true
                }
            })
        // Same flag pattern as the profile step.
        WebPages.await { downloadDone.takeIf { it } }
        // Shuts the service down once all three flows have reported.
        service.stop()
    }
}
