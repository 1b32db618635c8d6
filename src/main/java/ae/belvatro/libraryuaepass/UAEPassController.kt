/*
 * Coordinates UAE Pass flows: loading configuration, showing an authentication dialog to obtain a
 * code, exchanging the code for an access token, reading the user profile, and signing or
 * downloading documents. Every public method first checks configurationLoaded; when it is false it
 * calls loadConfiguration and calls itself again from the callback. Two dialog references and two
 * active flags are shared object-wide. The activate methods set the flags before a dialog is
 * shown, resetState runs after a result is delivered, and isDialogUrl reads the flags to pick
 * which dialog judges a URL. Flows running at the same time therefore share one set of flags and
 * dialogs.
 */
package ae.belvatro.libraryuaepass

import ae.belvatro.libraryuaepass.business.Environment
import ae.belvatro.libraryuaepass.business.authentication.UAEPassAuthenticationBusiness
import ae.belvatro.libraryuaepass.business.authentication.model.AuthTokenModel
import ae.belvatro.libraryuaepass.business.authentication.model.UAEPassAccessTokenRequestModel
import ae.belvatro.libraryuaepass.business.authentication.model.UAEPassConfigurationModel
import ae.belvatro.libraryuaepass.business.configuration.UAEPassConfigurationBusiness
import ae.belvatro.libraryuaepass.business.documentsigning.UAEPassDocumentSigningBusiness
import ae.belvatro.libraryuaepass.business.documentsigning.model.DocSignatureProcessModel
import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentDownloadRequestModel
import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel
import ae.belvatro.libraryuaepass.business.profile.UAEPassProfileBusiness
import ae.belvatro.libraryuaepass.business.profile.model.ProfileModel
import ae.belvatro.libraryuaepass.business.profile.model.UAEPassProfileRequestByAccessTokenModel
import ae.belvatro.libraryuaepass.business.profile.model.UAEPassProfileRequestModel
import ae.belvatro.libraryuaepass.network.Utils
import ae.belvatro.libraryuaepass.network.model.SDGResponse
import ae.belvatro.libraryuaepass.network.model.SDGResponseCallback
import ae.belvatro.libraryuaepass.network.model.SDGResponseError

import android.content.Context
import android.util.Log

import java.util.HashMap

/**
 * As a Kotlin object there is a single instance, so every field below holds process-wide state for
 * all callers.
 */
object UAEPassController {

  ///< Private properties

  private var authenticationDialog: UAEPassAuthenticationDialog? = null
  /**
   * resetState never clears this reference, so it keeps the last signing dialog until a new
   * signing process replaces it.
   */
  private var signingDialog: UAEPassDocumentSigningDialog? = null

  /**
   * Together with signingDialogActive, this decides which dialog isDialogUrl consults; the
   * activate methods keep the two flags opposite.
   */
  private var authenticationDialogActive = false
  private var signingDialogActive = false
  /**
   * This is set to true only in loadConfiguration's callbacks and no code here sets it back to
   * false, so once loaded it stays loaded for the life of the process.
   */
  private var configurationLoaded = false

  ///< Private methods

  /**
   * Reset state method re-activates the authentication state flags and clears the authentication dialog
   */
  private fun resetState() {
    // After any flow ends, the authentication flag is true and the dialog is null. isDialogUrl
    // then skips the authentication branch, finds signingDialogActive false, and returns false.
    authenticationDialogActive = true
    signingDialogActive = false
    authenticationDialog = null
  }

  /**
   * Create document signing process method
   *
   * @param context             Context
   * @param accessToken         String
   * @param requestModel        UAEPassDocumentSigningRequestModel
   * @param callback            UAEPassDocumentSigningCallback
   */
  private fun createDocSignProcess(context: Context, accessToken: String?, requestModel: UAEPassDocumentSigningRequestModel, callback: UAEPassDocumentSigningCallback) {
    // The capacity of 2 matches the two headers added below.
    val headerParams = HashMap<String, String>(2)
    headerParams["Authorization"] = "Bearer $accessToken"
    headerParams["Cache-Control"] = "no-cache"

    // Only a masked placeholder is logged, never the token value.
    Log.d("UAEPassDocument", "accessToken : ***")

    // The file is checked before any network call. A missing file is reported as an error with
    // null id and URL, and the state is reset.
    if (!requestModel.document.exists()) {
      callback.onResult(null, null, "Document not found")
      resetState()

      return
    }

    // The business object is given empty strings for its last two arguments; authorization travels
    // in the bearer header passed to the call.
    val business = UAEPassDocumentSigningBusiness(requestModel.environment, "", "")

    business.createDocSignProcess(headerParams, requestModel.document, requestModel.requestObject, object : SDGResponseCallback<DocSignatureProcessModel> {
      override fun onSuccess(response: SDGResponse<DocSignatureProcessModel>) {
        // A successful response is assumed to carry a body; a null body throws here.
        val processModel = response.body!!

        val id = processModel.id
        val tasks = processModel.tasks
        val documents = processModel.documents

        val docResponseCallback = object : UAEPassDocumentResponseCallback {
          override fun onResult(state: String?, documentURL: String?, error: String?) {
            // The URL is built from the first document entry whatever the state, so the callback
            // gets a URL even on failure. For example, a document url "X" gives "X/content".
            val url = documents!![0].url +"/content"
            // Only the state "finished" counts as success with a null error. Any other state,
            // including null, is passed as the error argument.
            if ("finished" == state) {
              callback.onResult(id, url, null)
            }
            else{
              callback.onResult(id, url, state)
            }

            resetState()
          }
        }
        // The dialog loads the URL of the first pending task. It is stored in signingDialog so
        // isDialogUrl can route to it while signingDialogActive is set.
        signingDialog = UAEPassDocumentSigningDialog(context, tasks!!.pending!![0].url!!, requestModel, docResponseCallback)
        signingDialog!!.show()
      }

      override fun onError(error: SDGResponseError) {
        callback.onResult(null, null, error.message)
        resetState()
      }
    })
  }

