package app.remote

import android.net.Uri

/** Builds the parts of a SIP address. */
object SipAccountHelper {

    /** The user part of a sip: URI, with the characters a URI can't hold escaped. */
    @JvmStatic
    fun encodeUser(user: String): String = Uri.encode(user.trim(), "-_.!~*'()&=+$,;?/")
}
