package download

/** Whether a file already downloaded under the same key is handed back instead of fetched again. */
class CacheStrategy(val reuseCached: Boolean) {
    companion object {
        @JvmStatic
        fun defaultStrategy() = CacheStrategy(true)
    }
}
