/*
 * A JUnit rule that gives each test a running printer and a UdpService linked to it, and tears
 * both down afterwards. before points AppConfig.deviceHost at the loopback host, starts the
 * printer and only then builds the service, so the service finds a printer that is already
 * listening. after destroys the service before stopping the printer, so the service never sends to
 * a closed port. await is static, so tests use it to wait on anything the main looper has to
 * deliver.
 */
package com.selrador.inkjet;

import app.config.AppConfig;

import com.selrador.inkjet.Socket.UdpService;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.PrinterStandIn;

/**
 * The printer stand-in on 127.0.0.1 and UdpService linked to it, as the app starts it (Robolectric
 * records startService without running the service, so the rule runs it).
 */
public class PrinterLink extends ExternalResource {
    public final PrinterStandIn printer = new PrinterStandIn();
    public ServiceController<UdpService> service;

    @Override
    protected void before() throws Throwable {
        AppConfig.deviceHost = "127.0.0.1";
        printer.start();
        // startCommand with flags 0 and start id 1 is what links the service. create alone does
        // not.
        service = Robolectric.buildService(UdpService.class).create().startCommand(0, 1);
    }

    @Override
    protected void after() {
        service.destroy();
        printer.stop();
    }

    /** Idles the main looper until the condition holds; fails after 5 s. */
    public static void await(String what, BooleanSupplier condition) {
        // 250 rounds of 20 ms make the 5 s limit, plus whatever time idling takes.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
