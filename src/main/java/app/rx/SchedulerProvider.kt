package app.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The schedulers the presenters and services observe and subscribe on, under the names they call. */
object SchedulerProvider {
    @JvmStatic fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
    @JvmStatic fun ui(): Scheduler = AndroidSchedulers.mainThread()
    @JvmStatic fun main(): Scheduler = AndroidSchedulers.mainThread()
    @JvmStatic fun io(): Scheduler = Schedulers.io()
    @JvmStatic fun worker(): Scheduler = Schedulers.io()
    @JvmStatic fun background(): Scheduler = Schedulers.io()
    @JvmStatic fun computation(): Scheduler = Schedulers.computation()
}
