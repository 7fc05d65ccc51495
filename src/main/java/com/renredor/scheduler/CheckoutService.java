/*
 * Runs in the background and, on a schedule, locks the device or turns its screen on. Each start
 * reads the saved TIME settings and builds a sleep window, from today's end time to that time plus
 * hours_of_sleep. After a 30-second delay, a Timer checks every two seconds whether the screen is
 * on, what day it is and whether that day is selected. Depending on the result it calls LockScreen
 * or WakeupScreen, or moves the window a day ahead with addNextDay. The window Dates and day flags
 * are written on the start thread and read on the Timer thread. stopTasks must run before new
 * Timers are built, and onDestroy stops the work and then starts the service again.
 */
package com.renredor.scheduler;

import android.app.KeyguardManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CheckoutService extends Service {

    public static final String TAG = "CheckoutService";
    /**
     * Non-null once any start has run; stopTasks uses it as the sign that the Timers exist and can
     * be cancelled.
     */
    Thread thread;
    /**
     * Set from the worker thread once it runs, so it can still be null if stopTasks comes first.
     */
    Looper looper;
    Timer singleTask, repeatTask;
    /**
     * Period of repeatTask in milliseconds: 2000 gives one check every two seconds.
     */
    int singleTaskInterval = 2000;
    /**
     * The window start and end: with end 22:30 and hours_of_sleep 8, these are today 22:30 and
     * tomorrow 06:30.
     */
    Date autoCheckoutTime, autoCheckOutTimeBefore;
    boolean catchCheck = false;
    private int start_hour, start_mint, end_hour, end_mint, hours_of_sleep;
    private Calendar cal_day;
    private Context context;
    /**
     * A true flag marks a selected day. While the screen is on, a selected day locks it on every
     * tick, and an unselected day can wake it.
     */
    private boolean monday, tuesday, wednesday, thursday, friday = false;
    private boolean saturday, sunday = false;
    int size, id;
    String[] strings;
    boolean flag;
    Date now;
    Calendar now_cal;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each call builds new Timers and a new thread, so those of an earlier call are stopped
        // first.
        stopTasks();
        context = getApplicationContext();
        // Read again on each tick, so every day-of-week test below uses the day of that tick.
        cal_day = Calendar.getInstance();
        // When the saved TIME is null, the values from the previous start are kept, or 0 and false
        // on the first start.
        TIME myTime = Utils.retrivefromPrefrence(context);
        if (myTime != null) {
            hours_of_sleep = myTime.getHours_of_sleep();
            end_hour = myTime.getEnd_hour();
            end_mint = myTime.getEnd_mint();
            monday = myTime.isMonday();
            tuesday = myTime.isTuesday();
            wednesday = myTime.isWednesday();
            thursday = myTime.isThursday();
            friday = myTime.isFriday();
            saturday = myTime.isSaturday();
            sunday = myTime.isSunday();
        }
        Log.e("SERVICE-START_TIME", String.valueOf(start_hour) + ":" + String.valueOf(start_mint));
        Log.e("SERVICE-END_TIME", String.valueOf(end_hour) + ":" + String.valueOf(end_mint));
        Log.e("Saturday", String.valueOf(saturday));
        Log.e("Sunday", String.valueOf(sunday));
        Log.e("Monday", String.valueOf(monday));
        Log.e("Tuesday", String.valueOf(tuesday));
        Log.e("Wednesday", String.valueOf(wednesday));
        Log.e("Thursday", String.valueOf(thursday));
        Log.e("Friday", String.valueOf(friday));
        now = new Date();
        now_cal = Calendar.getInstance();
        singleTask = new Timer();
        repeatTask = new Timer();
        flag = true;

        Log.e("H", "hr:" + end_hour);
        Log.e("M", "min:" + end_mint);
        // Only hour, minute and second are set, so the date is today and the milliseconds are
        // those of this moment.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, end_hour);
        calendar.set(Calendar.MINUTE, end_mint);
        calendar.set(Calendar.SECOND, 0);
        autoCheckoutTime = calendar.getTime();

        /**
         * now Add hours_of_sleep hours to the time and save it as autoCheckOutBefore Date.
         */
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.HOUR_OF_DAY, end_hour);
        calendar2.set(Calendar.MINUTE, end_mint);
        calendar2.set(Calendar.SECOND, 0);
        // Adding hours rolls into the next day as needed: 22:30 plus 8 gives 06:30 tomorrow, and 0
        // makes start and end equal.
        calendar2.add(Calendar.HOUR_OF_DAY, hours_of_sleep);
        autoCheckOutTimeBefore = calendar2.getTime();
        Log.e("NEW TIME", String.valueOf(autoCheckOutTimeBefore));

        try {
            // The worker thread prepares its own Looper so the Handler can post the delayed start;
            // Looper.loop then keeps the thread alive.
            thread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    looper = Looper.myLooper();
                    Handler h = new Handler();
                    // Ticks begin 30 seconds after this start; with a delay of 0 and a period of
                    // 2000 ms, they fall at about 30 s, 32 s, 34 s and so on.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the Timer's own thread, not on the looper
                            // thread, and reads the shared fields from there.
                            repeatTask.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    now = new Date();
                                    now_cal = Calendar.getInstance();
                                    cal_day = now_cal;
                                    Log.e("Now", String.valueOf(now));
                                    Log.e("Sleep", String.valueOf(autoCheckoutTime));
                                    Log.e("Wake", String.valueOf(autoCheckOutTimeBefore));
                                    // Checks Screen is On

                                    PowerManager myPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
                                    // The result picks between the screen-off branch and the
                                    // screen-on branch for this tick.
                                    boolean isScreenOn = myPM.isScreenOn();

                                    if (isScreenOn == false) {
                                        // Screen Not On
                                        Log.d("--", "!ScreenisOn: ");
                                        // On an unselected day, wake the screen once the sleep period is over
                                        if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && !saturday) {
                                            // The end always comes after the start, so this holds
                                            // only once the window end has passed. With a window
                                            // of 22:30 to 06:30, a tick at 07:00 the next morning
                                            // wakes the screen and a tick at 23:00 does not.
                                            if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                WakeupScreen();
                                            }
                                        } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && !sunday) {
                                            if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                WakeupScreen();
                                            }
                                        } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && !monday) {
                                            if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                WakeupScreen();
                                            }
                                        } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && !tuesday) {
                                            if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                WakeupScreen();
                                            }
                                        } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && !wednesday) {
                                            if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                WakeupScreen();
                                            }
                                        } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && !thursday) {
                                            if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                WakeupScreen();
                                            }
                                        } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && !friday) {
                                            if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                WakeupScreen();
                                            }
                                        } else {
                                            // All seven days are tested above, so this is reached
                                            // only when today's flag is true, and the window moves
                                            // to tomorrow.
                                            addNextDay();
                                        }

                                    } else {
                                        // Screen is On

                                        if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && saturday) {
                                            LockScreen();
                                        }
                                        if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && sunday) {
                                            LockScreen();
                                        }
                                        if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && monday) {
                                            LockScreen();
                                        }
                                        if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && tuesday) {
                                            LockScreen();
                                        }
                                        if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && wednesday) {
                                            LockScreen();
                                        }
                                        if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && thursday) {
                                            LockScreen();
                                        }
                                        // Only this Friday test is joined by else-if to the window
                                        // checks below. On other days those checks still run after
                                        // any lock above.
                                        if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && friday) {
                                            LockScreen();
                                        } else if (now.after(autoCheckoutTime) && now.before(autoCheckOutTimeBefore)) {
                                            // The sleep period: from the end time to the end
                                            // time plus hours_of_sleep.
                                            Log.e("HERE", "3");

                                            LockScreen();
                                        } else {
                                            Log.e("HERE", "4");
                                            // Same choice as in the screen-off branch: an
                                            // unselected day wakes the screen once the window end
                                            // has passed, and a selected day moves the window
                                            // ahead.
                                            if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && !saturday) {
                                                if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                    WakeupScreen();
                                                }
                                            } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && !sunday) {
                                                if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                    WakeupScreen();
                                                }
                                            } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && !monday) {
                                                if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                    WakeupScreen();
                                                }
                                            } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && !tuesday) {
                                                if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                    WakeupScreen();
                                                }
                                            } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && !wednesday) {
                                                if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                    WakeupScreen();
                                                }
                                            } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && !thursday) {
                                                if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                    WakeupScreen();
                                                }
                                            } else if (cal_day.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && !friday) {
                                                if (now.after(autoCheckoutTime) && now.after(autoCheckOutTimeBefore)) {
                                                    WakeupScreen();
                                                }
                                            } else {
                                                addNextDay();
                                            }
                                        }
                                    }
                                }
                            }, 0, singleTaskInterval);
                        }
                    }, 30 * 1000);
                    // Blocks until stopTasks quits this looper.
                    Looper.loop();
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the Intent
        // argument is not read, so a null one is fine.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("OnDestroy", "Called");
        stopTasks();
        // The service starts itself again right after being destroyed, using the context saved by
        // onStartCommand.
        Intent intent = new Intent(context, CheckoutService.class);
        startService(intent);
    }

    /** Cancels the Timers and quits the looper thread of the last onStartCommand, if any. */
    private void stopTasks() {
        // Before the first start, thread is null and nothing is cancelled.
        if (thread != null) {
            // A cancelled Timer cannot schedule again, which is why onStartCommand always builds
            // new ones.
            repeatTask.cancel();
            singleTask.cancel();
            if (looper != null) {
                // Quitting ends Looper.loop, so the worker thread can finish.
                looper.quit();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("---", "hello--");
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    /**
     * Turns the screen on, then moves the window a day ahead.
     */
    private void WakeupScreen() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Disables the keyguard and acquires a full wake lock with ACQUIRE_CAUSES_WAKEUP to turn
        // the screen on. Released at once, ON_AFTER_RELEASE keeps the screen on for its timeout.
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("MyKeyguardLock");
        keyguardLock.disableKeyguard();


        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "MyWakeLock");
        wakeLock.acquire();
        wakeLock.release();
        // The window now starts tomorrow, so now.after(autoCheckoutTime) is false and later ticks
        // today do not wake the screen again.
        addNextDay();
    }

    /**
     * Recomputed from the current date on every call, so repeated calls within a day give the same
     * result. As in onStartCommand, for example tomorrow 22:30 and the day after at 06:30.
     */
    private void addNextDay() {
        /**
         * Include the next day time also
         */
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, end_hour);
        calendar.set(Calendar.MINUTE, end_mint);
        calendar.set(Calendar.SECOND, 0);
        // Adding 24 hours to today's end time gives tomorrow's window start.
        calendar.add(Calendar.HOUR_OF_DAY, 24);
        autoCheckoutTime = calendar.getTime();
        //next day
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.HOUR_OF_DAY, end_hour);
        calendar2.set(Calendar.MINUTE, end_mint);
        calendar2.set(Calendar.SECOND, 0);
        Log.e("WEEK DAY", String.valueOf(calendar2.get(Calendar.DAY_OF_WEEK)));
        // A single add of 24 plus hours_of_sleep gives the end, which equals the new start plus
        // hours_of_sleep.
        calendar2.add(Calendar.HOUR_OF_DAY, 24 + hours_of_sleep);
        autoCheckOutTimeBefore = calendar2.getTime();
    }

    private void LockScreen() {
        DevicePolicyManager mDPM;
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // lockNow works only while Policy.PolicyAdmin is an active device admin, which
        // SplashScreen requests; otherwise it throws SecurityException.
        mDPM.lockNow();
    }
}
