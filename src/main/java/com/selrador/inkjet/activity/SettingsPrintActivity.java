/*
 * Shows and edits a printer's print settings, held as one byte array that is exchanged through
 * in-app broadcasts on the com.selrador.inkjet.udpService action. While the activity is resumed,
 * StatusReceiver listens for replies. A connection status of true (cmd 257) makes it request the
 * settings (cmd 258), and the cmd 258 reply fills settingsData, whose bytes are decoded into the
 * row labels. Each row's click handler opens a dialog or toggles a flag, writes the result into
 * one fixed index of settingsData, and broadcastSettings sends the whole array back as hex under
 * cmd 259. Every editor does nothing until settingsData has arrived, and labels change only when
 * the next cmd 258 reply is decoded.
 */
package com.selrador.inkjet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DebugLog;
import app.render.ByteUtils;
import app.inkjet.core.ui.PaddingFormatter;
import app.ui.dialog.ActionSheetDialog;
import app.ui.dialog.OptionSheetDialog;
import app.ui.dialog.TextInputDialog;
import com.gyf.immersionbar.ImmersionBar;

import com.selrador.inkjet.BaseActivity;
import com.shanghaiyihao.inkjet.R;

public class SettingsPrintActivity extends BaseActivity {
    public FrameLayout triggerMethodLayout; // 打印触发方式
    public TextView triggerMethodText;

    public FrameLayout delayTriggerLayout;
    public TextView delayTriggerText;

    public FrameLayout continuousSprayLayout; // 连喷
    public TextView continuousSprayText;

    public FrameLayout sprayIntervalLayout; // 喷射间隔
    public TextView sprayIntervalText;

    public FrameLayout synchronousWordWidthLayout; // 同步编码器字宽系数
    public TextView synchronousWordWidthText;

    public FrameLayout nozzleSelectionLayout; // 喷头选择
    public TextView nozzleSelectionText;

    public FrameLayout synchronizerLayout; // 同步器
    public ImageView synchronizerImage;

    public FrameLayout speedLayout; // 打印速度
    public TextView speedText;

    public FrameLayout directionLayout; // 打印方向
    public TextView directionText;

    public FrameLayout concentrationLayout; // 打印浓度
    public TextView concentrationText;

    public FrameLayout cartridgeTypeLayout; // 墨盒类型
    public TextView cartridgeTypeText;

    /**
     * Byte layout used here: 0 is the trigger method (1 to 3), 1 the synchronizer flag, 2 and 3
     * the delay value, 4 continuous spray, 5 spray interval, 6 word-width coefficient, 7 nozzle, 8
     * speed, 9 cartridge type, 10 direction index and 11 concentration. Decoding reads up to index
     * 11, so a reply needs at least 12 bytes. The array is null until the first cmd 258 reply.
     */
    public byte[] settingsData;

    /**
     * Created anew in every onResume and unregistered in onPause, so replies are received only
     * while the activity is resumed.
     */
    public StatusReceiver statusReceiver;

    /**
     * Labels for direction values 0 to 3 in index order. They are filled in initStatusBar and
     * indexed both by showDirectionDialog and by the cmd 258 decoding.
     */
    public String[] directionOptions;

    @Override
    public int getLayoutId() {
        // The inherited defaultUi flag picks between two layouts. The same flag drives the
        // status-bar font colour below.
        return defaultUi ? R.layout.activity_settings_print_1 : R.layout.activity_settings_print;
    }

    @Override
    public void initStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.reset();
        bar.titleBar(R.id.top_view);
        bar.navigationBarColor(R.color.white);
        // Dark status-bar text is used only for the non-default layout, matching the choice in
        // getLayoutId.
        bar.statusBarDarkFont(!defaultUi);
        bar.fitsSystemWindows(false);
        bar.addTag("StartActivity ");
        bar.init();

