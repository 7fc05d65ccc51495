/*
 * Checks that a system boot broadcast leads to CheckoutService being started.
 */
package com.renredor.scheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckoutReceiverTest {

    @Test
    public void bootCompletedStartsTheChecker() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the looper must run once before the
        // started service can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CheckoutService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
