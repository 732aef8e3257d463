/*
 * Covers the language screen, the about screen and the web page screen with Robolectric. Choosing
 * a language stores its index under "yuyan", finishes the screen and starts the launch screen. The
 * launch screen's text and the settings title then come from the chosen language. The about screen
 * starts the web page with one of two AppConfig URLs. The web page test drives the web view's
 * chrome client and back handling through Robolectric's ShadowWebView.
 */
package com.selrador.inkjet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.TextView;

import app.config.AppConfig;
import app.util.PrefsUtil;

import com.selrador.inkjet.StartActivity;
import com.shanghaiyihao.inkjet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The language choice, the about screen and the web page it opens. */
@RunWith(RobolectricTestRunner.class)
public class LanguageAboutWebTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void choosingALanguageSavesItAndRestartsFromStartInThatLanguage() {
        SetLanguageActivity screen = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        screen.findViewById(R.id.rl_traditional_chinese).performClick();
        // The check mark moves to the tapped row, and the stored choice is 2.
        assertEquals(View.VISIBLE, screen.iv_traditional_chinese.getVisibility());
        assertEquals(2, PrefsUtil.getInt(app, "yuyan"));
        assertTrue(screen.isFinishing());
        // A new screen reads the saved value, so the mark shows on the chosen row and not on the
        // follow-system row.
        SetLanguageActivity reopened = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        assertEquals(View.VISIBLE, reopened.iv_traditional_chinese.getVisibility());
        assertEquals(View.GONE, reopened.iv_followsytem.getVisibility());

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // Fresh preferences hold no consent, so the launch shows the privacy dialog; its button
        // text shows that the new language took effect.
        Robolectric.buildActivity(StartActivity.class, restart).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals("同意", ((TextView) privacy.findViewById(R.id.tv_confirm)).getText().toString());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("系統設置", ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTwoPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        about.findViewById(R.id.fl_service_agreement).performClick();
        Intent license = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), license.getComponent().getClassName());
        // The service agreement row passes licenseUrl and the privacy row passes privacyUrl, both
        // under the "url" extra.
        assertEquals(AppConfig.licenseUrl, license.getStringExtra("url"));
        about.findViewById(R.id.fl_privacy_policy).performClick();
        assertEquals(AppConfig.privacyUrl, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void webPageLoadsTheUrlShowsItsTitleAndGoesBackThroughItsHistory() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", AppConfig.privacyUrl);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals(AppConfig.privacyUrl, web.getLastLoadedUrl());
        // JavaScript is switched on for the loaded page.
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        web.getWebChromeClient().onReceivedTitle(page.webView, "Privacy");
        // The title received by the chrome client appears in the screen's title.
        assertEquals("Privacy", page.titleText.getText().toString());
        // a script alert: the page's own dialog, handled, so the web view shows none
        assertTrue(web.getWebChromeClient().onJsAlert(page.webView, AppConfig.privacyUrl, "Saved", new JsResult(r -> { })));
        // The alert's text appears as the message of the latest dialog.
        assertEquals("Saved", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // the shadow keeps no history of its own: the page, then a link followed in it
        web.pushEntryToHistory(AppConfig.privacyUrl);
        web.pushEntryToHistory(AppConfig.licenseUrl);
        // With two entries in the history, back goes one page back in the web view and the screen
        // stays open.
        pressBack(page);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // With the history at its first entry, back now closes the screen.
        pressBack(page);
        assertTrue(page.isFinishing());
    }

    private static void pressBack(WebViewActivity page) {
        // Sends both halves of the press, so the screen sees it whichever key event it handles.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
