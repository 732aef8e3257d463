/*
 * Forwards an RxJava request's lifecycle to a ResultCallback, first checking at subscription time
 * that a network is up.
 */
package base.net.rx.http.observer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands a request's events to its ResultCallback. Without a network the request is dropped and the
 * callback told so. showProgress and message name a progress dialog that the splash's silent
 * uploads never show.
 */
public class ProgressSubscriber<T> implements Observer<T> {
    private final ResultCallback<T> callback;
    private final Context context;

    public ProgressSubscriber(ResultCallback<T> callback, Context context, boolean showProgress, String message) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Checked once, when the request is subscribed, and not again while it runs.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // Disposing cancels the request, so onStart is skipped and no later events are
            // expected here.
            d.dispose();
            callback.onNoNetwork();
            return;
        }
        callback.onStart();
    }

    @Override
    public void onNext(T t) {
        callback.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // onError and onComplete each end the stream, and RxJava delivers only one of them.
        callback.onError(e);
    }

    @Override
    public void onComplete() {
        callback.onComplete();
    }
}
