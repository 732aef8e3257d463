/*
 * Runs the app end to end against the printer that PrinterLink starts and an UploadServerStandIn,
 * and prints what the main screen shows instead of asserting anything. The launcher intent is
 * resolved through the package manager, so StartActivity is reached the way a home screen would
 * reach it. Each start leaves a MainaActivity intent behind. show takes that intent, builds the
 * screen, waits for the printer's status, lets two seconds pass and walks the view tree for
 * visible text.
 */
package com.selrador.inkjet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.AppConfig;

import com.shanghaiyihao.inkjet.R;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.UploadServerStandIn;

/**
 * The start command (README), not a test: the printer and upload stand-ins, then the app from its
 * launcher intent, a first start through the privacy consent (agreed) and a later one through the
 * splash, each to the main screen, whose texts it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Rule
    public PrinterLink link = new PrinterLink();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Built with port 0 and read back through getUrl after start, so apiBaseUrl points at
        // wherever the server ended up.
        UploadServerStandIn server = new UploadServerStandIn(0);
        server.start();
        // Must be set before any activity is built, since the screens send their uploads to this
        // URL.
        AppConfig.apiBaseUrl = server.getUrl();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        // The latest dialog at this point is the consent prompt, and tv_confirm agrees to it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        show("first start, consent agreed");

        // By now consent is stored, so this start takes the splash path. await idles the looper
        // until the activity finishes itself.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        PrinterLink.await("the splash", splash::isFinishing);
        show("later start, after the splash");
        System.out.println("upload stand-in got: phone info " + server.getPhoneInfos().size() + ", operation logs "
                + server.getOperationLogs().size() + ", device info " + server.getDeviceInfos().size());
        server.stop();
    }

    /** Opens the main screen the last start asked for and prints its texts once the printer's status shows. */
    private void show(String title) {
        // Takes the started-activity intent out of the shadow's queue, so each call to show reads
        // the intent from the start just before it.
        Intent main = shadowOf(app).getNextStartedActivity();
        MainaActivity screen = Robolectric.buildActivity(MainaActivity.class, main).setup().get();
        // The battery text reads "-" until the link's first status arrives.
        PrinterLink.await("the printer's status", () -> !screen.batteryText.getText().toString().equals("-"));
        // 2 s: the clock ticks, and the link reads the printer's info, which the splash uploads
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println(title + ": " + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Keeps only TextViews that are shown and not empty, joined by " | ".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        // Depth-first, so the texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
