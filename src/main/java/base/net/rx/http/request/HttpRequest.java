/*
 * Static helper that subscribes a ProgressSubscriber to an Observable using the RxJava io
 * scheduler and the Android main-thread scheduler.
 */
package base.net.rx.http.request;

import android.content.Context;

import base.net.rx.http.observer.ProgressSubscriber;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HttpRequest {
    /** Runs the call off the main thread and hands its result to the subscriber on the main thread. */
    public static <T> void execute(Context context, ProgressSubscriber<T> subscriber, Observable<T> observable) {
        // subscribeOn moves the upstream work onto the io pool, and observeOn delivers every
        // emission and terminal event on the main thread, so the subscriber may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
