/*
 * Drives the launcher activity, SplashScreen, through its form and its device-admin prompt. Launch
 * asks for PolicyAdmin, and a declined prompt asks again. A 24-hour time picker fills the sleep
 * time, and the hours field and day check boxes complete the schedule. Done saves a TIME through
 * Utils, shows a toast, and starts CheckoutService through a broadcast. Any missing or unusable
 * input gives the both_times_required toast and saves nothing. PolicyTest uses launch() to find
 * the prompted admin.
 */
package com.renredor.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Looks up the launch intent instead of naming SplashScreen, so the tests also check that
        // the manifest makes it the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher entry in the manifest", launcher);
        Class<? extends Activity> cls =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the admin prompt and the form are in place
        // when this returns.
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    @Test
    public void launchShowsTheFormAndAsksForDeviceAdmin() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof SplashScreen);
        int[] ids = {R.id.b_end_time, R.id.label_end_time, R.id.b_start_time, R.id.b_done,
                R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday,
                R.id.cb_friday, R.id.cb_saturday, R.id.cb_sunday};
        for (int id : ids) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // The label stays empty until a time is picked.
        assertEquals("", ((TextView) activity.findViewById(R.id.label_end_time)).getText().toString());

        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.getAction());
        ComponentName admin = prompt.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(Policy.PolicyAdmin.class.getName(), admin.getClassName());
    }

    @Test
    public void decliningTheAdminPromptAsksAgainAcceptingDoesNot() throws Exception {
        Activity activity = launch();
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;

        // RESULT_CANCELED must start the same prompt again. RESULT_OK must start nothing further.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.getAction());

        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Clicking the positive button runs the dialog's listener with the updated hour and minute, as
     * a user's choice would.
     */
    private static void pickSleepTime(Activity activity, int hour, int minute) {
        activity.findViewById(R.id.b_end_time).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sleepTimeButtonOpens24HourPickerAndShowsThePickedTime() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.b_end_time).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getIs24HourView());
        assertEquals("Select TIME", shadowOf(dialog).getTitle().toString());

        pickSleepTime(activity, 7, 5);
        // Hour and minute are joined with a colon and not zero-padded, so 7:05 shows as "7:5".
        assertEquals("7:5", ((TextView) activity.findViewById(R.id.label_end_time)).getText().toString());
    }

    @Test
    public void doneSavesTheScheduleAndStartsTheCheckerThroughTheReceiver() throws Exception {
        Activity activity = launch();
        Application app = RuntimeEnvironment.getApplication();
        pickSleepTime(activity, 22, 30);
        ((EditText) activity.findViewById(R.id.b_start_time)).setText("8");
        ((CheckBox) activity.findViewById(R.id.cb_monday)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cb_sunday)).setChecked(true);
        activity.findViewById(R.id.b_done).performClick();
        // The service is started by a receiver answering a broadcast, and that broadcast is only
        // delivered when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        TIME time = Utils.retrivefromPrefrence(app);
        assertEquals(22, time.getEnd_hour());
        assertEquals(30, time.getEnd_mint());
        assertEquals(8, time.getHours_of_sleep());
        assertTrue(time.isMonday() && time.isSunday());
        assertFalse(time.isTuesday() || time.isWednesday() || time.isThursday() || time.isFriday() || time.isSaturday());
        assertEquals(app.getString(R.string.time_set), ShadowToast.getTextOfLatestToast());
        assertEquals(CheckoutService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The picked time is used once: a second Done asks for it again and keeps the saved one.
        activity.findViewById(R.id.b_done).performClick();
        // The second Done fails because the picked time was cleared, and the saved hour of 22
        // stays in place.
        assertEquals(app.getString(R.string.both_times_required), ShadowToast.getTextOfLatestToast());
        assertEquals(22, Utils.retrivefromPrefrence(app).getEnd_hour());
    }

    @Test
    public void doneWithoutTimeOrHoursStoresNothing() throws Exception {
        Activity activity = launch();
        Application app = RuntimeEnvironment.getApplication();
        EditText hours = activity.findViewById(R.id.b_start_time);
        hours.setText("8");
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(app.getString(R.string.both_times_required), ShadowToast.getTextOfLatestToast());

        pickSleepTime(activity, 22, 30);
        // An empty field and an 11-digit number, which is too large for an int, are both rejected
        // like a missing time.
        for (String text : new String[] {"", "12345678901"}) {
            hours.setText(text);
            // Without the reset, the toast from the previous click would still be the latest one,
            // and the check would pass even if this click showed nothing.
            ShadowToast.reset();
            activity.findViewById(R.id.b_done).performClick();
            assertEquals(app.getString(R.string.both_times_required), ShadowToast.getTextOfLatestToast());
        }
        assertNull(Utils.retrivefromPrefrence(app));
        // No broadcast at all means the service was never started.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
