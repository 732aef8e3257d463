/*
 * Subclasses must handle error, cancel, no-network and success; onStart and onComplete are
 * optional hooks that do nothing unless overridden.
 */
package base.net.rx.http.observer;

/** What a request reports, on the main thread. */
public abstract class ResultCallback<T> {
    public void onStart() {
    }

    public void onComplete() {
    }

    public abstract void onError(Throwable e);

    public abstract void onCancel();

    public abstract void onNoNetwork();

    public abstract void onSuccess(T result);
}
