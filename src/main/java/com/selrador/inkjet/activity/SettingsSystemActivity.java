/*
 * Shows the printer's sound switch and clock on a settings screen, and sends edits back as
 * broadcasts. While the screen is resumed, a SettingsReceiver listens on
 * "com.selrador.inkjet.udpService.receive". A cmd 257 reply with a true status makes it request
 * cmd 260. A cmd 260 reply carries at least 8 bytes, which become settingsData and fill the icon
 * and time text. The sound toggle and the time dialog edit that same array in place, and
 * sendSettings broadcasts it as hex with cmd 261. Each of these actions does nothing until a 260
 * reply has arrived.
 */
package com.selrador.inkjet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.render.ByteUtils;
import app.util.DebugLog;
import app.inkjet.core.ui.PaddingFormatter;
import app.ui.dialog.ActionSheetDialog;
import app.ui.dialog.DateTimeDialog;

import com.gyf.immersionbar.ImmersionBar;

import com.selrador.inkjet.BaseActivity;
import com.shanghaiyihao.inkjet.R;

import java.util.Calendar;

public class SettingsSystemActivity extends BaseActivity {

    public TextView timeText;
    public ImageView soundIcon;
    /**
     * Byte 0 is the sound flag. Bytes 1–2 are the year, read with readUInt16LeAt at offset 1.
     * Bytes 3–7 are month, day, hour, minute and second. It stays null until the first valid cmd
     * 260 reply.
     */
    public byte[] settingsData;
    public SettingsReceiver receiver;

    /* ------------------------- layout ------------------------- */
    @Override
    public int getLayoutId() {
        // defaultUi picks one of two layouts, and both must contain every view id used below.
        return defaultUi ? R.layout.activity_settings_system_1 : R.layout.activity_settings_system;
    }

