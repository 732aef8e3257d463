package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * STAND-IN for the OAID SDK (com.bun.miitmdid), which no registry serves. It gives each
 * installation one random advertising id, kept in its own preferences, and never hands back null.
 */
public class JLibrary {
    public interface OaidListener {
        void onOaid(String oaid);
    }

    public static void InitEntry(Context context) {
    }

    /** Answers on the main thread, as the SDK answers asynchronously. */
    public static void requestOaid(Context context, OaidListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("msa_oaid", Context.MODE_PRIVATE);
        String id = prefs.getString("oaid", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", id).apply();
        }
        String oaid = id;
        new Handler(Looper.getMainLooper()).post(() -> listener.onOaid(oaid));
    }
}
