package com.renredor.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CheckoutServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
    private ServiceController<CheckoutService> controller;

    /** Starts the service on a stored schedule and lets its 30 s delay pass. */
    private CheckoutService start(TIME time, boolean screenOn) throws Exception {
        Utils.saveToPrefrence(app, time);
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(screenOn);
        controller = Robolectric.buildService(CheckoutService.class).create().startCommand(0, 1);
        CheckoutService service = controller.get();
        waitFor(() -> service.thread.getState() == Thread.State.WAITING
                || service.thread.getState() == Thread.State.TIMED_WAITING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        return service;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void stop() {
        CheckoutService service = controller.get();
        service.repeatTask.cancel();
        service.singleTask.cancel();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread() == service.thread) {
                looper.quit();
            }
        }
    }

    @Test
    public void screenOnOnASelectedDayIsLocked() throws Exception {
        assertFalse(keyguard.isKeyguardLocked());
        start(new TIME(22, 30, 8, true, true, true, true, true, true, true), true);
        waitFor(keyguard::isKeyguardLocked);
    }

    @Test
    public void screenOffOnAnUnselectedDayAfterBothTimesIsWoken() throws Exception {
        CheckoutService service = start(new TIME(0, 0, 0, false, false, false, false, false, false, false), false);
        waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null
                && ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        assertTrue(service.autoCheckoutTime.after(new Date()));
    }

    @Test
    public void destroyedServiceStartsItselfAgain() throws Exception {
        start(new TIME(22, 30, 8, false, false, false, false, false, false, false), true);
        controller.destroy();
        assertEquals(CheckoutService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
