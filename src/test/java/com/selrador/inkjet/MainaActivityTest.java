/*
 * Drives MainaActivity against the printer that the PrinterLink rule starts and links before each
 * test. The first_start preference is always written before a screen is built, because it decides
 * whether the help screen opens. Tests wait for the link with PrinterLink.await, then advance the
 * main looper's clock to fire posted work such as the delayed label load and the local clock.
 * Wi-Fi scans and joins go through Robolectric's WifiManager shadow, and started activities and
 * services are read back from the application's shadow.
 */
package com.selrador.inkjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import app.render.PrintJobRendererTest;
import app.util.PrefsUtil;

import com.selrador.inkjet.Socket.UdpService;
import com.selrador.inkjet.Wifi.bean.WifiBean;
import com.selrador.inkjet.activity.HelpConnectionInstructionsActivity;
import com.shanghaiyihao.inkjet.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class MainaActivityTest {
    @Rule
    public PrinterLink link = new PrinterLink();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * true marks the help as already seen, so the screen does not open it.
     */
    private MainaActivity open(boolean helpSeen) {
        PrefsUtil.putBoolean(app, "first_start", helpSeen);
        return Robolectric.buildActivity(MainaActivity.class).setup().get();
    }

    @Test
    public void showsTheSavedLabelAndThePrintersStatusUntilTheLinkDrops() throws Exception {
        // The screen loads the file under Inkjet/config named by the file_name preference, here
        // "label".
        File label = new File(Environment.getExternalStorageDirectory() + "/Inkjet/config/label.config");
        label.getParentFile().mkdirs();
        // The label bytes come from PrintJobRendererTest, so both tests work on the same label.
        Files.write(label.toPath(), PrintJobRendererTest.writeLabel());
        PrefsUtil.putString(app, "file_name", "label");
        // Set before the screen opens, so the first status the link reports carries 77.
        link.printer.battery = 77;
        MainaActivity main = open(true);

        PrinterLink.await("the printer's status", () -> main.batteryText.getText().toString().equals("77%"));
        // The print count is shown as a bare number.
        assertEquals("" + link.printer.prints, main.printsText.getText().toString());
        // the label loads 300 ms after resume: every item but the section (type 7) gets a view that draws ink
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("label", main.fileNameText.getText().toString());
        assertEquals(7, main.moveLayout.getChildCount());
        Bitmap drawn = Bitmap.createBitmap(main.moveLayout.getWidth(), main.moveLayout.getHeight(), Bitmap.Config.ARGB_8888);
        main.moveLayout.draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        // At least one pure black pixel shows that the items drew ink, not just their backgrounds.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.BLACK));

        // the printer's time ticks on locally
        Thread.sleep(300);
        // Runs whatever was posted during the real 300 ms wait, so the time shown is settled
        // before it is read.
        ShadowLooper.idleMainLooper();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long shown = format.parse(main.dateText.getText().toString()).getTime();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Parsed at second precision: 2 s of looper time must add exactly 2000 ms, so the clock
        // moves by looper time alone.
        assertEquals(shown + 2000, format.parse(main.dateText.getText().toString()).getTime());

        // Wi-Fi off drops the link
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // A second of looper time for the screen to handle the broadcast and reset its fields.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Prints, date and battery all fall back to "-" once the link drops.
        for (CharSequence text : new CharSequence[]{main.printsText.getText(), main.dateText.getText(), main.batteryText.getText()}) {
            assertEquals("-", text.toString());
        }
    }

    @Test
    public void theLocalClockStopsWithTheScreen() {
        PrefsUtil.putBoolean(app, "first_start", true);
        ActivityController<MainaActivity> screen = Robolectric.buildActivity(MainaActivity.class).setup();
        MainaActivity main = screen.get();
        // The ticker is posted only once the screen runs, so wait until it is on the handler.
        PrinterLink.await("the clock ticking", () -> main.handler.hasCallbacks(main.timeTicker));
        // The lifecycle runs in its required order. Afterwards no tick may be left on the handler,
        // or it would keep updating a destroyed screen.
        screen.pause().stop().destroy();
        assertFalse(main.handler.hasCallbacks(main.timeTicker));
    }

    @Test
    public void helpOpensUntilItsOkIsPressed() {
        open(false);
        // Opening with the help not yet seen starts the help screen.
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpConnectionInstructionsActivity.class.getName(), help.getComponent().getClassName());
        HelpConnectionInstructionsActivity screen = Robolectric.buildActivity(HelpConnectionInstructionsActivity.class, help).setup().get();
        screen.findViewById(R.id.tv_help_ok).performClick();
        // OK both stores first_start and finishes the help screen.
        assertTrue(PrefsUtil.getBoolean(app, "first_start") && screen.isFinishing());
        // Clears what the first open started, so the loop below looks only at the second open.
        shadowOf(app).clearNextStartedActivities();
        open(true);
        // Drains every started intent. None of them may be the help screen once it has been seen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(help.getComponent(), next.getComponent());
        }
    }

    @Test
    public void connectionSheetListsPrinterNetworksAndJoinsThem() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Three networks, of which the sheet lists two, with Verification-2 first. HomeNet is left
        // out, and index 1 is the locked printer network.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("SuperInkjetPrinter-7", "02:00:00:00:00:07", "[WPA2-PSK-CCMP][ESS]", -70, 2412),
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -30, 2412),
                ShadowScanResult.newInstance("Verification-2", "02:00:00:00:00:02", "[ESS]", -50, 2412)));
        MainaActivity main = open(true);
        // Clears services started while the screen opened, so the next started service read below
        // comes from the join.
        shadowOf(app).clearStartedServices();

        // a locked network: through the password dialog
        main.findViewById(R.id.ll_connected_status).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_wifi);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Verification-2", ((WifiBean) list.getAdapter().getItem(0)).wifiName);
        // Position 1 is the WPA2 network, so a password dialog opens instead of an immediate join.
        list.performItemClick(null, 1, 1);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password_edit)).setText("12345678");
        password.findViewById(R.id.cofirm_button).performClick();
        ShadowLooper.idleMainLooper();
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        // SSID and key are wrapped in double quotes, as WifiConfiguration expects for text values.
        assertEquals("\"SuperInkjetPrinter-7\"", joined.SSID);
        assertEquals("\"12345678\"", joined.preSharedKey);
        // Joining a network starts UdpService so the link can form.
        assertEquals(UdpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // an open one: joined at once
        main.findViewById(R.id.ll_connected_status).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_wifi)).performItemClick(null, 0, 0);
        joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"Verification-2\"", joined.SSID);
        assertEquals(UdpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
