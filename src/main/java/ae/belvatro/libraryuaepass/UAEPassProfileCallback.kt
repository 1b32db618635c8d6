/*
 * Receives the profile or null, with the state; error defaults to null.
 */
package ae.belvatro.libraryuaepass

import ae.belvatro.libraryuaepass.business.profile.model.ProfileModel

interface UAEPassProfileCallback {
    fun onResult(profileModel: ProfileModel?, state: String, error: String? = null)
}
