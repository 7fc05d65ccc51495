package com.renredor.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    static Activity launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher entry in the manifest", launcher);
        Class<? extends Activity> cls =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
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

        shadowOf(activity).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.getAction());

        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
