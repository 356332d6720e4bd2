package app.exception

import com.mirelor.been.QRatesVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.been.SmsIdVO
import com.mirelor.been.SubscribeVO

/**
 * A non-zero retcode mapped by AccountRepository.getNetWorkResult; result is the payload the
 * server sent with it, if the code carries one.
 */
open class ServerException @JvmOverloads constructor(message: String?, code: Int,
    open val result: Any? = null) : ApiException(message, code)

/** 300007/300008: the balance does not cover the call; the rates allow an ad offer instead. */
class CallRateException(message: String?, code: Int, val qRatesVO: QRatesVO) :
    ServerException(message, code, qRatesVO)

/** 300030: a toll-free message failed; result holds the dialog text and link. */
class SmsSendException(message: String?, code: Int, override val result: SmsIdVO) :
    ServerException(message, code, result)

/** 100023: the subscription needs a complete profile or a bound phone first. */
class SubscribeException(message: String?, code: Int, override val result: SubscribeVO) :
    ServerException(message, code, result)

/** 100020/300004 with a url: the server wants the number verified first. */
class VerificationRequiredException(message: String?, code: Int,
    override val result: RequestToVerifyVO) : ServerException(message, code, result)
