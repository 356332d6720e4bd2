/*
 * Lets code that holds only the wrapper end the subscription, while events and the Disposable
 * reach the wrapped observer unchanged.
 */
package r6

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Passes every event on to [observer] until [cancel] disposes the subscription.
 */
class CancellableObserver<T : Any>(private val observer: Observer<T>) : Observer<T> {
    private var disposable: Disposable? = null

    fun cancel() {
        // Before onSubscribe the field is still null, so an early cancel does nothing.
        disposable?.dispose()
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        observer.onSubscribe(d)
    }

    override fun onNext(t: T) = observer.onNext(t)

    override fun onError(e: Throwable) = observer.onError(e)

    override fun onComplete() = observer.onComplete()
}
