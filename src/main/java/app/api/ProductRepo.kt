/*
 * Reaches products, balance and payment methods through the domain layer. getProducts reads
 * prodlist from a fresh handshake, while getCachedProducts reads it from the handshake held by
 * cacheDaoManager at subscription time and emits once. getFormattedRate passes checkBalance's
 * string through formatFloat3, and createOrder returns isPurchaseAllowed's result for the sku.
 */
package app.api

import com.mirelor.been.HandShakingVO
import com.mirelor.been.OrderIDVO
import com.mirelor.been.PaymentMethodsVO
import com.mirelor.been.Prodlist
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class ProductRepo {
    private fun formatRate(rate: String): String? {
        return FormatUtils.formatFloat3(rate)
    }

    private fun toProductList(handShaking: HandShakingVO): List<Prodlist> {
        return handShaking.prodlist
    }

    private fun emitCachedProducts(emitter: ObservableEmitter<List<Prodlist>>) {
        // The cached handshake is read when the Observable is subscribed, not when
        // getCachedProducts is called.
        val handShaking: HandShakingVO =
            PingMeApplication.mApp.cacheDaoManager.handShaking
        emitter.onNext(handShaking.prodlist)
        emitter.onComplete()
    }

    fun getFormattedRate(): Observable<String?> {
        return PingMeApplication.mApp.domain.checkBalance()
            .map { rate -> formatRate(rate) }
    }

    fun getPaymentMethods(): Observable<PaymentMethodsVO> {
        return PingMeApplication.mApp.domain.getPaymentMethods()
    }

    fun getProducts(): Observable<List<Prodlist>> {
        return PingMeApplication.mApp.domain.getHandShaking()
            .map { handShaking -> toProductList(handShaking) }
    }

    fun createOrder(sku: String): Observable<OrderIDVO> {
        return PingMeApplication.mApp.domain.isPurchaseAllowed(sku)
    }

    fun getCachedProducts(): Observable<List<Prodlist>> {
        return Observable.create { emitCachedProducts(it) }
    }
}
