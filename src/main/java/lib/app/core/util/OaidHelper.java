/*
 * Wraps JLibrary.requestOaid and forwards the id it delivers to the callback given at
 * construction.
 */
package lib.app.core.util;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;

/** Asks the OAID SDK for the device's advertising id and hands it to the callback. */
public class OaidHelper {
    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }

    private final OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public void requestOaid(Context context) {
        // The method reference binds the stored callback now. When the id arrives, and on which
        // thread, is up to JLibrary.
        JLibrary.requestOaid(context, callback::onOaidReceived);
    }
}
