/*
 * Edits two counters held in one 40-byte block that is exchanged through broadcasts with a service
 * on the udpService actions. While the screen is resumed, UdpReceiver listens for replies. A 0x101
 * connection report with a true status triggers a 0x106 request. A 0x106 reply of at least 40
 * bytes becomes settingsData and is rendered into the two rows of views. Each row's click handler
 * opens a dialog, writes the confirmed value into the matching bytes of settingsData and calls
 * sendSettings, which broadcasts the whole block as hex under cmd 0x107. Editors do nothing until
 * the first block has arrived, and the views change only when a later 0x106 reply is rendered.
 */
package com.selrador.inkjet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.render.ByteUtils;
import app.inkjet.core.ui.PaddingFormatter;
import app.ui.dialog.ActionSheetDialog;
import app.ui.dialog.OptionSheetDialog;
import app.ui.dialog.TextInputDialog;
import app.util.DebugLog;
import app.util.PrefsUtil;
import com.gyf.immersionbar.ImmersionBar;

import com.selrador.inkjet.BaseActivity;
import com.shanghaiyihao.inkjet.R;

/**
 * Counter 2 mirrors counter 1 exactly, with every byte offset shifted by 20, so a change to one
 * counter's handler or rendering usually needs the same change for the other.
 */
public class SettingsCountActivity extends BaseActivity {

    /**
     * Views for counter 1, written only by UdpReceiver when a block arrives; the edit handlers
     * change settingsData but never touch these views.
     */
    public TextView numberOfDigits1Text;
    public TextView direction1Text;
    public TextView initialValue1Text;
    public TextView endValue1Text;
    public TextView currentValue1Text;
    public ImageView fillZero1Icon;
    public TextView stepping1Text;
    public TextView repeatTime1Text;

    /**
     * Views for counter 2, filled by UdpReceiver from the second half of the block.
     */
    public TextView numberOfDigits2Text;
    public TextView direction2Text;
    public TextView initialValue2Text;
    public TextView endValue2Text;
    public TextView currentValue2Text;
    public ImageView fillZero2Icon;
    public TextView stepping2Text;
    public TextView repeatTime2Text;

    /**
     * A new receiver is created in each onResume and unregistered in onPause, so broadcasts are
     * handled only while the screen is in the foreground.
     */
    public UdpReceiver receiver;

    // Raw counter settings: counter 1 uses bytes 0-19, counter 2 uses bytes 20-39
    public byte[] settingsData;

    @Override
    public int getLayoutId() {
        // Both layouts must contain every view id used in initViews and initListeners, because the
        // findViewById results are used without null checks.
        if (defaultUi)
            return R.layout.activity_settings_count_1;
        return R.layout.activity_settings_count;
    }

