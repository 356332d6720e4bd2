package bootstrap

/**
 * Starts the push channels before the first screen. The push SDKs of this build (Umeng, the
 * GeTui delegate) are stand-ins that deliver nothing, so there is nothing to start here.
 */
object PushBootstrap {
    fun init() {}
}
