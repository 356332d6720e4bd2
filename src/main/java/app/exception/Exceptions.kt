package app.exception

/** No usable network: the request was not sent. */
class NoNetworkException : RuntimeException()

/** The server is busy; the screen asks the user to try again later. */
class SystemBusyException : RuntimeException()

/** A new server notice from the handshake: its text, and a link of the given linkType. */
class NewMessageException(text: String?, val link: String?, val linkType: Int) :
    RuntimeException(text)

/** The handshake demands an upgrade: messageId is the text to show, link the download page. */
class ForceUpgradeException(val messageId: Int, val link: String?) : RuntimeException()

/** A call cannot be placed; the message says why. */
class CallException(message: String?) : RuntimeException(message)

/** A call needs the named permission first. */
class PermissionException(val permission: String) : RuntimeException(permission)

/** Recording a call is not allowed or stopped. */
class RecordingStoppedException : RuntimeException()
