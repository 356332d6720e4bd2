/*
 * Checks that RetryWithDelay, used with retryWhen, subscribes to a failing source again as many
 * times as its first argument allows, then lets the last error through.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import io.reactivex.Observable;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class RetryWithDelayTest {

    @Test
    public void resubscribesMaxRetriesTimesThenPassesTheError() {
        AtomicInteger subscriptions = new AtomicInteger();
        IllegalStateException failure = new IllegalStateException("down");
        Observable<Object> failing = Observable.defer(() -> {
            subscriptions.incrementAndGet();
            return Observable.error(failure);
        });
        failing.retryWhen(new RetryWithDelay(2, 1)).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
                .assertError(failure);
        // The first subscription plus two retries makes three.
        assertEquals(3, subscriptions.get());
    }
}
