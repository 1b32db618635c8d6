package ae.belvatro.libraryuaepass.utils

/**
 * Kotlin object, so one shared instance holding only this tag.
 */
object FileUtils {


    /**
     * Log tag, the fully qualified class name
     */
    private val CLASS_NAME = FileUtils::class.java.name
}
