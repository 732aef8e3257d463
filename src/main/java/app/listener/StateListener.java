/*
 * Callback that reports a success flag together with an integer state code.
 */
package app.listener;

public interface StateListener {
    void onStateChanged(boolean isSuccess,int state);
}
