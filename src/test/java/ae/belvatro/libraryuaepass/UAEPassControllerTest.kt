/*
 * Checks each controller flow against a local identity service, with a fresh service, environment
 * and activity for every test. The helpers start a flow, have WebPages play the dialog's pages and
 * wait for the callback's values, which come back as arrays so tests can destructure them. The
 * tests cover success and error results for sign-in, profile, signing and download, and which
 * links isDialogUrl claims. Callbacks post to the main thread, so each value is read only through
 * WebPages.await.
 */
package ae.belvatro.libraryuaepass

import ae.belvatro.libraryuaepass.business.Environment
import ae.belvatro.libraryuaepass.business.authentication.model.UAEPassAccessTokenRequestModel
import ae.belvatro.libraryuaepass.business.documentsigning.model.DocumentSigningRequestParams
import ae.belvatro.libraryuaepass.business.documentsigning.model.SignerBean
import ae.belvatro.libraryuaepass.business.documentsigning.model.TimestampBean
import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentDownloadRequestModel
import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel
import ae.belvatro.libraryuaepass.business.documentsigning.model.ViewsBean
import ae.belvatro.libraryuaepass.business.profile.model.ProfileModel
import ae.belvatro.libraryuaepass.business.profile.model.UAEPassProfileRequestByAccessTokenModel
import ae.belvatro.libraryuaepass.business.profile.model.UAEPassProfileRequestModel
import android.app.Activity
import android.webkit.WebView
import identityservice.IdentityService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UAEPassControllerTest {

    private val service = IdentityService("client", "secret", mapOf("sub" to "u1", "fullnameEN" to "Test User", "email" to "user@test"))
    private val environment = Environment(service.baseUrl())
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stop() {
        service.stop()
    }

    private fun tokenRequest(clientId: String = "client") = UAEPassAccessTokenRequestModel(environment, clientId, "secret",
        "nexus", "failure", "state1", "https://localhost/redirect", "success", null, "openid", "code", "en")

    /**
     * Gives token, state and error in that order; the test with client id "unknown" relies on the
     * error slot.
     */
    private fun accessToken(clientId: String = "client"): Array<String?> {
        var result: Array<String?>? = null
        UAEPassController.getAccessToken(activity, tokenRequest(clientId), object : UAEPassAccessTokenCallback {
            override fun onResult(accessToken: String?, state: String, error: String?) {
                result = arrayOf(accessToken, state, error)
            }
        })
        WebPages.play(R.id.authenticationWebView)
        return WebPages.await { result }
    }

    private fun sign(document: File): Array<String?> {
        val params = DocumentSigningRequestParams("urn:signing:process", SignerBean(), "https://localhost/finished",
            ViewsBean(), TimestampBean(), listOf(listOf("label")), listOf("en"))
        var result: Array<String?>? = null
        UAEPassController.signDocument(activity, UAEPassDocumentSigningRequestModel(environment, "client", "secret",
            "nexus", "failure", "success", "https://localhost/redirect", "urn:signing", document, params),
            object : UAEPassDocumentSigningCallback {
                override fun onResult(documentId: String?, documentURL: String?, error: String?) {
                    result = arrayOf(documentId, documentURL, error)
                }
            })
        // A missing file gets no signing page, since its error comes straight back, so no pages
        // are played.
        if (document.exists()) {
            WebPages.play(R.id.signingWebView)
        }
        return WebPages.await { result }
    }

    /**
     * A temporary file with fixed bytes, so the download test can compare contents exactly.
     */
    private fun document(): File = File.createTempFile("contract", ".pdf").apply { writeBytes(byteArrayOf(37, 80, 68, 70, 0, -1, 10)) }

    /** Starts getAccessCode; the returned function gives the code, or "error ..." once it came. */
    private fun accessCode(): () -> String? {
        var result: String? = null
        UAEPassController.getAccessCode(activity, tokenRequest(), object : UAEPassAccessCodeCallback {
            override fun onResult(code: String?, error: String?) {
                result = code ?: "error $error"
            }
        })
        // The closure reads result when it is called, so a test can start the flow, act on the
        // dialog and only then wait.
        return { result }
    }

    @Test
    fun getAccessCodeReturnsTheCode() {
        val result = accessCode()
        WebPages.play(R.id.authenticationWebView)
        // The test expects the service to issue a 36-character code.
        assertEquals(36, WebPages.await(result).length)
    }

    @Test
    fun getAccessTokenReturnsTokenAndState() {
        val (token, state, error) = accessToken()
        assertNotNull(token)
        // "state1" is expected, whether the redirect carried it or the request's own state was
        // used.
        assertEquals("state1", state)
        assertNull(error)
    }

    @Test
    fun deniedLoginReturnsTheError() {
        // The service does not know this client, so the redirect carries an error parameter and no
        // code.
        val (token, _, error) = accessToken("unknown")
        assertNull(token)
        assertEquals("unauthorized_client", error)
    }

    @Test
    fun getUserProfileReadsTheSignedInUser() {
        var profile: ProfileModel? = null
        UAEPassController.getUserProfile(activity, UAEPassProfileRequestModel(environment, "client", "secret", "nexus",
            "failure", "state1", "https://localhost/redirect", "success", null, "openid", "code", "en"),
            object : UAEPassProfileCallback {
                override fun onResult(profileModel: ProfileModel?, state: String, error: String?) {
                    profile = profileModel
                }
            })
        WebPages.play(R.id.authenticationWebView)
        // await returns the profile once the callback has set it, so fullnameEN is read from a
        // real object.
        assertEquals("Test User", WebPages.await { profile }.fullnameEN)
    }

    @Test
    fun getUserProfileByAccessTokenReadsTheProfileOrGivesAnError() {
        // Both calls share this helper; result pairs the profile with the error.
        fun profile(token: String): Pair<ProfileModel?, String?> {
            var result: Pair<ProfileModel?, String?>? = null
            UAEPassController.getUserProfileByAccessToken(UAEPassProfileRequestByAccessTokenModel(environment, "client", token, "s"),
                object : UAEPassProfileCallback {
                    override fun onResult(profileModel: ProfileModel?, state: String, error: String?) {
                        result = profileModel to error
                    }
                })
            return WebPages.await { result }
        }
        // A token from a real sign-in reads the profile's email.
        assertEquals("user@test", profile(accessToken()[0]!!).first!!.email)
        // A token the service rejects gives no profile and the non-2xx message "HTTP 401".
        assertEquals("HTTP 401", profile("bad-token").second)
    }

    @Test
    fun signDocumentReturnsProcessAndDocumentUrl() {
        val (id, url, error) = sign(document())
        // The test expects the URL to be built from the service base and the returned process id.
        assertEquals("${service.baseUrl()}documents/$id/content", url)
        assertNull(error)
        // For a file that does not exist, the error arrives as the third value.
        assertEquals("Document not found", sign(File("missing.pdf"))[2])
    }

    @Test
    fun downloadDocumentSavesTheSignedDocumentInTheCache() {
        val document = document()
        val url = sign(document)[1]!!
        var file: File? = null
        UAEPassController.downloadDocument(activity, UAEPassDocumentDownloadRequestModel(environment, "client", "secret",
            "urn:signing", "contract.pdf", url), object : UAEPassDocumentDownloadCallback {
                override fun onResult(documentFile: File?, error: String?) {
                    // An error becomes a File named after it, so await always gets a value and a
                    // failure shows up in the assertions.
                    file = documentFile ?: File("error $error")
                }
            })
        val downloaded = WebPages.await { file }
        // The file is placed directly in the activity's cache folder.
        assertEquals(activity.cacheDir, downloaded.parentFile)
        // The downloaded bytes must equal the uploaded ones exactly.
        assertTrue(document.readBytes().contentEquals(downloaded.readBytes()))
    }

    @Test
    fun isDialogUrlClaimsOnlyTheDialogsLinks() {
        // Only starts the flow: no pages are played, so the sign-in dialog is still showing.
        val result = accessCode()
        val webView = WebPages.showingDialog().findViewById<WebView>(R.id.authenticationWebView)
        // An empty URL matches neither the success prefix nor the failure prefix.
        assertFalse(UAEPassController.isDialogUrl(""))
        assertFalse(UAEPassController.isDialogUrl("https://localhost/other"))
        assertTrue(UAEPassController.isDialogUrl("nexus://success?x=1"))
        assertEquals(1, shadowOf(webView).reloadInvocations)
        // The failure link closes the dialog with onFailure("failed"), so the access code result
        // reads "error failed".
        assertTrue(UAEPassController.isDialogUrl("nexus://failure"))
        assertEquals("error failed", WebPages.await(result))
    }
}