  /**
   * Get access token for signing document method
   *
   * @param environment   Environment
   * @param clientId      String
   * @param clientSecret  String
   * @param state         String
   * @param scope         String
   * @param callback      UAEPassAccessTokenCallback
   */
  private fun getAccessTokenForSigningDocument(environment: Environment, clientId: String, clientSecret: String, state: String, scope: String, callback: UAEPassAccessTokenCallback) {
    // The token comes from client credentials and a scope, not from a user dialog, so no state
    // flags change here.
    val business = UAEPassAuthenticationBusiness(environment, clientId, clientSecret)

    business.getSigningAccessToken(scope, object : SDGResponseCallback<AuthTokenModel> {
      override fun onSuccess(response: SDGResponse<AuthTokenModel>) {
        val responseModel = response.body!!
        // The caller's state string is echoed back unchanged on both success and error.
        callback.onResult(responseModel.accessToken, state, null)
      }

      override fun onError(error: SDGResponseError) {
        callback.onResult(null, state, error.message)
      }
    })
  }

  /**
   * Initiate configuration; the callback reports it as loaded whether the request succeeds or fails
   *
   * @param environment
   * @param clientId
   * @param callback
   */
  private fun loadConfiguration(environment: Environment, clientId: String?, callback: UAEPassConfigurationCallback) {
    // Both branches report true, so every caller's isLoaded check passes. Neither branch reads the
    // configuration response here.
    val business = UAEPassConfigurationBusiness(environment)
    business.loadConfiguration(clientId, object : SDGResponseCallback<UAEPassConfigurationModel>{
      override fun onSuccess(response: SDGResponse<UAEPassConfigurationModel>?) {
        configurationLoaded = true
        callback.onResult(true)
      }

      override fun onError(error: SDGResponseError?) {
        configurationLoaded = true
        callback.onResult(true)
      }
    })
  }

  /**
   * Retrieve access token method
   *
   * @param code          String
   * @param state         String
   * @param error         String
   * @param requestModel  UAEPassAccessTokenRequestModel
   * @param callback      UAEPassAccessTokenCallback
   */
  private fun retrieveAccessToken(code: String?, state: String, error: String?, requestModel: UAEPassAccessTokenRequestModel, callback: UAEPassAccessTokenCallback) {
    // The code is exchanged only when it is non-blank and no error was returned. Otherwise the
    // error is forwarded as is, which can be null if both values were blank.
    if (!Utils.isBlank(code) && Utils.isBlank(error)) {
      val business = UAEPassAuthenticationBusiness(requestModel.environment, requestModel.clientId, requestModel.clientSecret)
      business.getAccessToken(code!!, requestModel.redirectUrl, object : SDGResponseCallback<AuthTokenModel> {
        override fun onSuccess(response: SDGResponse<AuthTokenModel>) {
          val responseModel = response.body!!
          callback.onResult(responseModel.accessToken, state, null)
          // Reset runs after the caller's callback, on success and error alike.
          resetState()
        }
        override fun onError(sdgError: SDGResponseError) {
          callback.onResult(null, state, sdgError.message)
          resetState()

        }
      })
    } else {
      callback.onResult(null, state, error)
      resetState()
    }
  }

  /**
   * Activate authentication state method
   */
  private fun activateAuthenticationState() {
    // Authentication is marked active so isDialogUrl routes URLs to the authentication dialog.
    authenticationDialogActive = true
    signingDialogActive = false
  }

  /**
   * Activate signing state method
   */
  private fun activateSigningState() {
    // Signing is marked active so isDialogUrl routes URLs to the signing dialog once it exists.
    authenticationDialogActive = false
    signingDialogActive = true
  }


