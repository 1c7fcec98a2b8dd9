package text

/** String building as the compiled Kotlin code calls it. */
object StringHelper {

    /** A builder that starts with the text. */
    @JvmStatic fun builder(start: String?): StringBuilder = StringBuilder().append(start)

    /** The three texts joined. */
    @JvmStatic fun concat(first: String?, second: String?, third: String?): String = first + second + third
}
