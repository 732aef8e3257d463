/*
 * Shows the main settings menu, where six rows open sub-screens or switch the UI style. initViews
 * fills the six FrameLayout fields and initListeners attaches this activity to them, so initViews
 * has to run first. Printing, count and system settings open only while the inherited isConnected
 * flag is true; otherwise a toast appears. Switching style flips defaultUi, saves it under
 * "default_ui", calls ActivityCollector.finishAll and starts MainaActivity.
 */
package com.selrador.inkjet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ActivityCollector;
import app.ui.dialog.ActionSheetDialog;
import app.util.PrefsUtil;
import com.gyf.immersionbar.ImmersionBar;

import com.selrador.inkjet.BaseActivity;
import com.selrador.inkjet.MainaActivity;
import com.shanghaiyihao.inkjet.R;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are null until initViews runs. initListeners dereferences them, so an id
     * missing from either layout fails there.
     */
    public FrameLayout printingSettingsItem, countSettingItem, systemSettingsItem, setLanguageItem, aboutUsItem, switchStyleItem;

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public int getLayoutId() {
        // This is the same style choice as on the language screen. Both layouts must contain all
        // six fl_ ids, top_view, iv_back, ll_connected_status and tv_title.
        if (defaultUi) {
            return R.layout.activity_settings_1;
        } else {
            return R.layout.activity_settings;
        }
    }

    @Override
    public void initStatusBar() {
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.reset();
        statusBar.titleBar(R.id.top_view);
        statusBar.navigationBarColor(R.color.white);
        statusBar.statusBarDarkFont(!defaultUi);
        statusBar.fitsSystemWindows(false);
        statusBar.addTag("StartActivity ");
        statusBar.init();
    }

    @Override
    public void initListeners() {
        // All six rows share the onClick below. The back arrow and the connection row have their
        // own listeners.
        printingSettingsItem.setOnClickListener(this);
        countSettingItem.setOnClickListener(this);
        systemSettingsItem.setOnClickListener(this);
        aboutUsItem.setOnClickListener(this);
        setLanguageItem.setOnClickListener(this);
        switchStyleItem.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the connection sheet; its constructor calls show()
        findViewById(R.id.ll_connected_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(SettingsActivity.this, R.style.ActionSheetDialogStyle1)
                        .setOnItemClickListener(new ActionSheetDialog.ConnectionStatusListener() {
                            @Override
                            public void onItemClick(int position) {

                            }
                        });
            }
        });
    }

    @Override
    public void initViews() {
        printingSettingsItem = (FrameLayout) findViewById(R.id.fl_printing_settings);
        countSettingItem = (FrameLayout) findViewById(R.id.fl_count_setting);
        systemSettingsItem = (FrameLayout) findViewById(R.id.fl_system_settings);
        setLanguageItem = (FrameLayout) findViewById(R.id.fl_set_language);
        aboutUsItem = (FrameLayout) findViewById(R.id.fl_about_us);
        switchStyleItem = (FrameLayout) findViewById(R.id.fl_switch_style);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.system_settings);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_printing_settings:
                // isConnected is read at tap time, not when the screen is built. A connection made
                // while this screen is open takes effect on the next tap.
                if (isConnected) {
                    startActivity(new Intent(this, SettingsPrintActivity.class));
                } else {
                    Toast.makeText(this, R.string.device_not_connected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fl_count_setting:
                if (isConnected) {
                    startActivity(new Intent(this, SettingsCountActivity.class));
                } else {
                    Toast.makeText(this, R.string.device_not_connected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fl_system_settings:
                if (isConnected) {
                    startActivity(new Intent(this, SettingsSystemActivity.class));
                } else {
                    Toast.makeText(this, R.string.device_not_connected, Toast.LENGTH_SHORT).show();
                }
                break;
            // Language and About open whether or not a device is connected.
            case R.id.fl_set_language:
                startActivity(new Intent(this, SetLanguageActivity.class));
                break;
            case R.id.fl_about_us:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.fl_switch_style:
                // The flag is flipped, then saved. For example, true becomes false and is stored
                // as false, and a later getLayoutId that sees false returns
                // R.layout.activity_settings.
                defaultUi = !defaultUi;
                PrefsUtil.putBoolean(this, "default_ui", defaultUi);
                // finishAll runs before the new MainaActivity is started. This is the same
                // close-then-start order the language screen uses.
                ActivityCollector.finishAll();
                startActivity(new Intent(this, MainaActivity.class));
                break;
        }
    }
}