  ///< Public methods

  /**
   * Download document method
   *
   * @param context       Context
   * @param requestModel  UAEPassDocumentDownloadRequestModel
   * @param callback      UAEPassDocumentDownloadCallback
   */
  fun downloadDocument(context: Context, requestModel: UAEPassDocumentDownloadRequestModel, callback: UAEPassDocumentDownloadCallback) {
    // The same load-then-retry pattern appears in every public method. Because loadConfiguration
    // always reports true, the retry takes the else branch.
    if(!configurationLoaded) {
      loadConfiguration(requestModel.environment, requestModel.clientId, object: UAEPassConfigurationCallback {
        override fun onResult(isLoaded: Boolean) {
          if(isLoaded) {
            downloadDocument(context, requestModel, callback)
          }
        }
      })
    }else{
      // A fresh 24-character random state is generated for each call. Downloading shows no dialog,
      // so the state flags are left untouched.
      getAccessTokenForSigningDocument(requestModel.environment, requestModel.clientId, requestModel.clientSecret, ae.belvatro.libraryuaepass.utils.Utils.randomString(24), requestModel.scope, object : UAEPassAccessTokenCallback {
        override fun onResult(accessToken: String?, state: String, error: String?) {
          // Only the error is checked. If the error is null, the token is assumed to be non-null
          // and is dereferenced.
          if (error == null) {
            val business = UAEPassDocumentSigningBusiness(requestModel.environment, "", "")
            business.downloadDocument(context, accessToken!!, requestModel.documentURL, callback)
          }else {
            // The underlying error message is replaced with a fixed text.
            callback.onResult(null, "Unable to get accessToken")
          }
        }
      })

    }

  }

  /**
   * Get access code method
   *
   * @param context       Context
   * @param requestModel  UAEPassAccessTokenRequestModel
   * @param callback      UAEPassAccessCodeCallback
   */
  fun getAccessCode(context: Context, requestModel: UAEPassAccessTokenRequestModel, callback: UAEPassAccessCodeCallback) {
    if(!configurationLoaded) {
      loadConfiguration(requestModel.environment, requestModel.clientId, object: UAEPassConfigurationCallback {
        override fun onResult(isLoaded: Boolean) {
          if(isLoaded) {
            getAccessCode(context, requestModel, callback)
          }
        }
      })
    }else{
      // This flow returns the raw authorization code to the caller, without exchanging it for a
      // token.
      activateAuthenticationState()

      authenticationDialog = UAEPassAuthenticationDialog(context, requestModel, object : UAEPassAccessTokenCallback {
        override fun onResult(code: String?, state: String, error: String?) {
          // A blank or null code sends the dialog's error instead, which may itself be null.
          if (!Utils.isBlank(code)) {
            callback.onResult(code, null)
          }else {
            callback.onResult(null, error)
          }

          // Reset follows every dialog result, so the next URL check finds no active dialog.
          resetState()
        }
      })     
      authenticationDialog!!.show()     

    }
  }

  /**
   * Get access token method
   *
   * @param context       Context
   * @param requestModel  UAEPassAccessTokenRequestModel
   * @param callback      UAEPassAccessTokenCallback
   */
  fun getAccessToken(context: Context, requestModel: UAEPassAccessTokenRequestModel, callback: UAEPassAccessTokenCallback) {
    if(!configurationLoaded){
      loadConfiguration(requestModel.environment, requestModel.clientId, object : UAEPassConfigurationCallback {
        override fun onResult(isLoaded: Boolean) {
          if(isLoaded) {
            getAccessToken(context, requestModel, callback)
          }
        }
      })
    }else {

      activateAuthenticationState()
        // A non-blank code is passed to retrieveAccessToken, which resets state itself. A blank
        // code is forwarded with its error and reset here, so each path resets exactly once.
        authenticationDialog = UAEPassAuthenticationDialog(context, requestModel, object : UAEPassAccessTokenCallback {
            override fun onResult(code: String?, state: String, error: String?) {
              if (!Utils.isBlank(code)) {
                retrieveAccessToken(code, state, error, requestModel, callback)
              } else {
                callback.onResult(code, state, error)
                resetState()
              }
            }

          })
      authenticationDialog!!.show()

    }
  }


