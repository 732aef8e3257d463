/*
 * Checks that Robolectric starts the app as MyApplication and that its oaid, once known, is kept
 * both in memory and in the oaid preference. The second half forces the case with no cached id and
 * checks that getOrCreateOaid makes one, returns the same one again and saves it.
 */
package com.selrador.inkjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startsAsTheAppAndKeepsTheOaidItIsHanded() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MyApplication app = MyApplication.getInstance();
        // Lets work posted during startup run, so the oaid is set before it is read.
        ShadowLooper.idleMainLooper();
        String oaid = MyApplication.getOaid();
        assertTrue(oaid.length() >= 3);
        assertEquals(oaid, PrefsUtil.getString(app, "oaid"));

        // disabled with none cached: one id is made, kept and saved
        MyApplication.setEnabled(false);
        MyApplication.setOaid(null);
        String made = MyApplication.getOrCreateOaid();
        assertEquals(made, MyApplication.getOrCreateOaid());
        assertEquals(made, PrefsUtil.getString(app, "oaid"));
        // Puts back the static flag this test changed.
        MyApplication.setEnabled(true);
    }
}