    /* ------------------------- status bar ------------------------- */
    @Override
    public void initStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.reset();
        bar.titleBar(R.id.top_view);
        bar.navigationBarColor(R.color.white);
        // Dark status-bar icons are used only for the non-default layout.
        bar.statusBarDarkFont(!defaultUi);
        bar.fitsSystemWindows(false);
        bar.addTag("StartActivity ");
        bar.init();
    }

    /* ------------------------- init views ------------------------- */
    @Override
    public void initViews() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.system_settings);
        timeText = findViewById(R.id.tv_system_setup_time);
        soundIcon = findViewById(R.id.iv_system_setup_sound);
        setPageName("设置系统设置");
    }

    /* ------------------------- init listeners ------------------------- */
    @Override
    public void initListeners() {
        /* ---------- open connection dialog ---------- */
        findViewById(R.id.ll_connected_status).setOnClickListener(v ->
                new ActionSheetDialog(this, R.style.ActionSheetDialogStyle1)
                        .setOnItemClickListener(new ActionSheetDialog.ConnectionStatusListener() {
                            @Override
                            public void onItemClick(int position) {

                            }
                        }));

        /* ---------- back ---------- */
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        /* ---------- sound switch ---------- */
        findViewById(R.id.fl_system_setup_sound).setOnClickListener(this::toggleSound);

        /* ---------- time mode ---------- */
        findViewById(R.id.fl_system_setup_time).setOnClickListener(this::onSetTimeClick);
    }

    /* ------------------------- life cycle ------------------------- */
    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. A fresh receiver is created on every
        // resume, so each one must be unregistered here before the next is made.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        /* register broadcast */
        receiver = new SettingsReceiver();
        // The filter has only one action, which the receiver checks again before reading extras.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrador.inkjet.udpService.receive");
        registerReceiver(receiver, filter);
    }

    /* ------------------------- broadcast receiver ------------------------- */
    public class SettingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("com.selrador.inkjet.udpService.receive")) return;

            // A missing cmd extra reads as 0, which matches neither branch, so the broadcast is
            // ignored.
            int cmd = intent.getIntExtra("cmd", 0);

            /* status result */
            if (cmd == 257) {
                // A true status leads to a settings request with cmd 260. A false or missing
                // status closes the screen.
                if (intent.getBooleanExtra("status", false)) {
                    Intent req = new Intent("com.selrador.inkjet.udpService");
                    req.putExtra("cmd", 260);
                    sendBroadcast(req);
                } else finish();
            }

            /* settings result */
            if (cmd == 260) {
                byte[] data = intent.getByteArrayExtra("data");
                // Replies that are missing or shorter than the 8 bytes indexed below are dropped,
                // and any earlier settingsData is kept.
                if (data == null || data.length < 8) return;
                // The reply array itself is kept, so later edits by the toggle and the time dialog
                // change this array directly.
                settingsData = data;
                DebugLog.e(ByteUtils.toHexString(data));

                // Only the value 1 shows the checked icon; any other byte shows unchecked.
                if (settingsData[0] == 1) {
                    soundIcon.setImageResource(R.mipmap.icon_check_on);
                } else {
                    soundIcon.setImageResource(R.mipmap.icon_check_off);
                }
                // For example, year bytes decoding to 2024, then 3, 5, 9, 7 and 30, give
                // "2024/03/05 09:07:30", with each field after the year padded to two digits.
                String time = ByteUtils.readUInt16LeAt(settingsData, 1) + "/" +
                        PaddingFormatter.pad(settingsData[3], 2) + "/" +
                        PaddingFormatter.pad(settingsData[4], 2) + " " +
                        PaddingFormatter.pad(settingsData[5], 2) + ":" +
                        PaddingFormatter.pad(settingsData[6], 2) + ":" +
                        PaddingFormatter.pad(settingsData[7], 2);

                timeText.setText(time);
            }
        }
    }

    private void toggleSound(View view) {
        // There is nothing to edit until a cmd 260 reply has filled settingsData.
        if (settingsData == null) {
            return;
        }
        // data[0]为声音开关
        if (settingsData[0] == 1) {
            // 1 becomes 0, and any other value becomes 1.
            settingsData[0] = 0;
        } else {
            settingsData[0] = 1;

        }
        // The icon is not changed here. It only updates when a cmd 260 broadcast is received.
        sendSettings();
    }

    /**
     * These hold the last chosen date and time. sendSettings uses only the bytes written into
     * settingsData, not these fields.
     */
    public int year, month, day, hour, minute, second;

    /* ------------------------- handle time mode select ------------------------- */
    private void onSetTimeClick(View view) {
        showTimeModeDialog();
    }

    public final void showTimeModeDialog() {
        if (settingsData == null) {
            return;
        }
        String[] options = {"同步手机时间", "自定义时间"};
        /* build dialog */
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择设置时间方式");
        builder.setItems(options, (dialog, which) -> {
                    // Index 1, the second option, lets the user pick a custom time in
                    // DateTimeDialog, starting from the stored clock bytes.
                    if (which == 1) {
                        year = ByteUtils.readUInt16LeAt(settingsData, 1);
                        month = settingsData[3];
                        day = settingsData[4];
                        hour = settingsData[5];
                        minute = settingsData[6];
                        second = settingsData[7];
                        // The dialog is given settingsData itself, so a positive result sends
                        // whatever the array holds afterwards.
                        new DateTimeDialog(this,
                                R.style.ActionSheetDialogStyle1, settingsData)
                                .setOnItemClickListener(new DateTimeDialog.ResultListener() {
                                    @Override
                                    public void onResult(int state, int resultValue) {
                                        switch (state) {
                                            // Only the positive button sends; every other state
                                            // returns without broadcasting.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                sendSettings();
                                                break;
                                            default:
                                                return;
                                        }
                                    }
                                });
                    } else {
                        // Index 0, the first option, copies the phone's current local time into
                        // bytes 1–7 and sends it at once.
                        Calendar c = Calendar.getInstance();
                        year = c.get(Calendar.YEAR);
                        // Calendar months start at 0, so March (2) is stored as 3 to match the
                        // reply format.
                        month = c.get(Calendar.MONTH) + 1;
                        day = c.get(Calendar.DAY_OF_MONTH);
                        hour = c.get(Calendar.HOUR_OF_DAY);
                        minute = c.get(Calendar.MINUTE);
                        second = c.get(Calendar.SECOND);
                        // The year is split so that readUInt16LeAt at offset 1 reads the same
                        // value back.
                        byte[] yearBytes = ByteUtils.uInt16ToBytesLe(year);
                        settingsData[1] = yearBytes[0];
                        settingsData[2] = yearBytes[1];
                        settingsData[3] = (byte) month;
                        settingsData[4] = (byte) day;
                        settingsData[5] = (byte) hour;
                        settingsData[6] = (byte) minute;
                        settingsData[7] = (byte) second;
                        sendSettings();
                    }
                });
        builder.setNegativeButton("取消", (dialog, which) -> {
                });
        builder.show();
    }

    /* ------------------------- send settings to device ------------------------- */
    public final void sendSettings() {
        // The whole array, including the unchanged sound flag or time, is sent as one hex string,
        // so each change rewrites every setting.
        Intent intent = new Intent("com.selrador.inkjet.udpService");
        intent.putExtra("cmd", 261);
        intent.putExtra("data", ByteUtils.toHexString(settingsData));
        sendBroadcast(intent);
    }

    @Override
    public View getHeaderView() {
        // A null header lets BaseActivity add no extra header view.
        return null;
    }

}