  /**
   * Gets a token through the interactive getAccessToken flow and then fetches the profile with it.
   */
  fun getUserProfile(context: Context, requestModel: UAEPassProfileRequestModel, callback: UAEPassProfileCallback) {
    if(!configurationLoaded) {
      loadConfiguration(requestModel.environment, requestModel.clientId, object: UAEPassConfigurationCallback {
        override fun onResult(isLoaded: Boolean) {
          if(isLoaded) {
            getUserProfile(context, requestModel, callback)
          }
        }
      })
    }else{
      // A token request model is rebuilt field by field from the profile request. getAccessToken
      // checks configurationLoaded again, which is already true at this point.
      getAccessToken(context, UAEPassAccessTokenRequestModel(
              requestModel.environment,
              requestModel.clientId,
              requestModel.clientSecret,
              requestModel.scheme,
              requestModel.failureHost,
              requestModel.state,
              requestModel.redirectUrl,
              requestModel.successHost,

              requestModel.requestObject,
              requestModel.scope,
              requestModel.responseType,
              requestModel.language
        ), object : UAEPassAccessTokenCallback {
        override fun onResult(accessToken: String?, state: String, error: String?) {
          // Only null is checked here, so a blank token would still reach the profile call.
          if (accessToken != null) {
            val business = UAEPassProfileBusiness(requestModel.environment, accessToken)

            business.getProfile(object : SDGResponseCallback<ProfileModel> {
              override fun onSuccess(response: SDGResponse<ProfileModel>) {
                val responseModel = response.body
                // The profile body is assumed non-null on success and is dereferenced.
                callback.onResult(responseModel!!, state, null)
              }

              override fun onError(error: SDGResponseError) {
                callback.onResult(null, state, error.message)
              }
            })
          } else {
            callback.onResult(null, state, error)
          }
        }
      })
    }
  }

  /**
   * The caller supplies the access token, so no dialog is shown and the state flags are not
   * touched.
   */
  fun getUserProfileByAccessToken(requestModel: UAEPassProfileRequestByAccessTokenModel, callback: UAEPassProfileCallback) {
    if(!configurationLoaded) {
      loadConfiguration(requestModel.environment, requestModel.clientId, object: UAEPassConfigurationCallback {
        override fun onResult(isLoaded: Boolean) {
          if(isLoaded) {
            getUserProfileByAccessToken(requestModel, callback)
          }
        }
      })
    } else {
      val business = UAEPassProfileBusiness(requestModel.environment, requestModel.accessToken)
      business.getProfile(object : SDGResponseCallback<ProfileModel> {
        override fun onSuccess(response: SDGResponse<ProfileModel>) {
          // Success uses the two-argument onResult and passes the body even if it is null; errors
          // use the three-argument form.
          callback.onResult(response.body, requestModel.state)
        }
        override fun onError(error: SDGResponseError) {
          callback.onResult(null, requestModel.state, error.message)
        }
      })
    }
    
  }


  /**
   * Is Dialog URL method
   *
   * @param url String
   * @return Boolean
   */
  fun isDialogUrl(url: String?): Boolean {
    // An empty URL is rejected at once, while null is passed on to whichever dialog is consulted.
    if (url != null && url.isEmpty()) {
      return false
    }
    var returnVal = false
    // Authentication takes priority: if its dialog exists, that dialog's answer is returned
    // directly. If the dialog is null, control falls through to the signing check.
    if (authenticationDialogActive) {
      if (authenticationDialog != null) {
        return authenticationDialog!!.isDialogUrl(url)
      }
    }
    // The signing dialog is consulted only while signing is active. With neither dialog available
    // the result stays false.
    if (signingDialogActive) {
      if (signingDialog != null) {
        returnVal = signingDialog!!.isDialogUrl(url)
      }
    }
    return returnVal
  }

  /**
   * Signing document method
   *
   * @param context       Context
   * @param requestModel  UAEPassDocumentSigningRequestModel
   * @param callback      UAEPassDocumentSigningCallback
   */
  fun signDocument(context: Context, requestModel: UAEPassDocumentSigningRequestModel, callback: UAEPassDocumentSigningCallback) {
    if(!configurationLoaded) {
      loadConfiguration(requestModel.environment, requestModel.clientId, object: UAEPassConfigurationCallback {
        override fun onResult(isLoaded: Boolean) {
          if(isLoaded) {
           signDocument(context, requestModel, callback)
          }
        }
      })
    }else {
      // The signing flag is set before the token request, so the signing dialog later created by
      // createDocSignProcess receives URL checks.
      activateSigningState()

      getAccessTokenForSigningDocument(requestModel.environment, requestModel.clientId, requestModel.clientSecret, ae.belvatro.libraryuaepass.utils.Utils.randomString(24), requestModel.scope, object : UAEPassAccessTokenCallback {
        override fun onResult(accessToken: String?, state: String, error: String?) {
          // Signing proceeds only with a non-blank token and a blank error. Otherwise the error is
          // reported with null id and URL, and the state is reset.
          if (!Utils.isBlank(accessToken) && Utils.isBlank(error)) {
            createDocSignProcess(context, accessToken, requestModel, callback)
          } else {
            callback.onResult(null, null, error)
            resetState()
          }
        }
      })

    }
  }


}
