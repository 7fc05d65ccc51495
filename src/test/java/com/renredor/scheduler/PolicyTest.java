/*
 * Exercises Policy together with the device admin that SplashScreen asks the user to enable.
 * Settings saved by one Policy instance are read back by a new instance. They reach
 * DevicePolicyManager only when the admin is active, and the admin-disabled broadcast resets them.
 */
package com.renredor.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolicyTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);

    /** The admin that SplashScreen's prompt asks the user to activate. */
    private ComponentName promptedAdmin() throws Exception {
        Intent prompt = shadowOf(SplashScreenTest.launch()).getNextStartedActivityForResult().intent;
        return prompt.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
    }

    @Test
    public void appliesTheSavedPolicyToTheAdminThatSplashScreenActivates() throws Exception {
        ComponentName admin = promptedAdmin();
        // Robolectric treats an admin as active only after setActiveAdmin, and isAdminActive and
        // configurePolicy depend on that.
        shadowOf(dpm).setActiveAdmin(admin);

        // The settings are saved by one instance and read by a fresh one, so they must outlast the
        // object.
        new Policy(context).saveToLocal(2, 6, 1);
        Policy policy = new Policy(context);
        policy.readFromLocal();
        assertEquals(2, policy.getPasswordQuality());
        assertEquals(6, policy.getPasswordLength());
        assertEquals(1, policy.getPasswordMinUpperCase());
        assertTrue(policy.isAdminActive());

        policy.configurePolicy();
        // A stored quality of 2 comes out as PASSWORD_QUALITY_NUMERIC, so the stored number is a
        // code that configurePolicy maps, not the platform constant.
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        assertEquals(1, dpm.getPasswordMinimumUpperCase(admin));
    }

    @Test
    public void configurePolicyNeedsTheAdminActive() {
        Policy policy = new Policy(context);
        policy.saveToLocal(4, 8, 2);
        assertFalse(policy.isAdminActive());
        // With no active admin, configurePolicy fails with SecurityException instead of doing
        // nothing.
        assertThrows(SecurityException.class, policy::configurePolicy);
    }

    @Test
    public void zeroLengthAndUpperCaseAreStoredToo() {
        // 0 is a valid stored value for length and upper-case count, different from the -1 that a
        // cleared policy reads back.
        new Policy(context).saveToLocal(3, 0, 0);
        Policy policy = new Policy(context);
        policy.readFromLocal();
        assertEquals(3, policy.getPasswordQuality());
        assertEquals(0, policy.getPasswordLength());
        assertEquals(0, policy.getPasswordMinUpperCase());
    }

    @Test
    public void deviceIsSecuredOnlyWithActiveAdminAndSufficientPassword() {
        Policy policy = new Policy(context);
        // A sufficient password alone is not enough: isDeviceSecured is true only while the admin
        // is also active.
        shadowOf(dpm).setActivePasswordSufficient(true);
        assertFalse(policy.isDeviceSecured());
        shadowOf(dpm).setActiveAdmin(policy.getPolicyAdmin());
        assertTrue(policy.isDeviceSecured());
        shadowOf(dpm).setActivePasswordSufficient(false);
        assertFalse(policy.isDeviceSecured());
    }

    @Test
    public void disablingTheAdminClearsThePolicy() {
        new Policy(context).saveToLocal(2, 6, 1);
        // The disabled broadcast goes straight to a new PolicyAdmin, with no manager involved.
        // Afterwards quality and length read back as -1.
        new Policy.PolicyAdmin().onReceive(context, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        Policy policy = new Policy(context);
        policy.readFromLocal();
        assertEquals(-1, policy.getPasswordQuality());
        assertEquals(-1, policy.getPasswordLength());
    }
}