        // Order matters: a label's position here is the byte value stored at index 10, and the
        // index used to pick the label when a reply is decoded.
        directionOptions = new String[]{
                getResources().getString(R.string.positive),
                getResources().getString(R.string.reverse),
                getResources().getString(R.string.forward_reverse),
                getResources().getString(R.string.reverse_reverse)
        };
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.printing_settings);

        triggerMethodLayout = (FrameLayout) findViewById(R.id.fl_trigger_method);
        triggerMethodText = (TextView) findViewById(R.id.tv_trigger_method);

        delayTriggerLayout = (FrameLayout) findViewById(R.id.fl_delay_trigger);
        delayTriggerText = (TextView) findViewById(R.id.tv_delay_trigger);

        continuousSprayLayout = (FrameLayout) findViewById(R.id.fl_continuous_spray);
        continuousSprayText = (TextView) findViewById(R.id.tv_continuous_spray);

        sprayIntervalLayout = (FrameLayout) findViewById(R.id.fl_continuous_spray_interval);
        sprayIntervalText = (TextView) findViewById(R.id.tv_continuous_spray_interval);

        synchronousWordWidthLayout = (FrameLayout) findViewById(R.id.fl_synchronous_word_width);
        synchronousWordWidthText = (TextView) findViewById(R.id.tv_synchronous_word_width);

        nozzleSelectionLayout = (FrameLayout) findViewById(R.id.fl_nozzle_selection);
        nozzleSelectionText = (TextView) findViewById(R.id.tv_nozzle_selection);

        synchronizerLayout = (FrameLayout) findViewById(R.id.fl_synchronizer);
        synchronizerImage = (ImageView) findViewById(R.id.iv_synchronizer);

        speedLayout = (FrameLayout) findViewById(R.id.fl_speed);
        speedText = (TextView) findViewById(R.id.tv_speed);

        directionLayout = (FrameLayout) findViewById(R.id.fl_direction);
        directionText = (TextView) findViewById(R.id.tv_direction);

        concentrationLayout = (FrameLayout) findViewById(R.id.fl_concentration);
        concentrationText = (TextView) findViewById(R.id.tv_concentration);

        cartridgeTypeLayout = (FrameLayout) findViewById(R.id.fl_cartridge_type);
        cartridgeTypeText = (TextView) findViewById(R.id.tv_cartridge_type);

        setPageName("设置打印设置");
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ll_connected_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(SettingsPrintActivity.this, R.style.ActionSheetDialogStyle1);
                actionSheetDialog.setOnItemClickListener(new ActionSheetDialog.ConnectionStatusListener() {
                    @Override
                    public void onItemClick(int position) {
                    }
                });
            }
        });
        // Each row click routes to a handler that edits one part of settingsData. All of them
        // return immediately until the device data has been received.
        findViewById(R.id.iv_back).setOnClickListener(this::handleBack);
        triggerMethodLayout.setOnClickListener(this::showTriggerMethodDialog);
        synchronizerLayout.setOnClickListener(this::toggleSynchronizer);
        delayTriggerLayout.setOnClickListener(this::showDelayTriggerDialog);
        continuousSprayLayout.setOnClickListener(this::showContinuousSprayDialog);
        sprayIntervalLayout.setOnClickListener(this::showSprayIntervalDialog);
        synchronousWordWidthLayout.setOnClickListener(this::showSynchronousWordWidthDialog);
        nozzleSelectionLayout.setOnClickListener(this::showNozzleSelectionDialog);
        speedLayout.setOnClickListener(this::showSpeedDialog);
        cartridgeTypeLayout.setOnClickListener(this::showCartridgeTypeDialog);
        directionLayout.setOnClickListener(this::showDirectionDialog);
        concentrationLayout.setOnClickListener(this::showConcentrationDialog);
    }

    private void handleBack(View v) {
        finish();
    }

    private void showTriggerMethodDialog(View v) {
        if (settingsData == null) {
            return;
        }
        // Option order maps to stored codes 1, 2 and 3 in this sequence.
        String[] options = {
                getResources().getString(R.string.button_trigger),
                getResources().getString(R.string.automatic),
                getResources().getString(R.string.external_sens)
        };
        // The label currently shown is handed to the dialog together with the option strings.
        OptionSheetDialog dialog = new OptionSheetDialog(this, R.style.ActionSheetDialogStyle1, options, triggerMethodText.getText().toString());
        dialog.setOnItemClickListener(new OptionSheetDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int buttonType, int selectedPosition) {
                // Only the positive button writes. Any other button type leaves settingsData
                // untouched and sends nothing.
                switch (buttonType) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Positions are zero-based but the stored code is one-based. Picking
                        // automatic (position 1) stores 2, which matches the 0x02 case in
                        // StatusReceiver.
                        settingsData[0] = (byte) (selectedPosition + 1);
                        broadcastSettings();
                        break;
                }
            }
        });
    }

    private void showSynchronousWordWidthDialog(View v) {
        if (settingsData == null) {
            return;
        }
        // Opened with bounds 1 and 5. applySynchronousWordWidth still clamps the parsed value on
        // its own, to 0..5.
        TextInputDialog dialog = new TextInputDialog(this, R.style.ActionSheetDialogStyle1, synchronousWordWidthText.getText().toString(), getResources().getString(R.string.synchronous_word_width),
                1, 5);
        dialog.setOnItemClickListener(new TextInputDialog.InputListener() {
            @Override
            public void onResult(int buttonType, String input) {
                applySynchronousWordWidth(buttonType, input);
            }
        });
    }

    private void showNozzleSelectionDialog(View v) {
        if (settingsData == null) {
            return;
        }
        String[] options = {getResources().getString(R.string.nozzle_selection_left), getResources().getString(R.string.nozzle_selection_right)};
        OptionSheetDialog dialog = new OptionSheetDialog(this, R.style.ActionSheetDialogStyle1, options, nozzleSelectionText.getText().toString());
        dialog.setOnItemClickListener(new OptionSheetDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int buttonType, int selectedPosition) {
                switch (buttonType) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The position is stored directly: 0 for left and 1 for right. This agrees
                        // with the decoder, which shows left only for 0.
                        settingsData[7] = (byte) selectedPosition;
                        broadcastSettings();
                        break;
                }
            }
        });
    }

    private void showSpeedDialog(View v) {
        if (settingsData == null) {
            return;
        }
        // Opened with bounds 1 and 100. applySpeed then wraps and floors the value itself.
        TextInputDialog dialog = new TextInputDialog(this, R.style.ActionSheetDialogStyle1, speedText.getText().toString(), getResources().getString(R.string.speed), 1, 100);
        dialog.setOnItemClickListener(new TextInputDialog.InputListener() {
            @Override
            public void onResult(int buttonType, String input) {
                applySpeed(buttonType, input);
            }
        });
    }

    private void showCartridgeTypeDialog(View v) {
        if (settingsData == null) {
            return;
        }
        String[] options = {getResources().getString(R.string.cartridge_type_0), getResources().getString(R.string.cartridge_type_1)};
        OptionSheetDialog dialog = new OptionSheetDialog(this, R.style.ActionSheetDialogStyle1, options, cartridgeTypeText.getText().toString());
        dialog.setOnItemClickListener(new OptionSheetDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int buttonType, int selectedPosition) {
                switch (buttonType) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Stored as 0 or 1. The decoder shows cartridge_type_0 only for 0 and
                        // cartridge_type_1 for anything else.
                        settingsData[9] = (byte) selectedPosition;
                        broadcastSettings();
                        break;
                }
            }
        });
    }

    private void showDirectionDialog(View v) {
        if (settingsData == null) {
            return;
        }
        OptionSheetDialog dialog = new OptionSheetDialog(this, R.style.ActionSheetDialogStyle1, directionOptions, directionText.getText().toString());
        dialog.setOnItemClickListener(new OptionSheetDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int buttonType, int selectedPosition) {
                switch (buttonType) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The stored position indexes directionOptions, so it stays within 0..3
                        // and the decoder can map it back to a label.
                        settingsData[10] = (byte) selectedPosition;
                        broadcastSettings();
                        break;
                }
            }
        });
    }

    private void showConcentrationDialog(View v) {
        if (settingsData == null) {
            return;
        }
        TextInputDialog dialog = new TextInputDialog(this, R.style.ActionSheetDialogStyle1, concentrationText.getText().toString(), getResources().getString(R.string.concentration), 1,
                5);
        dialog.setOnItemClickListener(new TextInputDialog.InputListener() {
            @Override
            public void onResult(int buttonType, String input) {
                applyConcentration(buttonType, input);
            }
        });
    }

    private void toggleSynchronizer(View v) {
        if (settingsData == null) {
            return;
        }
        // Any value other than exactly 1, including unexpected ones, turns the flag on. Only 1
        // turns it off.
        if (settingsData[1] == 1) {
            settingsData[1] = 0;
        } else {
            settingsData[1] = 1;
        }
        // Sends at once with no dialog. The check image changes only after the next cmd 258 reply
        // is decoded.
        broadcastSettings();
    }

    private void showDelayTriggerDialog(View v) {
        if (settingsData == null) {
            return;
        }
        // Opened with bounds 0 and 9999, a range that fits in the two bytes at indexes 2 and 3.
        TextInputDialog dialog = new TextInputDialog(this, R.style.ActionSheetDialogStyle1, delayTriggerText.getText().toString(), getResources().getString(R.string.delay_trigger), 0,
                9999);
        dialog.setOnItemClickListener(new TextInputDialog.InputListener() {
            @Override
            public void onResult(int buttonType, String input) {
                applyDelayTrigger(buttonType, input);
            }
        });
    }

    private void showContinuousSprayDialog(View v) {
        if (settingsData == null) {
            return;
        }
        TextInputDialog dialog = new TextInputDialog(this, R.style.ActionSheetDialogStyle1, continuousSprayText.getText().toString(), getResources().getString(R.string.continuous_spray), 0, 9);
        dialog.setOnItemClickListener(new TextInputDialog.InputListener() {
            @Override
            public void onResult(int buttonType, String input) {
                applyContinuousSpray(buttonType, input);
            }
        });
    }

    private void showSprayIntervalDialog(View v) {
        if (settingsData == null) {
            return;
        }
        TextInputDialog dialog = new TextInputDialog(this, R.style.ActionSheetDialogStyle1, sprayIntervalText.getText().toString(), getResources().getString(R.string.continuous_spray_interval),
                0, 100);
        dialog.setOnItemClickListener(new TextInputDialog.InputListener() {
            @Override
            public void onResult(int buttonType, String input) {
                applySprayInterval(buttonType, input);
            }
        });
    }

    /**
     * Input must be a decimal integer, or Integer.parseInt throws NumberFormatException before
     * anything is written.
     */
    private void applySpeed(int buttonType, String input) {
        switch (buttonType) {
            case DialogInterface.BUTTON_POSITIVE:
                int speed = Integer.parseInt(input);
                // Values above 100 wrap by remainder instead of clamping. 150 becomes 50, 250
                // becomes 50, and 100 itself is kept.
                if (speed > 100) {
                    speed = speed % 100;
                }
                // Zero is raised to 1. This also catches exact multiples that wrapped to 0: 200 %
                // 100 is 0, so 200 ends up stored as 1.
                if (speed == 0) {
                    speed = 1;
                }
                // Any value up to 100 fits in a signed byte without changing sign.
                settingsData[8] = (byte) speed;
                broadcastSettings();
                break;
        }

    }

    private void applyConcentration(int buttonType, String input) {
        switch (buttonType) {
            case DialogInterface.BUTTON_POSITIVE:
                int concentration = Integer.parseInt(input);
                // Clamped rather than wrapped: 7 becomes 5 and -2 becomes 0. The stored range is
                // therefore 0..5, even though the dialog was opened with 1 as its lower bound.
                if (concentration > 5) {
                    concentration = 5;
                } else {
                    if (concentration < 0) {
                        concentration = 0;
                    }
                }
                settingsData[11] = (byte) concentration;
                broadcastSettings();
                break;
        }
    }

    private void applyDelayTrigger(int buttonType, String input) {
        switch (buttonType) {
            case DialogInterface.BUTTON_POSITIVE:
                int trigger = Integer.parseInt(input);
                // Wraps into four decimal digits: 12345 becomes 2345, and 10000 becomes 0.
                if (trigger > 9999) {
                    trigger = trigger % 10000;
                }
                // The value is split into two bytes at indexes 2 and 3. This is the same pair that
                // readUInt16LeAt(settingsData, 2) reads back when a reply is decoded. Any value up
                // to 9999 fits in 16 bits.
                byte[] delayBytes = ByteUtils.uInt16ToBytesLe(trigger);
                settingsData[2] = delayBytes[0];
                settingsData[3] = delayBytes[1];
                broadcastSettings();
                break;
        }
    }

    private void applyContinuousSpray(int buttonType, String input) {
        switch (buttonType) {
            case DialogInterface.BUTTON_POSITIVE:
                int spray = Integer.parseInt(input);
                // Wraps to a single digit: 15 becomes 5 and 10 becomes 0. No floor is applied, so
                // 0 is stored as given.
                if (spray > 9) {
                    spray = spray % 10;
                }
                settingsData[4] = (byte) spray;
                broadcastSettings();
                break;
        }
    }

    private void applySprayInterval(int buttonType, String input) {
        switch (buttonType) {
            case DialogInterface.BUTTON_POSITIVE:
                int interval = Integer.parseInt(input);
                // Wraps like speed but without the zero floor. 150 becomes 50, 200 becomes 0, and
                // 100 is kept.
                if (interval > 100) {
                    interval = interval % 100;
                }
                settingsData[5] = (byte) interval;
                broadcastSettings();
                break;
        }
    }

    private void applySynchronousWordWidth(int buttonType, String input) {
        switch (buttonType) {
            case DialogInterface.BUTTON_POSITIVE:
                int coefficient = Integer.parseInt(input);
                // Clamped to 0..5 in the same way as concentration: 9 becomes 5 and -1 becomes 0.
                if (coefficient > 5) {
                    coefficient = 5;
                } else {
                    if (coefficient < 0) {
                        coefficient = 0;
                    }
                }
                settingsData[6] = (byte) coefficient;
                broadcastSettings();
                break;
        }
    }

    /**
     * Sends the full array, not just the changed byte, as a hex string under cmd 259. setPackage
     * limits delivery to this app's package. Every caller has already checked that settingsData is
     * non-null, which this method relies on.
     */
    public final void broadcastSettings() {
        Intent intent = new Intent("com.selrador.inkjet.udpService");
        intent.setPackage(getPackageName());
        intent.putExtra("cmd", 259);
        intent.putExtra("data", ByteUtils.toHexString(settingsData));
        sendBroadcast(intent);
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        statusReceiver = new StatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrador.inkjet.udpService.receive");
        // From Android 13 (TIRAMISU) a receiver registered at runtime must state whether it is
        // exported. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and older versions
        // use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, intentFilter);
        }
    }

    /**
     * Handles two replies. cmd 257 carries the connection status and cmd 258 carries the settings
     * bytes. cmd defaults to 0 when absent, so such intents match neither branch.
     */
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.selrador.inkjet.udpService.receive")) {
                int cmd = intent.getIntExtra("cmd", 0);
                if (cmd == 257) {
                    boolean connected = intent.getBooleanExtra("status", false);
                    // When connected, ask for the settings with cmd 258; the reply comes back to
                    // this receiver and fills settingsData. When not connected, the screen closes.
                    if (connected) {
                        Intent request = new Intent("com.selrador.inkjet.udpService");
                        request.setPackage(getPackageName());
                        request.putExtra("cmd", 258);
                        sendBroadcast(request);
                    } else {
                        finish();
                    }
                }
                if (cmd == 258) {
                    // Replaces the whole array with the received one. Later edits change this same
                    // array in place before it is broadcast again.
                    settingsData = intent.getByteArrayExtra("data");

                    DebugLog.e(ByteUtils.toHexString(intent.getByteArrayExtra("data")));
                    // Only codes 1 to 3 have labels. Any other value leaves the previous text in
                    // place.
                    if (settingsData[0] == 0x01) {
                        triggerMethodText.setText(R.string.button_trigger);
                    } else if (settingsData[0] == 0x02) {
                        triggerMethodText.setText(R.string.automatic);
                    } else if (settingsData[0] == 0x03) {
                        triggerMethodText.setText(R.string.external_sens);
                    }
                    if (settingsData[1] == 1) {
                        synchronizerImage.setImageResource(R.mipmap.icon_check_on);
                    } else {
                        synchronizerImage.setImageResource(R.mipmap.icon_check_off);
                    }
                    // The two bytes at indexes 2 and 3 form the delay, which is padded to width 4
                    // by PaddingFormatter.
                    delayTriggerText.setText(PaddingFormatter.pad(ByteUtils.readUInt16LeAt(settingsData, 2), 4));
                    // String.valueOf on a byte prints it as a signed decimal number.
                    continuousSprayText.setText(String.valueOf(settingsData[4]));
                    sprayIntervalText.setText(PaddingFormatter.padNumber(settingsData[5]));
                    synchronousWordWidthText.setText(String.valueOf(settingsData[6]));
                    // Only 0 maps to left; any other value shows right.
                    if (settingsData[7] == 0) {
                        nozzleSelectionText.setText(R.string.nozzle_selection_left);
                    } else {
                        nozzleSelectionText.setText(R.string.nozzle_selection_right);
                    }
                    speedText.setText(PaddingFormatter.padNumber(settingsData[8]));
                    if (settingsData[9] == 0) {
                        cartridgeTypeText.setText(R.string.cartridge_type_0);
                    } else {
                        cartridgeTypeText.setText(R.string.cartridge_type_1);
                    }
                    // The bounds check keeps the index inside the four-entry directionOptions.
                    // Out-of-range values leave the previous label unchanged.
                    if (settingsData[10] < 4 && settingsData[10] >= 0) {
                        directionText.setText(directionOptions[settingsData[10]]);
                    }
                    // Shows the raw signed byte at index 11, so a value stored by
                    // applyConcentration reads back as 0 to 5.
                    concentrationText.setText(String.valueOf(settingsData[11]));

                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Each resume registers a fresh receiver, so the
        // two calls must stay balanced.
        unregisterReceiver(statusReceiver);
    }
}
