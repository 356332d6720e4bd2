package app.account

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * For retryWhen: resubscribes after retryDelayMillis, at most maxRetries times; then the last
 * error goes on to the subscriber.
 */
class RetryWithDelay(private val maxRetries: Int, private val retryDelayMillis: Long) :
    Function<Observable<out Throwable>, ObservableSource<*>> {

  private var retryCount = 0

  override fun apply(errors: Observable<out Throwable>): ObservableSource<*> =
      errors.flatMap { error ->
        if (++retryCount <= maxRetries) Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS)
        else Observable.error<Any>(error)
      }
}
