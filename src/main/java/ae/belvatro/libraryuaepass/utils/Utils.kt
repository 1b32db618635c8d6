/*
 * Builds random strings of letters and digits from one shared SecureRandom.
 */
package ae.belvatro.libraryuaepass.utils

import java.security.SecureRandom

object Utils {

    private const val CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    private val random = SecureRandom()

    /**
     * Letters and digits drawn at random, for example for a request's state.
     */
    fun randomString(length: Int): String =
        (1..length).map { CHARACTERS[random.nextInt(CHARACTERS.length)] }.joinToString("")
}
