package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.RaceServer;
import stubs.SignIn;

/**
 * Runs the app's tests against the stand-in race-results server, signed in as the data file's
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static RaceServer server;

    @BeforeClass
    public static void startServer() {
        server = RaceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        SignIn.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Lets the main looper run the callbacks of the background requests until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
