/*
 * Runs CheckoutService under Robolectric on a schedule stored through Utils, with the screen
 * reported as on or off. Each test saves a TIME and starts the service. It waits until the
 * service's worker thread blocks, then moves the main looper's clock past the service's start
 * delay. Next it polls the service's package-visible fields, or the keyguard and wake-lock
 * shadows, until the expected state shows up. The @After method cancels both timers and stops the
 * worker thread's looper, so nothing carries over into the next test.
 */
package com.renredor.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CheckoutServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
    private ServiceController<CheckoutService> controller;

    /** Starts the service on a stored schedule and lets its 30 s delay pass. */
    private CheckoutService start(TIME time, boolean screenOn) throws Exception {
        CheckoutService service = startCommand(time, screenOn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        return service;
    }

    /**
     * Saves the schedule before the service is created, so the service reads this TIME when it
     * starts.
     */
    private CheckoutService startCommand(TIME time, boolean screenOn) throws Exception {
        Utils.saveToPrefrence(app, time);
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(screenOn);
        controller = Robolectric.buildService(CheckoutService.class).create().startCommand(0, 1);
        CheckoutService service = controller.get();
        // The worker thread runs on real time, not on the paused main looper. Waiting until it is
        // blocked means it has finished its setup before the test moves the clock.
        waitFor(() -> service.thread.getState() == Thread.State.WAITING
                || service.thread.getState() == Thread.State.TIMED_WAITING);
        return service;
    }

    /**
     * Polls every 20 ms for up to 10 s of real time. The final assertTrue makes a timeout fail the
     * test instead of letting it pass silently.
     */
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
        // The worker thread has a looper of its own. Quitting only the looper whose thread is the
        // service's thread lets that thread end without touching the main looper.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread() == service.thread) {
                looper.quit();
            }
        }
    }

    @Test
    public void screenOnIsLockedWhenTheDayOfTheCheckIsSelected() throws Exception {
        assertFalse(keyguard.isKeyguardLocked());
        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the array has 8 slots. Slot 0 is
        // never used, and only today's slot is true.
        boolean[] selected = new boolean[8];
        selected[today.get(Calendar.DAY_OF_WEEK)] = true;
        CheckoutService service = startCommand(new TIME(0, 0, 0, selected[Calendar.MONDAY],
                selected[Calendar.TUESDAY], selected[Calendar.WEDNESDAY], selected[Calendar.THURSDAY],
                selected[Calendar.FRIDAY], selected[Calendar.SATURDAY], selected[Calendar.SUNDAY]), true);
        // As if started yesterday, an unselected day, and still running today.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The private cal_day field is set by reflection to yesterday. The service then sees the
        // day change over to a selected day while it is running.
        Field startDay = CheckoutService.class.getDeclaredField("cal_day");
        startDay.setAccessible(true);
        startDay.set(service, yesterday);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(keyguard::isKeyguardLocked);
    }

    @Test
    public void screenOffOnASelectedDayMovesTheWholeSleepPeriodToTheNextDay() throws Exception {
        // Sleep time 12:00, 8 hours, every day selected, screen off.
        CheckoutService service = start(new TIME(12, 0, 8, true, true, true, true, true, true, true), false);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 13);
        // Passes once autoCheckoutTime is later than today at 13:00 and autoCheckOutTimeBefore is
        // 8 hours after it, within 1 s. For example, a checkout of tomorrow 12:00 with the other
        // time at tomorrow 20:00 passes.
        waitFor(() -> service.autoCheckoutTime.after(today.getTime()) && Math.abs(service.autoCheckOutTimeBefore.getTime()
                - service.autoCheckoutTime.getTime() - TimeUnit.HOURS.toMillis(8)) < 1000);
    }

    @Test
    public void screenOffOnAnUnselectedDayAfterBothTimesIsWoken() throws Exception {
        // No day is selected, and sleep time 0:00 with 0 hours has already passed. Once
        // autoCheckoutTime lies in the future, the wake lock must have been taken exactly once and
        // released, and the keyguard lock must be disabled.
        CheckoutService service = start(new TIME(0, 0, 0, false, false, false, false, false, false, false), false);
        waitFor(() -> service.autoCheckoutTime.after(new Date()));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }

    @Test
    public void destroyedServiceStartsItselfAgain() throws Exception {
        CheckoutService service = start(new TIME(22, 30, 8, false, false, false, false, false, false, false), true);
        // Destroying the service must start it again, stop its worker thread, and cancel
        // repeatTask. Scheduling on a cancelled Timer throws IllegalStateException.
        controller.destroy();
        assertEquals(CheckoutService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.thread.join(TimeUnit.SECONDS.toMillis(10));
        assertFalse(service.thread.isAlive());
        assertThrows(IllegalStateException.class, () -> service.repeatTask.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
