/*
 * Base activity that applies the saved locale and UI preference before inflating the layout. It
 * tracks the printer link from broadcasts while the screen is in the foreground, unregisters from
 * EventBus on destroy, and logs page names as saved operation records. The receiver is registered
 * in onResume and removed in onPause, so isConnected changes only while some screen is resumed,
 * and each resume asks the service for a fresh status.
 */
package com.selrador.inkjet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LanguageUtil;
import app.util.PrefsUtil;

import cn.longchenxi.sclibrary.view.dialogs.UIHelper;

import com.selrador.inkjet.mode.OperationData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Every screen: setContentView(getLayoutId()), then initViews, initStatusBar and initListeners, in
 * that order; every layout carries its own top bar, so getHeaderView gives null. Keeps the UI-style flag and the printer link flag for all screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
    // Pref "default_ui": true picks the *_1 layouts. Loaded before getLayoutId.
    public static boolean defaultUi;
    // The printer link, kept from the service's status broadcasts (cmd 257, extra "status").
    public static boolean isConnected;

    /**
     * Each activity instance has its own receiver, but all of them write the same static
     * isConnected; broadcasts carrying any other cmd are ignored.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("cmd", 0) == 257) {
                // A missing status extra reads as false, meaning disconnected.
                isConnected = intent.getBooleanExtra("status", false);
            }
        }
    };

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initStatusBar();

    public abstract void initListeners();

    public abstract View getHeaderView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved locale applies only when both language and country are stored, as in
        // MyApplication.onConfigurationChanged.
        LanguageUtil.setLocale(this, PrefsUtil.getString(this, "language"), PrefsUtil.getString(this, "country"));
        defaultUi = PrefsUtil.getBoolean(this, "default_ui");
        setContentView(getLayoutId());
        // Runs after setContentView, so views from the layout can be looked up here.
        initViews();
        initStatusBar();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrador.inkjet.udpService.receive");
        // Registering before sending the query ensures the receiver already exists when the 257
        // reply arrives.
        registerReceiver(statusReceiver, filter);
        // The status query: the settings screens and the editor wait for its 257 reply.
        sendBroadcast(new Intent("com.selrador.inkjet.udpService").putExtra("cmd", 257));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume so each register has exactly one unregister;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(statusReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only some screens register with EventBus, and this check limits the unregister to those
        // that did.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // Records one operation, which the splash uploads with the operation logs.
    public void setPageName(String name) {
        OperationData data = new OperationData();
        // Formatted with the default locale and time zone on a 24-hour clock.
        data.setDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        data.setOperate(name);
        data.save();
    }

    public void showStatus(String text) {
        UIHelper.setLoadingText(text);
    }
}
