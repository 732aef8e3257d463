/*
 * Drives the launch screen through its three start paths with Robolectric: a first start where the
 * privacy dialog is accepted, a first start where it is refused, and a later start that posts
 * stored data to a local server before moving on. Each test launches through the package's
 * launcher intent. It then reads the outcome from shared preferences, the next started activity
 * and, in the last test, the requests the server recorded. The refusal path ends in a process
 * exit, so that test installs a security manager around the click and removes it again afterwards.
 */
package com.selrador.inkjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.config.AppConfig;
import app.util.PrefsUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrador.inkjet.activity.HelpConnectionInstructionsActivity;
import com.selrador.inkjet.mode.DeviceInfoData;
import com.selrador.inkjet.mode.OperationData;
import com.shanghaiyihao.inkjet.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.UploadServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the screen from the package's own launch intent, so it receives what the launcher
     * would send, and runs it through setup() to a resumed state.
     */
    private StartActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    @Test
    public void firstStartAgreeSavesTheConsentAndOpensTheMainScreen() {
        StartActivity start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(PrefsUtil.getBoolean(app, "privacy_policy"));
        assertEquals(MainaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void firstStartDisagreeFinishesEveryScreenThenExits() {
        Activity other = Robolectric.buildActivity(HelpConnectionInstructionsActivity.class).setup().get();
        StartActivity start = launch();
        // The exit cannot run in the test JVM: a security manager turns it into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
            // Reached only if the click returns without calling exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Runs even when an assertion fails; otherwise later tests in the same JVM would still
            // hit this manager on exit.
            System.setSecurityManager(null);
        }
        // Before exiting, the refusal finishes every open screen, including the one built before
        // the launch.
        assertTrue(start.isFinishing() && other.isFinishing());
        assertTrue(!PrefsUtil.getBoolean(app, "privacy_policy"));
    }

    @Test
    public void laterStartUploadsItsThreePostsAndOpensTheMainScreen() throws Exception {
        UploadServerStandIn server = new UploadServerStandIn(0);
        server.start();
        // Sends the app's requests to the server started above.
        AppConfig.apiBaseUrl = server.getUrl();
        ShadowLooper.idleMainLooper();
        // With consent already stored, the launch skips the dialog and takes the upload path.
        PrefsUtil.putBoolean(app, "privacy_policy", true);
        PrefsUtil.putString(app, "device_sn", "SN0042");
        PrefsUtil.putString(app, "device_info", new Gson().toJson(new DeviceInfoData("SN0042", "2030/01/01", "12", "1")));
        // an operation of an earlier session
        Robolectric.buildActivity(HelpConnectionInstructionsActivity.class).setup().get().setPageName("设置打印设置");
        try {
            StartActivity start = launch();
            // The server is stopped only after the screen finishes, so the checks below read what
            // it recorded.
            PrinterLink.await("the main screen", () -> start.isFinishing());
        } finally {
            server.stop();
        }
        assertEquals(MainaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MyApplication.getOaid(), server.getPhoneInfos().get(0).get("oaid").getAsString());
        JsonObject logs = server.getOperationLogs().get(0);
        assertEquals("设置打印设置", logs.getAsJsonArray("data").get(0).getAsJsonObject().get("operate").getAsString());
        // The local operation records are cleared once they have been posted.
        assertTrue(DataSupport.order("id desc").find(OperationData.class).isEmpty());
        // The "12" given as the third DeviceInfoData argument is the value that arrives as
        // print_count.
        assertEquals("12", server.getDeviceInfos().get(0).get("print_count").getAsString());
    }
}
