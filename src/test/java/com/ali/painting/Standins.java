package com.ali.painting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ali.painting.http.HttpUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.Store;
import standin.XmppServer;

/** The tests' stand-in servers, and waiting for the app's background work. */
public final class Standins {

    private Standins() {
    }

    /** The backend stand-in (started once per JVM), the app pointed at it and its certificate trusted. */
    public static Store startBackend() throws Exception {
        System.setProperty(HttpUtil.HOST_PROPERTY, "127.0.0.1");
        Store store = BackendServer.start().store;
        BackendServer.trustStandin();
        return store;
    }

    /** The backend and an XMPP stand-in on its store (one left by another class served another store). */
    public static Store startChat() throws Exception {
        Store store = startBackend();
        XmppServer.stop();
        XmppServer.start(store);
        return store;
    }

    public static void stopAll() {
        XmppServer.stop();
        BackendServer.stop();
    }

    /** Idles the main looper until the condition holds (HTTP and XMPP work runs on other threads); fails after 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(0, done);
    }

    /** As {@link #await(BooleanSupplier)}, the main looper's clock moved on by tickMillis each round (for work posted with a delay). */
    public static void await(long tickMillis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            if (tickMillis > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tickMillis));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