    @Override
    public void initStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.reset();
        bar.titleBar(R.id.top_view);
        bar.navigationBarColor(R.color.white);
        // Dark status bar icons are used only with the non-default layout.
        bar.statusBarDarkFont(!defaultUi);
        bar.fitsSystemWindows(false);
        bar.addTag("StartActivity ");
        bar.init();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ll_connected_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(SettingsCountActivity.this, R.style.ActionSheetDialogStyle1).setOnItemClickListener(new ActionSheetDialog.ConnectionStatusListener() {
                    @Override
                    public void onItemClick(int position) {

                    }
                });
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.fl_number_of_digits_1).setOnClickListener(v -> showNumberOfDigits1Dialog(v));
        findViewById(R.id.fl_direction_1).setOnClickListener(v -> showDirection1Dialog(v));
        findViewById(R.id.fl_initial_value_1).setOnClickListener(v -> showInitialValue1Dialog(v));
        findViewById(R.id.fl_current_value_1).setOnClickListener(v -> showCurrentValue1Dialog(v));
        findViewById(R.id.fl_end_value_1).setOnClickListener(v -> showEndValue1Dialog(v));
        findViewById(R.id.fl_stepping_1).setOnClickListener(v -> showStepping1Dialog(v));
        findViewById(R.id.fl_epeat_time_1).setOnClickListener(v -> showRepeatTime1Dialog(v));
        // Fill-zero is toggled directly, with no dialog.
        findViewById(R.id.fl_fill_zero_1).setOnClickListener(v -> toggleFillZero1(v));

        findViewById(R.id.fl_number_of_digits_2).setOnClickListener(v -> showNumberOfDigits2Dialog(v));
        findViewById(R.id.fl_direction_2).setOnClickListener(v -> showDirection2Dialog(v));
        findViewById(R.id.fl_initial_value_2).setOnClickListener(v -> showInitialValue2Dialog(v));
        findViewById(R.id.fl_current_value_2).setOnClickListener(v -> showCurrentValue2Dialog(v));
        findViewById(R.id.fl_end_value_2).setOnClickListener(v -> showEndValue2Dialog(v));
        findViewById(R.id.fl_stepping_2).setOnClickListener(v -> showStepping2Dialog(v));
        findViewById(R.id.fl_epeat_time_2).setOnClickListener(v -> showRepeatTime2Dialog(v));
        findViewById(R.id.fl_fill_zero_2).setOnClickListener(v -> toggleFillZero2(v));
    }

    private void toggleFillZero1(View v) {
        if (settingsData == null) {
            return;
        }
        // Only 0x01 counts as on, so any other byte value becomes 0x01, and 0x01 becomes 0x00; the
        // check icon updates only when a later 0x106 reply is rendered.
        if (settingsData[19] == 0x01) {
            settingsData[19] = 0x00;
        } else {
            settingsData[19] = 0x01;
        }
        sendSettings();
    }

    private void showRepeatTime1Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        // The dialog is pre-filled with the text currently shown, which may be zero-padded from
        // the last reply.
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                repeatTime1Text.getText().toString(),
                getResources().getString(R.string.epeat_time), 0, 10
        ).setOnItemClickListener((which, etValue) -> applyRepeatTime1(which, etValue));
    }

    private void applyRepeatTime1(int which, String etValue) {
        // -1 is the only code that writes and sends; -2 and any other value leave settingsData
        // unchanged.
        switch (which) {
            case -1:
                // Integer.parseInt throws NumberFormatException for text that is not a decimal
                // integer, and nothing here catches it.
                int ci = Integer.parseInt(etValue);
                // Values above 10 wrap by remainder: 10 stays 10, 11 becomes 1 and 25 becomes 5,
                // so a positive result always fits in the single byte at offset 18.
                if (ci > 10) {
                    ci = ci % 10;
                }
                settingsData[18] = (byte) ci;
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void showStepping1Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                stepping1Text.getText().toString(),
                getResources().getString(R.string.stepping), 1, 10
        ).setOnItemClickListener((which, etValue) -> applyStepping1(which, etValue));
    }

    private void applyStepping1(int which, String etValue) {
        switch (which) {
            case -1:
                // Same remainder wrap as repeat time, after which 0 is raised to 1. For example,
                // 20 wraps to 0 and is stored as 1, and 15 becomes 5.
                int ci = Integer.parseInt(etValue);
                if (ci > 10) {
                    ci = ci % 10;
                }
                if (ci == 0) {
                    ci = 1;
                }
                // Stored lowest byte first at offsets 14-17, the order
                // readUInt32LeAt(settingsData, 14) reads back in the receiver; a step of 5 gives
                // the bytes 05 00 00 00.
                byte[] by = ByteUtils.uInt32ToBytesLe(ci);
                settingsData[14] = by[0];
                settingsData[15] = by[1];
                settingsData[16] = by[2];
                settingsData[17] = by[3];
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void showEndValue1Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                endValue1Text.getText().toString(),
                getResources().getString(R.string.end_value), 0, 999999999
        ).setOnItemClickListener((which, etValue) -> applyEndValue1(which, etValue));
    }

    private void applyEndValue1(int which, String etValue) {
        switch (which) {
            case -1:
                int ci = Integer.parseInt(etValue);
                // Values longer than nine digits keep only their last nine, so 1234567890 becomes
                // 234567890.
                if (ci > 999999999) {
                    ci = ci % 1000000000;
                }
                byte[] by = ByteUtils.uInt32ToBytesLe(ci);
                // End value for counter 1 occupies offsets 10-13, rendered from offset 10 in the
                // receiver.
                settingsData[10] = by[0];
                settingsData[11] = by[1];
                settingsData[12] = by[2];
                settingsData[13] = by[3];
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void showCurrentValue1Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                currentValue1Text.getText().toString(),
                getResources().getString(R.string.current_value), 0, 999999999
        ).setOnItemClickListener((which, etValue) -> applyCurrentValue1(which, etValue));
    }

    private void applyCurrentValue1(int which, String etValue) {
        switch (which) {
            case -1:
                int ci = Integer.parseInt(etValue);
                if (ci > 999999999) {
                    ci = ci % 1000000000;
                }
                byte[] by = ByteUtils.uInt32ToBytesLe(ci);
                // Current value for counter 1 occupies offsets 6-9.
                settingsData[6] = by[0];
                settingsData[7] = by[1];
                settingsData[8] = by[2];
                settingsData[9] = by[3];
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void showInitialValue1Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                initialValue1Text.getText().toString(),
                getResources().getString(R.string.initial_value), 0, 999999999
        ).setOnItemClickListener((which, etValue) -> applyInitialValue1(which, etValue));
    }

    private void applyInitialValue1(int which, String etValue) {
        switch (which) {
            case -1:
                int ci = Integer.parseInt(etValue);
                if (ci > 999999999) {
                    ci = ci % 1000000000;
                }
                byte[] by = ByteUtils.uInt32ToBytesLe(ci);
                // Initial value for counter 1 occupies offsets 2-5.
                settingsData[2] = by[0];
                settingsData[3] = by[1];
                settingsData[4] = by[2];
                settingsData[5] = by[3];
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void showDirection1Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        // Option order fixes the stored byte: index 0 is diminishing and 1 is increasing. This is
        // the same mapping the receiver uses when it shows 0x00 as diminishing and any other value
        // as increasing.
        String[] arr = new String[2];
        arr[0] = getResources().getString(R.string.diminishing);
        arr[1] = getResources().getString(R.string.increasing);
        new OptionSheetDialog(this, R.style.ActionSheetDialogStyle1,
                arr, direction1Text.getText().toString()
        ).setOnItemClickListener(new OptionSheetDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int which, int optionIndex) {
                switch (which) {
                    case -1:
                        // The chosen index is written directly as the direction byte; only the -1
                        // code stores it.
                        settingsData[1] = (byte) optionIndex;
                        sendSettings();
                        break;
                    default:
                        // do nothing
                }
            }
        });
    }

    private void showNumberOfDigits1Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                numberOfDigits1Text.getText().toString(),
                getResources().getString(R.string.number_of_digits), 1, 9
        ).setOnItemClickListener((which, etValue) -> applyNumberOfDigits1(which, etValue));
    }

    private void applyNumberOfDigits1(int which, String etValue) {
        switch (which) {
            case -1:
                int ci = Integer.parseInt(etValue);
                // Clamped rather than wrapped: 12 becomes 9, and 0 or any negative becomes 1. The
                // byte is also the padding width the receiver uses for this counter's initial,
                // current and end values.
                if (ci > 9) {
                    ci = 9;
                } else if (ci < 1) {
                    ci = 1;
                }
                settingsData[0] = (byte) ci;
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void showRepeatTime2Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                repeatTime2Text.getText().toString(),
                getResources().getString(R.string.epeat_time), 0, 10
        ).setOnItemClickListener((which, etValue) -> applyRepeatTime2(which, etValue));
    }

    /**
     * Same wrap as applyRepeatTime1, written to offset 38.
     */
    private void applyRepeatTime2(int which, String etValue) {
        switch (which) {
            case -1:
                int ci = Integer.parseInt(etValue);
                if (ci > 10) {
                    ci = ci % 10;
                }
                settingsData[38] = (byte) ci;
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void toggleFillZero2(View v) {
        if (settingsData == null) {
            return;
        }
        // Same toggle rule as counter 1, applied to offset 39.
        if (settingsData[39] == 0x01) {
            settingsData[39] = 0x00;
        } else {
            settingsData[39] = 0x01;
        }
        sendSettings();
    }

    private void showStepping2Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                stepping2Text.getText().toString(),
                getResources().getString(R.string.stepping), 1, 10
        ).setOnItemClickListener((which, etValue) -> applyStepping2(which, etValue));
    }

    /**
     * Same wrap and zero rule as applyStepping1, stored little-endian at offsets 34-37.
     */
    private void applyStepping2(int which, String etValue) {
        switch (which) {
            case -1:
                int ci = Integer.parseInt(etValue);
                if (ci > 10) {
                    ci = ci % 10;
                }
                if (ci == 0) {
                    ci = 1;
                }
                byte[] by = ByteUtils.uInt32ToBytesLe(ci);
                settingsData[34] = by[0];
                settingsData[35] = by[1];
                settingsData[36] = by[2];
                settingsData[37] = by[3];
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void showEndValue2Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                endValue2Text.getText().toString(),
                getResources().getString(R.string.end_value), 0, 999999999
        ).setOnItemClickListener((which, etValue) -> applyEndValue2(which, etValue));
    }

    /**
     * Same nine-digit wrap as counter 1; end value for counter 2 occupies offsets 30-33.
     */
    private void applyEndValue2(int which, String etValue) {
        switch (which) {
            case -1:
                int ci = Integer.parseInt(etValue);
                if (ci > 999999999) {
                    ci = ci % 1000000000;
                }
                byte[] by = ByteUtils.uInt32ToBytesLe(ci);
                settingsData[30] = by[0];
                settingsData[31] = by[1];
                settingsData[32] = by[2];
                settingsData[33] = by[3];
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void showCurrentValue2Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                currentValue2Text.getText().toString(),
                getResources().getString(R.string.current_value), 0, 999999999
        ).setOnItemClickListener((which, etValue) -> applyCurrentValue2(which, etValue));
    }

    /**
     * Current value for counter 2 occupies offsets 26-29.
     */
    private void applyCurrentValue2(int which, String etValue) {
        switch (which) {
            case -1:
                int ci = Integer.parseInt(etValue);
                if (ci > 999999999) {
                    ci = ci % 1000000000;
                }
                byte[] by = ByteUtils.uInt32ToBytesLe(ci);
                settingsData[26] = by[0];
                settingsData[27] = by[1];
                settingsData[28] = by[2];
                settingsData[29] = by[3];
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void showInitialValue2Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                initialValue2Text.getText().toString(),
                getResources().getString(R.string.initial_value), 0, 999999999
        ).setOnItemClickListener((which, etValue) -> applyInitialValue2(which, etValue));
    }

    /**
     * Initial value for counter 2 occupies offsets 22-25.
     */
    private void applyInitialValue2(int which, String etValue) {
        switch (which) {
            case -1:
                int ci = Integer.parseInt(etValue);
                if (ci > 999999999) {
                    ci = ci % 1000000000;
                }
                byte[] by = ByteUtils.uInt32ToBytesLe(ci);
                settingsData[22] = by[0];
                settingsData[23] = by[1];
                settingsData[24] = by[2];
                settingsData[25] = by[3];
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    private void showDirection2Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        String[] arr = new String[2];
        arr[0] = getResources().getString(R.string.diminishing);
        arr[1] = getResources().getString(R.string.increasing);
        new OptionSheetDialog(this, R.style.ActionSheetDialogStyle1,
                arr, direction2Text.getText().toString()
        ).setOnItemClickListener(new OptionSheetDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int which, int optionIndex) {
                switch (which) {
                    case -1:
                        // Direction byte for counter 2, using the same index mapping as counter 1.
                        settingsData[21] = (byte) optionIndex;
                        sendSettings();
                        break;
                    default:
                        // do nothing
                }
            }
        });
    }

    private void showNumberOfDigits2Dialog(View v) {
        if (settingsData == null) {
            return;
        }
        new TextInputDialog(this, R.style.ActionSheetDialogStyle1,
                numberOfDigits2Text.getText().toString(),
                getResources().getString(R.string.number_of_digits), 1, 9
        ).setOnItemClickListener((which, etValue) -> applyNumberOfDigits2(which, etValue));
    }

    private void applyNumberOfDigits2(int which, String etValue) {
        switch (which) {
            case -1:
                int ci = Integer.parseInt(etValue);
                // Clamped to 1..9 like counter 1 and stored at offset 20.
                if (ci > 9) {
                    ci = 9;
                } else if (ci < 1) {
                    ci = 1;
                }
                settingsData[20] = (byte) ci;
                sendSettings();
                break;
            case -2:
                // do nothing
                break;
        }
    }

    @Override
    public View getHeaderView() {
        // Returns null, so this screen supplies no header view.
        return null;
    }


    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.count_setting);
        // All sixteen counter views are bound once here; UdpReceiver writes into them later, so
        // this must run before any 0x106 reply is handled.
        numberOfDigits1Text = (TextView) findViewById(R.id.tv_number_of_digits_1);
        direction1Text = (TextView) findViewById(R.id.tv_direction_1);
        initialValue1Text = (TextView) findViewById(R.id.tv_initial_value_1);
        endValue1Text = (TextView) findViewById(R.id.tv_end_value_1);
        currentValue1Text = (TextView) findViewById(R.id.tv_current_value_1);
        fillZero1Icon = (ImageView) findViewById(R.id.iv_fill_zero_1);
        stepping1Text = (TextView) findViewById(R.id.tv_stepping_1);
        repeatTime1Text = (TextView) findViewById(R.id.tv_epeat_time_1);

        numberOfDigits2Text = (TextView) findViewById(R.id.tv_number_of_digits_2);
        direction2Text = (TextView) findViewById(R.id.tv_direction_2);
        initialValue2Text = (TextView) findViewById(R.id.tv_initial_value_2);
        endValue2Text = (TextView) findViewById(R.id.tv_end_value_2);
        currentValue2Text = (TextView) findViewById(R.id.tv_current_value_2);
        fillZero2Icon = (ImageView) findViewById(R.id.iv_fill_zero_2);
        stepping2Text = (TextView) findViewById(R.id.tv_stepping_2);
        repeatTime2Text = (TextView) findViewById(R.id.tv_epeat_time_2);

        setPageName("\u8bbe\u7f6e\u8ba1\u6570\u5668\u8bbe\u7f6e");
    }

    /**
     * Sends the entire block, not just the changed field, so every edit re-sends both counters'
     * current bytes. The block goes as a hex string in the "data" extra under cmd 0x107.
     */
    public final void sendSettings() {
        Intent intent = new Intent("com.selrador.inkjet.udpService");
        intent.putExtra("cmd", 0x107);
        intent.putExtra("data", ByteUtils.toHexString(settingsData));
        sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the Activity lifecycle always runs onResume
        // before onPause, so the receiver being removed is the one registered last.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is built on each resume, so replies that arrive while paused are
        // missed, and the screen then waits for the next 0x101 or 0x106 broadcast.
        receiver = new UdpReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrador.inkjet.udpService.receive");
        registerReceiver(receiver, filter);
    }

    public class UdpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.selrador.inkjet.udpService.receive")) {
                // cmd defaults to 0 when the extra is missing, and 0 matches neither branch below.
                int cmd = intent.getIntExtra("cmd", 0);
                //1.接受广播设备连接成功、失败的请求
                if (cmd == 0x101) {
                    boolean status = intent.getBooleanExtra("status", false);
                    // On success the block is requested with cmd 0x106 and no data; on failure the
                    // screen closes.
                    if (status) {
                        Intent request = new Intent("com.selrador.inkjet.udpService");
                        request.putExtra("cmd", 0x106);
                        sendBroadcast(request);
                    } else {
                        finish();
                    }
                }

                if (cmd == 0x106) {
                    byte[] data = intent.getByteArrayExtra("data");
                    // A missing payload or one shorter than 40 bytes is ignored, so the fixed
                    // offsets up to 39 never run past the array.
                    if (data == null || data.length < 40) {
                        return;
                    }
                    // The received array itself becomes settingsData, which enables the editors;
                    // later edits change this same array.
                    settingsData = data;
                    DebugLog.d(ByteUtils.toHexString(data));
                    // The digit count is read as a signed byte and passed as the padding width for
                    // the initial, current and end values of counter 1.
                    byte numberOfDigits = settingsData[0];
                    numberOfDigits1Text.setText(String.valueOf(numberOfDigits));
                    // Saved under num_digits_1 each time a block is rendered.
                    PrefsUtil.putInt(SettingsCountActivity.this, "num_digits_1", numberOfDigits);
                    if (settingsData[1] == 0x00) {
                        direction1Text.setText(R.string.diminishing);
                    } else {
                        direction1Text.setText(R.string.increasing);
                    }
                    initialValue1Text.setText(PaddingFormatter.pad(ByteUtils.readUInt32LeAt(settingsData, 2), numberOfDigits));
                    currentValue1Text.setText(PaddingFormatter.pad(ByteUtils.readUInt32LeAt(settingsData, 6), numberOfDigits));
                    endValue1Text.setText(PaddingFormatter.pad(ByteUtils.readUInt32LeAt(settingsData, 10), numberOfDigits));
                    // Stepping and repeat time always use width 2, whatever the digit count.
                    stepping1Text.setText(PaddingFormatter.pad(ByteUtils.readUInt32LeAt(settingsData, 14), 2));
                    repeatTime1Text.setText(PaddingFormatter.pad(settingsData[18], 2));
                    // Only 0x01 shows as checked, the same rule toggleFillZero1 uses.
                    if (settingsData[19] == 0x01) {
                        fillZero1Icon.setImageResource(R.mipmap.icon_check_on);
                    } else {
                        fillZero1Icon.setImageResource(R.mipmap.icon_check_off);
                    }

                    // Counter 2 is rendered the same way from offsets 20-39, and its digit count
                    // is saved under num_digits_2.
                    byte numberOfDigits2 = settingsData[20];
                    numberOfDigits2Text.setText(String.valueOf(numberOfDigits2));
                    PrefsUtil.putInt(SettingsCountActivity.this, "num_digits_2", numberOfDigits2);
                    if (settingsData[21] == 0x00) {
                        direction2Text.setText(R.string.diminishing);
                    } else {
                        direction2Text.setText(R.string.increasing);
                    }
                    initialValue2Text.setText(PaddingFormatter.pad(ByteUtils.readUInt32LeAt(settingsData, 22), numberOfDigits2));
                    currentValue2Text.setText(PaddingFormatter.pad(ByteUtils.readUInt32LeAt(settingsData, 26), numberOfDigits2));
                    endValue2Text.setText(PaddingFormatter.pad(ByteUtils.readUInt32LeAt(settingsData, 30), numberOfDigits2));
                    stepping2Text.setText(PaddingFormatter.pad(ByteUtils.readUInt32LeAt(settingsData, 34), 2));
                    repeatTime2Text.setText(PaddingFormatter.pad(settingsData[38], 2));
                    if (settingsData[39] == 0x01) {
                        fillZero2Icon.setImageResource(R.mipmap.icon_check_on);
                    } else {
                        fillZero2Icon.setImageResource(R.mipmap.icon_check_off);
                    }
                }
            }
        }
    }
}
