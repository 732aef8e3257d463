/*
 * Tests the settings menu and the print, counter and system settings screens against a printer
 * linked by the PrinterLink rule. Each device screen asks the printer for its settings block,
 * shows the fields and writes an edited block back. The printer then sends the block again and the
 * screen redraws from it, which the tests wait for through PrinterLink.await. Shared helpers open
 * a row's input or option dialog and confirm it, and next() takes the next started activity.
 * Expected blocks are written out byte by byte, so each edit can be traced to the bytes it
 * changes.
 */
package com.selrador.inkjet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.dialog.DateTimeDialog;
import app.ui.dialog.OptionSheetDialog;
import app.util.PrefsUtil;

import com.selrador.inkjet.BaseActivity;
import com.selrador.inkjet.MainaActivity;
import com.selrador.inkjet.PrinterLink;
import com.shanghaiyihao.inkjet.R;

import java.time.LocalDateTime;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The settings menu and the print, counter and system settings, read from and written to the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Rule
    public PrinterLink link = new PrinterLink();
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a row's TextInputDialog and confirms the value. */
    private static Dialog enter(Activity activity, int row, String value) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_contents)).setText(value);
        dialog.findViewById(R.id.tv_confirm).performClick();
        return dialog;
    }

    /** Opens a row's OptionSheetDialog, picks an option and confirms. */
    private static void choose(Activity activity, int row, int position) {
        activity.findViewById(row).performClick();
        OptionSheetDialog dialog = (OptionSheetDialog) ShadowDialog.getLatestDialog();
        // Picks the option by its position in the sheet's list before confirming.
        shadowOf(dialog.optionList).performItemClick(position);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns null when no activity was started, so a test can assert that a tap opened
        // nothing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void settingsMenuOpensDeviceRowsOnlyWhileLinkedAndSwitchesTheStyle() {
        BaseActivity.isConnected = false; // a static another test may have left set
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The menu's device rows work only after the printer reports the link, which sets the
        // shared isConnected flag.
        PrinterLink.await("status 257 true", () -> BaseActivity.isConnected);
        int[] rows = {R.id.fl_printing_settings, R.id.fl_count_setting, R.id.fl_system_settings};
        Class<?>[] screens = {SettingsPrintActivity.class, SettingsCountActivity.class, SettingsSystemActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // While the link is up, each device row opens its own screen, in the order of the two
            // arrays.
            assertEquals(screens[i].getName(), next());
        }

        // Wi-Fi goes off: the service drops the link and says so
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // Once the broadcast drops the link, the flag clears.
        PrinterLink.await("status 257 false", () -> !BaseActivity.isConnected);
        // Now no device row starts a screen; each one shows the not-connected toast instead.
        for (int row : rows) {
            settings.findViewById(row).performClick();
            assertNull(next());
            assertEquals(settings.getString(R.string.device_not_connected), ShadowToast.getTextOfLatestToast());
        }
        // The language and about rows open whether or not the link is up.
        settings.findViewById(R.id.fl_set_language).performClick();
        assertEquals(SetLanguageActivity.class.getName(), next());
        settings.findViewById(R.id.fl_about_us).performClick();
        assertEquals(AboutActivity.class.getName(), next());

        settings.findViewById(R.id.fl_switch_style).performClick();
        // Switching the style stores default_ui as true, finishes the menu and restarts the main
        // screen.
        assertTrue(PrefsUtil.getBoolean(app, "default_ui"));
        assertTrue(settings.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        MainaActivity maina = Robolectric.buildActivity(MainaActivity.class, main).setup().get();
        ViewGroup content = maina.findViewById(android.R.id.content);
        // The restarted main screen draws its content background in page_bg_1.
        assertEquals(maina.getColor(R.color.page_bg_1), ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void printSettingsAreReadAndEachKindOfEditIsWrittenBack() {
        // Only create() runs, so the block has not been requested yet when the tap below lands.
        ActivityController<SettingsPrintActivity> controller = Robolectric.buildActivity(SettingsPrintActivity.class).create();
        SettingsPrintActivity screen = controller.get();
        // a tap before the printer's block does nothing
        screen.findViewById(R.id.fl_synchronizer).performClick();
        // The rest of the lifecycle starts the exchange that fills settingsData.
        controller.start().postCreate(null).resume().visible();
        PrinterLink.await("block 258", () -> screen.settingsData != null);
        assertEquals(screen.getString(R.string.button_trigger), text(screen, R.id.tv_trigger_method));
        assertEquals("1000", text(screen, R.id.tv_delay_trigger));
        // The speed is shown as three digits with leading zeros.
        assertEquals("050", text(screen, R.id.tv_speed));
        assertEquals(screen.getString(R.string.positive), text(screen, R.id.tv_direction));

        // each edit waits for the block the printer sends back after storing it
        choose(screen, R.id.fl_trigger_method, 2);
        // Option 2 of the trigger sheet is the external sensor.
        PrinterLink.await("trigger re-read", () -> text(screen, R.id.tv_trigger_method).equals(screen.getString(R.string.external_sens)));
        Dialog delay = enter(screen, R.id.fl_delay_trigger, "10000");
        // 10000 is out of range: the screen shows a toast, keeps the dialog open and writes
        // nothing.
        assertEquals("Enter a value from 0 to 9999", ShadowToast.getTextOfLatestToast());
        assertTrue(delay.isShowing());
        ((EditText) delay.findViewById(R.id.et_contents)).setText("2500");
        delay.findViewById(R.id.tv_confirm).performClick();
        PrinterLink.await("delay re-read", () -> text(screen, R.id.tv_delay_trigger).equals("2500"));
        screen.findViewById(R.id.fl_synchronizer).performClick();

        // Bytes 2 and 3 hold the delay in little-endian order, 0x09C4 = 2500, and byte 8 holds the
        // speed, 50.
        byte[] expected = {3, 1, (byte) 0xC4, 0x09, 2, 10, 3, 0, 50, 0, 0, 3};
        PrinterLink.await("block stored", () -> Arrays.equals(expected, link.printer.printSettings()));
    }

    @Test
    public void counterSettingsAreReadAndEachKindOfEditIsWrittenBack() {
        ActivityController<SettingsCountActivity> controller = Robolectric.buildActivity(SettingsCountActivity.class).create();
        SettingsCountActivity screen = controller.get();
        screen.findViewById(R.id.fl_fill_zero_1).performClick();
        controller.start().postCreate(null).resume().visible();
        PrinterLink.await("block 262", () -> screen.settingsData != null);
        assertEquals("3", text(screen, R.id.tv_number_of_digits_1));
        assertEquals(screen.getString(R.string.increasing), text(screen, R.id.tv_direction_1));
        assertEquals("999", text(screen, R.id.tv_end_value_1));
        assertEquals("999999", text(screen, R.id.tv_end_value_2));
        // The block's digit count for the second counter is also kept in preferences; 6 matches
        // the six-digit end value 999999.
        assertEquals(6, PrefsUtil.getInt(app, "num_digits_2"));
        // A copy of the block as read, so the expected block differs only where the edits below
        // land.
        byte[] expected = screen.settingsData.clone();

        choose(screen, R.id.fl_direction_2, 1);
        PrinterLink.await("direction re-read", () -> text(screen, R.id.tv_direction_2).equals(screen.getString(R.string.increasing)));
        enter(screen, R.id.fl_end_value_1, "500");
        PrinterLink.await("end value re-read", () -> text(screen, R.id.tv_end_value_1).equals("500"));
        screen.findViewById(R.id.fl_fill_zero_1).performClick();

        // Option 1 for the second counter's direction sets byte 21 to 1.
        expected[21] = 1;
        // The end value 500 is stored little-endian in bytes 10 and 11: 0x01F4 = 500.
        expected[10] = (byte) 0xF4;
        expected[11] = 1;
        // Byte 19 is the fill-zero flag, which the first counter's tap sets to 0.
        expected[19] = 0;
        PrinterLink.await("block stored", () -> Arrays.equals(expected, link.printer.counterSettings()));
    }

    @Test
    public void systemSettingsAreReadAndSoundAndTimeAreWrittenBack() {
        SettingsSystemActivity screen = Robolectric.buildActivity(SettingsSystemActivity.class).setup().get();
        PrinterLink.await("block 260", () -> screen.settingsData != null);
        // The time row starts with the current year followed by a slash.
        assertTrue(text(screen, R.id.tv_system_setup_time).startsWith(LocalDateTime.now().getYear() + "/"));

        byte[] block = screen.settingsData;
        screen.findViewById(R.id.fl_system_setup_sound).performClick();
        // The reference comparison checks that settingsData was replaced by a newly received
        // block, not only that the printer's sound flag is 0.
        PrinterLink.await("sound off", () -> link.printer.sound == 0 && screen.settingsData != block);

        // custom time: the picker's year goes to 2031
        screen.findViewById(R.id.fl_system_setup_time).performClick();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the time menu is custom time, and it opens the date-time picker.
        shadowOf(modes.getListView()).performItemClick(1);
        DateTimeDialog picker = (DateTimeDialog) ShadowDialog.getLatestDialog();
        // Sets the year the way a user scroll would, with the picker's listener notified.
        ReflectionHelpers.callInstanceMethod(picker.binding.yearPicker, "setValueInternal",
                ClassParameter.from(int.class, 2031), ClassParameter.from(boolean.class, true));
        picker.binding.confirmView.performClick();
        PrinterLink.await("clock 2031", () -> link.printer.clock().getYear() == 2031);
        PrinterLink.await("row refreshed", () -> text(screen, R.id.tv_system_setup_time).startsWith("2031/"));

        // phone time
        screen.findViewById(R.id.fl_system_setup_time).performClick();
        // Item 0 sets the printer's clock from the phone.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        PrinterLink.await("clock synced", () -> link.printer.clock().getYear() == LocalDateTime.now().getYear());
        // Setting the time leaves the sound switched off.
        assertEquals(0, link.printer.sound);
    }
}
